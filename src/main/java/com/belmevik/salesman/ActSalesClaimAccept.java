/*
 * Shows a vehicle's damage assessment: the photos and remark passed in the launching intent, a
 * list of cost rows fetched from the server and their total, with a bottom bar shown only for
 * State "4" and a role other than "customer". onCreate reads the extras, builds the title and
 * views, then starts the fetch. getItem's success callback stores the rows in mItemDate, and
 * setList turns them into the adapter maps in mDate, falling back to four fixed rows if no rows
 * ever arrived. The adapter's state callback recomputes the shared price total, and
 * preservationAssessment serialises the adapter rows into one string and posts them with that
 * total. Two boolean flags stop a second fetch or save from starting while one is in flight.
 */
package com.belmevik.salesman;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.userapp.view.ImageCycleView;
import com.belmevik.adapter.AdpSalesClaimAccept;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:工单评估
 */
public class ActSalesClaimAccept extends BaseActivity {
    private SwipeRefreshLayout mSwipe;
    private ScrollView mScrollview;
    private LinearLayout mLlayRemark, mLlayParent;
    private ImageCycleView mImge;
    private TextView mTvContent, mTvPrice, mTvConserve;
    private RelativeLayout mRlay;
    private ListView mList;
    /**
     * mItemDate stays null until a fetch returns at least one row; mDate is the list handed to the
     * adapter and is only ever appended to.
     */
    List<Map<String, Object>> mItemDate, mDate = new ArrayList<>();
    /**
     * Carousel images taken from the intent; setImageCycle adds one blank entry when none were
     * passed.
     */
    List<ImageCycleView.ImageInfo> list = new ArrayList<>();
    /**
     * Defaults are empty strings, so the equals and isEmpty checks below never meet null even when
     * the intent has no extras.
     */
    String AutoID = "", AutoNO = "", AccID = "", State = "", Remark = "", Role = "", AUTel = "";
    AdpSalesClaimAccept adpter;
    /**
     * Running total of row amounts, shown in mTvPrice and sent as AutoLossMoney.
     */
    double price = 0;
    /**
     * AsycFinshComint is true while a save request is in flight and AsycFinshType while a fetch
     * is; each is set in onPreCallBack and cleared on both success and failure.
     */
    boolean AsycFinshComint = false;
    boolean AsycFinshType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_sales_claim_accept);
        // Must run first, because the title and views read AutoNO, Role, Remark and State.
        recvIntent();
        setupTitleFrag();
        setupView();
        getItemAsyc();
    }

    private void recvIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            AutoID = bundle.getString("AutoID", "");
            AutoNO = bundle.getString("AutoNO", "");
            AccID = bundle.getString("AccID", "");
            State = bundle.getString("State", "");
            Remark = bundle.getString("Remark", "");
            Role = bundle.getString("Role", "");
            AUTel = bundle.getString("AUTel", "");
            // The "data" extra is iterated directly, so an intent with extras is expected to carry
            // a list of maps; each IMGURL_N value becomes one carousel image.
            List<Map<String, Object>> mImgDate = (List<Map<String, Object>>) bundle.getSerializable("data");
            for (Map<String, Object> mapSet : mImgDate) {
                list.add(new ImageCycleView.ImageInfo(ComFunc.Obj2Str(mapSet.get("IMGURL_N")), "", ""));
            }
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance(AutoNO);
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesClaimAccept.this);
            }
        });
        // The right button shows only when no Role was passed; its listener is attached either way
        // and opens the dialog for AUTel.
        if (Role.isEmpty()) {
            tempFrag.setRight(true, "联系车主", 0);
        } else {
            tempFrag.setRight(false, "", 0);
        }
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComFunc.showTelDialog(ActSalesClaimAccept.this, AUTel, "联系车主");
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_claim_accept_flay, tempFrag);
    }

    private void setupView() {
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_sales_claim_accept_swipe);
        // The pull gesture is turned off; the layout serves only as a loading indicator, and the
        // list is loaded by getItemAsyc.
        if (mSwipe != null) {
            mSwipe.setEnabled(false);
        }
        mScrollview = (ScrollView) findViewById(R.id.act_sales_claim_accept_scrollview);
        mLlayRemark = (LinearLayout) findViewById(R.id.act_sales_claim_accept_llay);
        mLlayParent = (LinearLayout) findViewById(R.id.act_sales_claim_accept_imgecycle_parent);
        mRlay = (RelativeLayout) findViewById(R.id.act_sales_claim_accept_rlay_bottom);
        mList = (ListView) findViewById(R.id.act_sales_claim_accept_listview);
        mTvContent = (TextView) findViewById(R.id.act_sales_claim_accept_tv_content);
        mTvPrice = (TextView) findViewById(R.id.act_sales_claim_accept_tv_price);
        mTvConserve = (TextView) findViewById(R.id.act_sales_claim_accept_tv_conserve);
        mImge = (ImageCycleView) findViewById(R.id.act_sales_claim_accept_imgecycle);
        if (Remark.isEmpty()) {
            mLlayRemark.setVisibility(View.GONE);
        } else {
            mLlayRemark.setVisibility(View.VISIBLE);
            mTvContent.setText(Remark);
        }
        if (mRlay != null) {
            // Same rule as the focusable flag in setList and getMap, so with State "4" an empty
            // Role also shows the bar.
            if (State.equals("4") && !TextUtils.equals(Role, "customer")) {
                mRlay.setVisibility(View.VISIBLE);
            } else {
                mRlay.setVisibility(View.GONE);
            }
        }
        if (mTvConserve != null) {
            mTvConserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a save is pending.
                    if (!AsycFinshComint) preservationAssessment();
                }
            });
        }
        setImageCycle();
    }


    private void getItemAsyc() {
        // Posting defers setRefreshing until the view's queue runs, while the fetch itself starts
        // at once by calling the listener directly.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
        listener.onRefresh();

    }

    private void setImageCycle() {
        // A blank entry gives the carousel one page, which shows the placeholder drawable.
        if (list.size() == 0) {
            list.add(new ImageCycleView.ImageInfo("", "", ""));
        }
        Point mWinPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(mWinPoint);
        mImge.setAutoCycle(false);
        mImge.loadData(list, new ImageCycleView.LoadImageCallBack() {
            @Override
            public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                ImageView imageView = new ImageView(ActSalesClaimAccept.this);
                Glide.with(getApplicationContext()).load(imageInfo.image).placeholder(R.drawable.img_rectangle_default).into(imageView);
                return imageView;
            }
        });
    }

    private void setList() {
        // A null mItemDate means no non-empty result has arrived, so the else branch shows the
        // four blank fallback rows.
        if (mItemDate != null) {
            for (Map<String, Object> mapSet : mItemDate) {
                Map<String, Object> map = new HashMap<>();
                // Type codes other than "1" to "4" leave the row without a title.
                switch (ComFunc.Obj2Str(mapSet.get("Type"))) {
                    case "1":
                        map.put("title", "钣金");
                        break;
                    case "2":
                        map.put("title", "油漆");
                        break;
                    case "3":
                        map.put("title", "配件");
                        break;
                    case "4":
                        map.put("title", "工时");
                        break;
                }
                if (State.equals("4") && !TextUtils.equals(Role, "customer")) {
                    map.put("focusable", true);
                } else {
                    map.put("focusable", false);
                }
                String remark = ComFunc.Obj2Str(mapSet.get("Remark"));
                // The server encodes ':' as '*', ';' as '#', '：' as '%' and '；' as '.'; each marker
                // is decoded.
                remark = remark.replace("*", ":").replace("#", ";").replace("%", "：").replace(".", "；");
                String money = ComFunc.Obj2Str(mapSet.get("Money"));
                // Only states 3 and 4 add amounts, e.g. Money "120.5" and "30" raise price from 0
                // to 150.5; other states blank the remark to a single space and add nothing.
                if (State.equals("3") || State.equals("4")) {
                    if (!money.isEmpty()) {
                        price = Arith.add(Double.valueOf(money), price);
                    }
                } else {
                    remark = " ";
                }
                map.put("context", remark);
                // compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero; in states 3
                // and 4 a zero row gets no "price" key, elsewhere a space placeholder.
                if (money.isEmpty() || new BigDecimal(money).compareTo(new BigDecimal("0.00")) == 0) {
                    if (!State.equals("3") && !State.equals("4")) {
                        map.put("price", " ");
                    }
                } else {
                    map.put("price", ComFunc.Obj2Str(mapSet.get("Money")));
                }
                map.put("aDetailID", ComFunc.Obj2Str(mapSet.get("ID")));
                mDate.add(map);
            }
        } else {
            for (ClaimAcceptUtil dataSet : mClaimAcceptUtil) {
                mDate.add(dataSet.getMap());
            }
        }
        if (mList != null) {
            // Whenever the adapter fires this callback, price is rebuilt from zero over the
            // adapter's rows, skipping rows whose price string is empty.
            adpter = new AdpSalesClaimAccept(this, mDate, new SimpleStateListener() {
                @Override
                public void run(boolean state) {
                    price = 0;
                    for (Map<String, Object> mapSet : adpter.mDataList) {
                        if (!ComFunc.Obj2Str(mapSet.get("price")).isEmpty()) {
                            price = Arith.add(Double.valueOf(ComFunc.Obj2Str(mapSet.get("price"))), price);
                        }
                    }
                    if (mTvPrice != null) mTvPrice.setText(price + "");
                }
            });
            mList.setAdapter(adpter);
            mTvPrice.setText("￥" + price);
            mList.setFocusable(false);// 默认启动不获取焦点
            mScrollview.scrollTo(0, 20);
        }
    }

    private void setSwipe() {
        // Posted like getItemAsyc, so it runs after any pending start request on the same queue.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(false);
            }
        });
    }

    //更新listview
    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getItem();
        }
    };

    private void getItem() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        } else {
            // While a fetch is in flight this call does nothing.
            if (!AsycFinshType) {
                Map<String, String> map = new HashMap<>();
                map.put("AutoID", AutoID);
                putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_AccidentAutoDetailList3", "Accident/API", map, new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                        AsycFinshType = true;
                        mSwipe.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mDataList) {
                        AsycFinshType = false;
                        setSwipe();
                        // An empty result keeps the earlier mItemDate, but setList still runs, so
                        // if no data ever arrived the fallback rows appear.
                        if (!mDataList.isEmpty()) {
                            mItemDate = mDataList;
                        }
                        setList();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        AsycFinshType = false;
                        // A failure only stops the indicator; no list is built.
                        setSwipe();
                    }
                }));
            }
        }
    }

    private void preservationAssessment() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        } else if (adpter != null) {
            String str = "";
            for (Map<String, Object> map : adpter.mDataList) {
                String context = ComFunc.Obj2Str(map.get("context"));
                // Reverses the decoding in setList, escaping each separator; the full-width cases
                // match only when followed by a space.
                if (!context.contains(":") && !context.contains(";") && !context.contains("：") && !context.contains("；")) {
                    // Rows with no separator lose all spaces, so the " " placeholder is sent
                    // empty; e.g. aDetailID "7", price "" and context " " give "7:0.00:;".
                    context = context.replace(" ", "");//去除空格
                }
                context = context.replace(":", "*").replace(";", "#").replace("： ", "%").replace("； ", ".");
                // This local price shadows the field inside the loop; AutoLossMoney below uses the
                // field's total.
                String price = ComFunc.Obj2Str(map.get("price"));
                if (price.isEmpty()) price = "0.00";
                str += ComFunc.Obj2Str(map.get("aDetailID")) + ":" + price + ":" + context + ";";
            }
            Map<String, String> postMap = new HashMap<>();
            postMap.put("AccID", AccID);
            postMap.put("PUID", GlobalData.getUserData("UserID"));
            postMap.put("AutoID", AutoID);
            postMap.put("AutoLossMoney", price + "");
            // Drops the trailing ';' after the last row, e.g. "7:0.00:;8:50:x;" becomes
            // "7:0.00:;8:50:x".
            postMap.put("AutoDetailList", str.substring(0, str.length() - 1));
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AccidentAutoLoss3", "Accident/API", postMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    AsycFinshComint = true;
                    mSwipe.setRefreshing(true);
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    AsycFinshComint = false;
                    mSwipe.setRefreshing(false);
                    // On success the screen leaves through the same call the back button uses.
                    ComActFun.backAct4Flag(ActSalesClaimAccept.this);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    AsycFinshComint = false;
                    // On failure the screen stays, and clearing the flag lets the save bar be
                    // tapped again.
                    mSwipe.setRefreshing(false);
                }
            }));
        }
    }


    /**
     * A default row for when the server returned none; getMap writes the same keys as setList,
     * with focusable decided by the same State and Role rule.
     */
    class ClaimAcceptUtil {
        String mTitle, mID, mContext, mPrice;

        public ClaimAcceptUtil(String title, String ID, String context, String price) {
            mTitle = title;
            mID = ID;
            mContext = context;
            mPrice = price;
        }

        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("aDetailID", mID);
            map.put("price", mPrice);
            map.put("context", mContext);
            if (State.equals("4") && !TextUtils.equals(Role, "customer")) {
                map.put("focusable", true);
            } else {
                map.put("focusable", false);
            }
            return map;
        }
    }

    /**
     * Fallback rows whose IDs "1" to "4" are sent as aDetailID and whose titles match the Type
     * codes in setList.
     */
    ClaimAcceptUtil[] mClaimAcceptUtil = {new ClaimAcceptUtil("钣金", "1", "", ""),
            new ClaimAcceptUtil("油漆", "2", "", ""),
            new ClaimAcceptUtil("配件", "3", "", ""),
            new ClaimAcceptUtil("工时", "4", "", "")
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled here; held-key repeats fall through to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(ActSalesClaimAccept.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
