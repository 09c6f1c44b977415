/*
 * Shows one customer's details to a salesperson: a profile header, then insurance, order and
 * unused-coupon sections, plus entries that lead to the customer's vehicles and points. Intent
 * extras are copied into itemSet, and its UserID keys every request. Four requests run in
 * parallel; each sets its own flag, and whichever succeeds last flattens all results into mData
 * for the list adapter. The menu, give and new-order actions wait for the coupon flag, and the
 * give button clears that flag so onRestart reloads coupons on return. Remark and phone edits come
 * back through onActivityResult and are kept in mBURemark and mTel so later rebuilds still show
 * them; a changed phone is also sent to the server.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpSalesMyCustomerDetails;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.dialog.PopSelWin;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything shown is rebuilt from the four results plus itemSet, mTel and mBURemark each time
 * setListview runs, so an edit that must survive a rebuild has to be stored in those fields and
 * not only in the adapter rows.
 */
public class ActSalesMyCustomerDetails extends BaseActivity {

    /**
     * Results of the four requests. Each stays null until its request succeeds, and getMap uses
     * null to give that section an empty line style.
     */
    private Map<String, Object> mCustMap;               //客户info
    private List<Map<String, Object>> mInsuData;        //保险
    private List<Map<String, Object>> mOrdeData;        //订单
    private List<Map<String, Object>> mCouponData;      //优惠券

    private SwipeRefreshLayout mSwipeview;

    private RelativeLayout mRlay;
    private TextView mTvSend, mTvNew;

    /**
     * Flattened rows handed to the adapter. Row 0 is the customer header, then each section entry
     * followed by its detail rows. The list is cleared and refilled on every setListview call.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Copy of every intent extra. UserID, BURemark and IsActived are read from it, and BURemark is
     * overwritten when the remark screen returns a new value.
     */
    private Map<String, Object> itemSet = new HashMap<>();

    /**
     * One flag per request, set true on success. The list is built only when all four are true,
     * and a failed request leaves its flag false. isCouponAsyc also gates the menu and bottom
     * buttons and is cleared by the give button.
     */
    private Boolean isOrdeAsyc = false, isInsuAsyc = false, isCouponAsyc = false, isCustAsyc = false;
    /**
     * Phone and remark edited on this screen. An empty value means none was set here, and then
     * setListview and inviteCust fall back to the loaded customer info or the intent extra.
     */
    private String mTel = "";
    private String mBURemark = "";

    /**
     * Entries of the top-right menu, turned into text/image maps for PopSelWin on each tap.
     */
    PopWinUnit[] popUnits = {
            new PopWinUnit("特别关注", R.drawable.my_cust_detail_set_follow),
            new PopWinUnit("设置备注", R.drawable.my_cust_detail_set_remark)
    };

    /**
     * Section layout of the list, in order. Titled entries are matched by their title text in
     * setListview, getMap and the item click handler, so a title change breaks those matches. The
     * empty-title type-3 entries match none of them.
     */
    CustDetailsUtil[] mCustDetailsUtil = {
            new CustDetailsUtil("", "", 3, 0),
            new CustDetailsUtil("保险", "更多", 1, R.drawable.next),
            new CustDetailsUtil("", "", 3, 0),
            new CustDetailsUtil("车辆", "更多", 1, R.drawable.next),
            new CustDetailsUtil("", "", 3, 0),
            new CustDetailsUtil("订单", "更多", 1, R.drawable.next),
            new CustDetailsUtil("", "", 3, 0),
            new CustDetailsUtil("积分", "更多", 1, R.drawable.next),
            new CustDetailsUtil("", "", 3, 0),
            new CustDetailsUtil("未使用优惠券", "0张", 1, R.drawable.preinsu_img_state_below),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sales_my_customer_details);

        // Must run before setupSwipeview starts the requests, because every request reads UserID
        // from itemSet.
        recvIntent();
        setupTitleFrag();

        setBottomRlay();
        setupSwipeview();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 当返回的时候，如果优惠券未加载，就重新加载优惠券
        if (!isCouponAsyc) {
            mSwipeview.setRefreshing(true);
            getCoupon();
        }
    }

    private void recvIntent() {
        // With no extras, itemSet stays empty.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Set<String> set = b.keySet();
            for (String key : set) {
                itemSet.put(key, b.get(key));
            }
        }
    }

    private void setupTitleFrag() {
        final FragTitle tempFrag = FragTitle.newInstance("客户详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, null, R.drawable.nav_more);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                List<Map<String, Object>> popList = new ArrayList<>();
                for (PopWinUnit aUnit : popUnits) {
                    popList.add(aUnit.getMapData());
                }

                PopSelWin popWin = new PopSelWin(ActSalesMyCustomerDetails.this, popList, new SimpleTouchListener() {
                    @Override
                    public void onItemTouch(int id) {
                        // Menu taps are ignored until coupons have loaded. Only id 1 has an
                        // action: it opens the remark screen with request code 0, whose result
                        // onActivityResult handles.
                        if (isCouponAsyc) {
                            switch (id) {
                                case 1:
                                    // 设置备注
                                    Bundle bundle = new Bundle();
                                    bundle.putString("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
                                    bundle.putString("BURemark", ComFunc.Obj2Str(itemSet.get("BURemark")));
                                    ComActFun.nextAct4Res(ActSalesMyCustomerDetails.this, ActSalesMyCustRemark.class, 0, bundle);
                                    break;
                            }
                        }
                    }
                });
                popWin.show(tempFrag.getRightImage());
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_my_customer_details_flay, tempFrag);
    }

    /**
     * 设置底部的 赠送、新订单
     */
    private void setBottomRlay() {
        mRlay = (RelativeLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom);
        mTvSend = (TextView) findViewById(R.id.act_sales_my_customer_details_tv_send);
        mTvNew = (TextView) findViewById(R.id.act_sales_my_customer_details_tv_preinsu);
        if (mTvSend != null) {
            mTvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until coupons are loaded. Clearing the flag before leaving makes
                    // onRestart reload coupons on return, and it also blocks the menu and
                    // new-order button until that reload succeeds.
                    if (isCouponAsyc) {
                        isCouponAsyc = false;
                        Intent intent;
                        intent = new Intent(ActSalesMyCustomerDetails.this, ActSalesGive.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("countType", -1);
                        bundle.putString("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
        }
        // 新订单
        if (mTvNew != null) {
            mTvNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the give button, this waits for coupons, but it leaves the flag set, so
                    // returning from here does not trigger a reload.
                    if (isCouponAsyc) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("countType", 1);
                        bundle.putInt("state", 0);
                        bundle.putString("fromSource", "homeNew");
                        bundle.putString("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
                        ComActFun.nextAct4Flag(ActSalesMyCustomerDetails.this, ActPreInsu.class, bundle, null);
                    }
                }
            });
        }
    }

    private void setupSwipeview() {
        mSwipeview = (SwipeRefreshLayout) findViewById(R.id.act_sales_my_customer_details_swipe);
        if (mSwipeview != null) {
            // Pull-to-refresh is turned off, so the spinner only shows load progress.
            // setRefreshing is posted to the view's queue so that it runs after the current pass.
            mSwipeview.setEnabled(false);
            mSwipeview.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeview.setRefreshing(true);
                }
            });
            // All four requests start together and may finish in any order. Each success callback
            // checks the other three flags, so only the last to finish calls setListview. If the
            // swipe view is missing, nothing is requested.
            getCustInfo();      //客户基础信息
            getCustInsu();      //客户保险信息
            getCustOrder();     //客户订单信息
            getCoupon();        //客户优惠券
        }
    }

    /**
     * 结束刷新
     */
    private void setRefresh() {
        // Posted the same way as the start, so the stop runs after any pending start on the view's
        // queue.
        mSwipeview.post(new Runnable() {
            @Override
            public void run() {
                mSwipeview.setRefreshing(false);
            }
        });
    }

    /**
     * Orders of this customer within the current user's unit, whose UnitID comes from the global
     * user data.
     */
    private void getCustOrder() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("BUID", GlobalData.getUserData("UnitID"));

        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_CustomerOrderInfoById3", "BuUser/API", postSet, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mOrdeData = mDataList;
                isOrdeAsyc = true;
                // Only the last of the four to succeed builds the list. For example, if orders
                // finish first this check fails, and the callback that finishes last does the
                // build.
                if (isInsuAsyc && isCustAsyc && isCouponAsyc) {
                    setRefresh();
                    setListview();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                // A failure stops the spinner and shows the error, but isOrdeAsyc stays false, so
                // no list is built from this load.
                setRefresh();
                ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
            }
        }));
    }

    /**
     * Insurance policies of this customer for the current unit. Each item supplies company, start
     * time, plate and price fields to the detail rows.
     */
    private void getCustInsu() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_CustomerBXInfoById3", "BuUser/API", postSet, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mInsuData = mDataList;
                isInsuAsyc = true;
                if (isCustAsyc && isCouponAsyc && isOrdeAsyc) {
                    setRefresh();
                    setListview();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefresh();
                ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
            }
        }));
    }

    /**
     * Single-object request that fills mCustMap. setListview and inviteCust dereference mCustMap
     * for Logo, RealName and Tel.
     */
    private void getCustInfo() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(itemSet.get("UserID")));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_CustomerInfoById3", "BuUser/API", postSet, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                mCustMap = mData;
                isCustAsyc = true;
                if (isInsuAsyc && isCouponAsyc && isOrdeAsyc) {
                    setRefresh();
                    setListview();

                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefresh();
                ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
            }
        }));
    }

    /**
     * Requests this customer's coupons with State 0. The number of results becomes the section
     * value in getMap, and onRestart runs this again when the flag is cleared.
     */
    private void getCoupon() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("PUID", "");
        postSet.put("State", "0");
        postSet.put("Remark", "");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_ListCouponByUser3", "Coupons/API", postSet, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mCouponData = mDataList;
                isCouponAsyc = true;
                if (isInsuAsyc && isCustAsyc && isOrdeAsyc) {
                    setRefresh();
                    setListview();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefresh();
                ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
            }
        }));
    }

    /**
     * A new adapter is built on every setListview call, while onActivityResult edits its rows in
     * place without rebuilding.
     */
    AdpSalesMyCustomerDetails adater;
    private void setListview() {
        if (mRlay != null) {
            mRlay.setVisibility(View.VISIBLE);
        }

        // Needed because the list is rebuilt after a coupon reload, and the old rows would
        // otherwise stay in front of the new ones.
        if (!mData.isEmpty()) {
            mData.clear();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ACT_TYPE", 0);
        map.put("Logo", mCustMap.get("Logo"));
        map.put("RealName", mCustMap.get("RealName"));
        // A remark set on this screen wins over the intent extra, and a phone set here wins over
        // the loaded customer info.
        map.put("BURemark", mBURemark.isEmpty() ? ComFunc.Obj2Str(itemSet.get("BURemark")) : mBURemark);
        map.put("IsActived", itemSet.get("IsActived"));
        map.put("Tel", mTel.isEmpty() ? mCustMap.get("Tel") : mTel);

        mData.add(map);
        // Each section entry is added first, then its detail rows directly after it. The 车辆, 积分
        // and empty-title entries get no detail rows.
        for (CustDetailsUtil mapSet : mCustDetailsUtil) {
            mData.add(mapSet.getMap());
            switch (mapSet.mTitle) {
                case "保险":
                    // 保险
                    if (mInsuData != null) {
                        // num counts from 1, so only the last row gets an empty line style and the
                        // others get short. For example, 3 policies give short, short, empty. An
                        // empty list adds no rows, yet the section still gets the long style from
                        // getMap.
                        int num = 1;
                        for (Map<String, Object> Insu : mInsuData) {
                            Map<String, Object> tempMap = new HashMap<>();
                            tempMap.put("type", "bx");
                            tempMap.put("BXCompany", Insu.get("BXCompany"));
                            tempMap.put("ACT_TYPE", 2);
                            tempMap.put("ValidStartTime", Insu.get("ValidStartTime"));
                            tempMap.put("LPN", Insu.get("LPN"));
                            tempMap.put("SSPrice", Insu.get("SSPrice"));
                            if (num == mInsuData.size()) {
                                tempMap.put("line", "");
                            } else {
                                tempMap.put("line", "short");
                            }
                            num++;
                            mData.add(tempMap);
                        }
                    }
                    break;

                case "订单":
                    // 订单
                    if (mOrdeData != null) {
                        int num = 1;
                        for (Map<String, Object> Orde : mOrdeData) {
                            Map<String, Object> tempMap = new HashMap<>();
                            tempMap.put("type", "orde");
                            tempMap.put("ACT_TYPE", 2);
                            tempMap.put("Name", Orde.get("Name"));
                            tempMap.put("Money", Orde.get("Money"));
                            tempMap.put("CreateTime", Orde.get("CreateTime"));
                            if (num == mOrdeData.size()) {
                                tempMap.put("line", "");
                            } else {
                                tempMap.put("line", "short");
                            }
                            num++;
                            mData.add(tempMap);
                        }
                    }
                    break;

                case "未使用优惠券":
                    // 未使用优惠券
                    if (mCouponData != null) {
                        // Coupon rows use type 4 and carry only title and expiry, with no line
                        // style and no type key.
                        for (Map<String, Object> Coupon : mCouponData) {
                            Map<String, Object> tempMap = new HashMap<>();
                            tempMap.put("ACT_TYPE", 4);
                            tempMap.put("Title", Coupon.get("Title"));
                            tempMap.put("OverTime", Coupon.get("OverTime"));
                            mData.add(tempMap);
                        }
                    }
                    break;
            }
        }

        ListView list = (ListView) findViewById(R.id.act_sales_my_customer_details_listview);
        if (list != null) {
            // id is used as an index into mData to read Tel, and it is sent back as ACT_NUM so
            // onActivityResult updates the same row. Only customers whose IsActived is not "1" can
            // edit the number.
            adater = new AdpSalesMyCustomerDetails(this, mData, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    // 未激活的客户可以设置电话号码
                    if (!ComFunc.Obj2Str(itemSet.get("IsActived")).equals("1")) {
                        Bundle b = new Bundle();
                        b.putString("ACT_TITLE", "设置电话号码");
                        b.putString("ACT_VALUE", ComFunc.Obj2Str(mData.get(id).get("Tel")));
                        b.putInt("ACT_NUM", id);
                        b.putString("ACT_LIMIT", "phone");
                        ComActFun.nextAct4ResFlag(ActSalesMyCustomerDetails.this, ActGeneralEditText.class, 1, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            }, new SimpleFuncListener() {
                @Override
                public void run() {
                    // 邀请客户
                    if (!NoDoubleClickUtils.isFastClick()) {
                        inviteCust();
                    }
                }
            });
            list.setAdapter(adater);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = null;
                    // Only section entries carry a title key, so taps on the header, detail or
                    // coupon rows match no case and do nothing.
                    switch (ComFunc.Obj2Str(mData.get(position).get("title"))) {
                        case "保险":
                            // 保险
                            intent = new Intent(ActSalesMyCustomerDetails.this, ActCustInsuList.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        case "订单":
                            // 订单
                            intent = new Intent(ActSalesMyCustomerDetails.this, MainActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("from", "ActSalesMyCustomerDetails");
                            bundle1.putString("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
                            bundle1.putInt("ACT_TYPE", 5);
                            intent.putExtras(bundle1);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        case "积分":
                            // 客户在本店的积分及明细
                            ComActFun.nextAct4Flag(ActSalesMyCustomerDetails.this, ActSalesMyCustBonusDetail.class, getIntent().getExtras(), null);
                            break;
                        case "车辆":
                            // 客户的车辆（返回时不带结果）
                            ComActFun.nextAct4Res(ActSalesMyCustomerDetails.this, ActSalesMyCustAutoList.class, 2, getIntent().getExtras());
                            break;
                    }

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the remark screen from the menu, and 1 is the phone editor from the
        // list.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    // UnitUser 的备注修改; the remark screen returns BURemark only when it changed
                    if (!data.hasExtra("BURemark")) break;
                    mBURemark = data.getStringExtra("BURemark");
                    // Also stored in itemSet, so the remark screen gets the new value when opened
                    // again. Row 0 is the header row built in setListview.
                    itemSet.put("BURemark", mBURemark);
                    if (adater != null && !TextUtils.equals(ComFunc.Obj2Str(mData.get(0).get("BURemark")), mBURemark)) {
                        adater.mDataList.get(0).put("BURemark", mBURemark);
                        adater.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    // 修改客户电话号码
                    int pos = data.getIntExtra("ACT_NUM", 0);
                    mTel = data.getStringExtra("ACT_RES");
                    // An unchanged number is neither redrawn nor sent. A change updates the row,
                    // redraws the list and posts the number to the server.
                    if (!TextUtils.equals(ComFunc.Obj2Str(mData.get(pos).get("Tel")), mTel)) {
                        adater.mDataList.get(pos).put("Tel", mTel);
                        adater.notifyDataSetChanged();
                        updataTel(mTel);
                    }
                    break;
            }
        }
    }

    /**
     * Posts the new phone for this UserID to the CarUser API in a separate task. The dialog in
     * onPostExecute then shows the task's ErrorInfo text after every run.
     */
    private void updataTel(String value) {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("Tel", value);

        UpdataTel updataTel = new UpdataTel();
        updataTel.setPostData("oalapp_UserInfoUpdate", postSet);
        try {
            // Joins the configured API base with the endpoint path. A malformed URL only logs the
            // exception and nothing is sent.
            updataTel.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    class UpdataTel extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
        }
    }

    /**
     * Invites using the phone number set on this screen, else the one from the loaded customer
     * info. This runs only from the
     * adapter callback, after mCustMap is set.
     */
    private void inviteCust() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AuID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("InvitePhone", mTel.isEmpty() ? ComFunc.Obj2Str(mCustMap.get("Tel")) : mTel);

        InviteCust inviteCust = new InviteCust();
        inviteCust.setPostData("oaluser_InviteUser", postSet);
        try {
            // Sends the invite as a new task each time. The number comes from mTel when set on
            // this screen, otherwise from the loaded customer info.
            inviteCust.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the task's ErrorInfo once the invite finishes. Unlike UpdataTel, it does not call the
     * base onPostExecute.
     */
    class InviteCust extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ComFunc.showTxtChkDlg(ActSalesMyCustomerDetails.this, "提示", ErrorInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from both the title button and the system key goes through ComActFun.backAct4Flag
        // instead of the default finish.
        ComActFun.backAct4Flag(this);
    }

    /**
     * One menu entry: its label and drawable id become the text and image keys PopSelWin reads.
     */
    class PopWinUnit {
        String mText;
        int mImg;

        public PopWinUnit(String text, int img) {
            mText = text;
            mImg = img;
        }

        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("text", mText);
            tempMap.put("image", mImg);
            return tempMap;
        }
    }

    /**
     * Inner, non-static class so getMap can read the activity's result lists. getMap must
     * therefore run after loading for its line style and count to reflect the data.
     */
    class CustDetailsUtil {
        String mTitle, mValue;
        int mType, mDrawable;

        public CustDetailsUtil(String title, String value, int type, int drawable) {
            mTitle = title;
            mValue = value;
            mType = type;
            mDrawable = drawable;
        }

        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("value", mValue);
            map.put("ACT_TYPE", mType);
            map.put("drawable", mDrawable);
            // line is long when the section's data has loaded and empty otherwise. For coupons the
            // value becomes the count, e.g. 2 coupons give 2张; with no coupon list, the preset 0张
            // stays.
            switch (mTitle) {
                case "保险":
                    if (mInsuData != null) {
                        map.put("line", "long");
                    } else {
                        map.put("line", "");
                    }
                    break;

                case "订单":
                    // 订单
                    if (mOrdeData != null) {
                        map.put("line", "long");
                    } else {
                        map.put("line", "");
                    }
                    break;

                case "未使用优惠券":
                    // 未使用优惠券
                    if (mCouponData != null) {
                        map.put("value", mCouponData.size() + "张");
                        map.put("line", "long");
                    } else {
                        map.put("line", "");
                    }
                    break;
            }
            return map;
        }
    }
}
