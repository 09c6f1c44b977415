/*
 * Android screen that lists a user's delivery addresses from the server and lets the user pick,
 * edit, delete or add one. onCreate builds the title bar, reads the caller's extras, finds the
 * views, wires the add button and starts the first load; GetAddressDetails stores the rows in
 * mData and setList rebuilds the adapter over them. Adapter row taps call three listeners: pick (a
 * confirm dialog, then either returning the row or setting it as default through HttpSetDefault),
 * edit (opens the edit screen) and delete (confirms, deletes, then reloads). Every request path
 * runs setSwipeRefreshing, whose mAsyncFlag stops a second request while one shows as running, and
 * onRestart reloads the list.
 */
package com.belmevik.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 收货地址列表界面 */
public class ActGeneralReceiptAddressList extends BaseActivity {
    /**
     * Request codes for the edit screen; onActivityResult acts only on ADDR_NEW, while edited rows
     * reappear through the reload in onRestart.
     */
    public static final int ADDR_NEW = 105;
    public static final int ADDR_EDIT = 106;
    /**
     * Rows from the last successful load, each keyed by server field names such as "ID",
     * "UserName", "Tel" and "Address"; null after an empty result, and read by position in the
     * adapter and in every row callback.
     */
    private List<Map<String, Object>> mData;
    private ListView mList;
    /**
     * Taken from the "AUID" extra; stays null when the intent has no extras.
     */
    private String auId;
    /**
     * True while setSwipeRefreshing(true) is in effect; the load, delete and set-default methods
     * do nothing while it is set.
     */
    private boolean mAsyncFlag;
    private SwipeRefreshLayout mSwipe;
    private AdpReceiptAaaress adater;
    /**
     * The caller's "position" extra, default 0, sent back unchanged in every result this screen
     * returns.
     */
    private int mPosition;
    /**
     * Row touched last, so the next touch can scroll its revealed delete action shut.
     */
    private View view;
    private TextView btnAdd;
    /**
     * Name of the calling screen; it decides whether picking a row does anything, whether it
     * returns the row or sets a default, and whether delete is offered.
     */
    String mFromAct = "";

    /**
     * Cached child views of one row, stored as the row view's tag so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        LinearLayout mContentLlay;
        RelativeLayout mLeftRlay;
        TextView mTvName;
        TextView mTvTel;
        TextView mTvAddress;
        ImageView mImgEdit;
        TextView mRightDel;
        LinearLayout mRightLlay;
        HorizontalScrollView hsv;
    }

    /**
     * Adapter over mData whose rows are horizontal scroll views: content on the left, a delete
     * action hidden off to the right.
     */
    class AdpReceiptAaaress extends BaseAdapter {
        Context mContext;
        List<Map<String, Object>> mDataList;
        SimpleTouchListener mTouchListener;
        SimpleTouchListener mEditListener;
        SimpleTouchListener mDeleteListener;

        public AdpReceiptAaaress(Context context, List<Map<String, Object>> mDataList, SimpleTouchListener touchListener, SimpleTouchListener editListener,
                                 SimpleTouchListener deleteListener) {
            this.mContext = context;
            this.mDataList = mDataList;
            this.mTouchListener = touchListener;
            this.mEditListener = editListener;
            this.mDeleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return this.mDataList == null ? 0 : this.mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Only reached when getCount is above zero, so the null branch is not hit by the
            // ListView.
            return this.mDataList == null ? 0 : this.mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Map<String, Object> map = mDataList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_general_receipt_address_item, null);
                holder.hsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
                holder.mContentLlay = (LinearLayout) convertView.findViewById(R.id.listlay_general_receipt_address_item_llay);
                holder.mLeftRlay = (RelativeLayout) convertView.findViewById(R.id.listlay_general_receipt_address_item_left_rlay);
                holder.mRightLlay = (LinearLayout) convertView.findViewById(R.id.listlay_general_receipt_address_item_right_llay);

                ViewGroup.LayoutParams params = holder.mContentLlay.getLayoutParams();
                // Making the content as wide as the screen leaves the right-hand delete area
                // outside the visible row until it is scrolled in.
                params.width = mScreenWidth;
                holder.mImgEdit = (ImageView) convertView.findViewById(R.id.listlay_general_receipt_address_item_img_edit);
                holder.mTvName = (TextView) convertView.findViewById(R.id.listlay_general_receipt_address_item_tv_name);
                holder.mTvTel = (TextView) convertView.findViewById(R.id.listlay_general_receipt_address_item_tv_tel);
                holder.mTvAddress = (TextView) convertView.findViewById(R.id.listlay_general_receipt_address_item_tv_addres);
                holder.mRightDel = (TextView) convertView.findViewById(R.id.listlay_general_receipt_address_item_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Swipe to reveal the delete action; snaps open or closed on release
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // A new touch first scrolls the previously touched row shut, then falls
                        // through to the snap logic below, so a press also records this row in
                        // view.
                        case MotionEvent.ACTION_DOWN:
                            if (view != null) {
                                ViewHolder lastHolder = (ViewHolder) view.getTag();
                                lastHolder.hsv.smoothScrollTo(0, 0);
                            }
                        case MotionEvent.ACTION_UP:
                            ViewHolder viewHolder = (ViewHolder) v.getTag();
                            view = v;
                            // Snap rule: with a delete area 200 wide, a release at scroll 120 (at
                            // least 100) opens it fully to 200, while a release at 60 scrolls back
                            // to 0.
                            int scrollX = viewHolder.hsv.getScrollX();
                            int actionW = viewHolder.mRightLlay.getWidth();
                            if (scrollX < actionW / 2) {
                                viewHolder.hsv.smoothScrollTo(0, 0);
                            } else {
                                viewHolder.hsv.smoothScrollTo(actionW, 0);
                            }
                            return true;
                    }
                    // Other actions, such as moves, are not consumed by this listener.
                    return false;
                }
            });

            // A recycled row may still be scrolled open from its earlier item, so it is shut
            // before new data is shown.
            if (holder.hsv.getScrollX() != 0) {
                holder.hsv.scrollTo(0, 0);
            }

            // Obj2Str turns each map value into text for display.
            holder.mTvName.setText(ComFunc.Obj2Str(map.get("UserName")));
            holder.mTvTel.setText(ComFunc.Obj2Str(map.get("Tel")));
            holder.mTvAddress.setText(ComFunc.Obj2Str(map.get("Address")));

            // Each click listener captures this row's position and passes it to the matching
            // callback, which looks the row up again in mData.
            holder.mLeftRlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mTouchListener != null) {
                        mTouchListener.onItemTouch(position);
                    }
                }
            });

            holder.mImgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mEditListener != null) {
                        mEditListener.onItemTouch(position);
                    }
                }
            });
            holder.mRightDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDeleteListener != null) {
                        mDeleteListener.onItemTouch(position);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: recvData sets auId before the load, and setupView finds btnAdd and mSwipe
        // before setupListener and setupSwipeview use them.
        setContentView(R.layout.act_general_receipt_address_list);
        setupTitleFrag();
        recvData();
        setupView();
        setupListener();
        setupSwipeview();
    }

    private void setupListener() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Flag "0" opens the edit screen for a new address; the edit listener below sends
                // "1" together with the row's fields.
                b.putString("Flag", "0");
                b.putString("auId", auId);
                ComActFun.nextAct4Res(ActGeneralReceiptAddressList.this, ActGeneralReceiptAddressEdit.class, ADDR_NEW, b);
            }
        });
    }

    private void recvData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            auId = b.getString("AUID");
            mPosition = b.getInt("position", 0);
            mFromAct = b.getString("FromAct", "");
        }
    }

    /**
     * Reloads whenever the screen returns to the foreground, which is how changes from the edit
     * screen show up in the list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setupSwipeview();
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("收货地址");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {

            @Override
            public void run() {
                ComActFun.backAct4Flag(ActGeneralReceiptAddressList.this);
            }
        });

        ComFunc.setupFragment(this, R.id.act_general_receipt_address_list_flay, tempFrag);
    }

    private void setupView() {
        mList = (ListView) findViewById(R.id.act_general_receipt_address_listview);
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_general_receipt_address_list_swipe);
        btnAdd = (TextView) findViewById(R.id.receipt_address_btn_add);
    }

    /**
     * The pull gesture is turned off, so the refresh layout serves only as a busy spinner and
     * loading is started in code.
     */
    private void setupSwipeview() {
        if (mSwipe != null) {
            mSwipe.setEnabled(false);
            getAddressDetailsHttp();
        }
    }

    /**
     * The flag changes at once, but the spinner change is posted to the view's message queue, so
     * it runs on the UI thread after anything already queued.
     */
    private void setSwipeRefreshing(final boolean refreshing) {
        mAsyncFlag = refreshing;
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    private void getAddressDetailsHttp() {
        // While another request is marked as running, the load is skipped silently rather than
        // queued.
        if (!mAsyncFlag) {
            Map<String, String> postMap = new HashMap<>();
            // The server filters the list by the AUID sent here.
            postMap.put("AUID", auId);
            GetAddressDetails getAddress = new GetAddressDetails();
            getAddress.setPostData("oalapp_AUAddressList3", postMap);
            try {
                getAddress.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
            } catch (MalformedURLException e) {
                setSwipeRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    private void setList() {
        if (mList != null) {
            // A new adapter is built on every load because mData is replaced, not updated in
            // place.
            adater = new AdpReceiptAaaress(this, mData, new SimpleTouchListener() {
                @Override
                public void onItemTouch(final int id) {
                    // When the caller is this same list screen, tapping a row does nothing.
                    if (!TextUtils.equals(mFromAct, "ActGeneralReceiptAddressList")) {
                        ComFunc.showTxtSelDlg(ActGeneralReceiptAddressList.this, "提示", "您确定设置默认收货地址?", "取消", "确定", new SimpleFuncListener() {

                            @Override
                            public void run() {
                                // For this caller the chosen row's fields go back as string extras
                                // straight away with no server call; any other caller first makes
                                // it the default address.
                                if (TextUtils.equals("ActIntegralMallExchangeOrOrderDetails", mFromAct)) {
                                    Intent intent = new Intent();
                                    Map<String, Object> addrMap = mData.get(id);
                                    for (Map.Entry<String, Object> entry : addrMap
                                            .entrySet()) {
                                        intent.putExtra(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                                    }
                                    ComActFun.backAct4Res(ActGeneralReceiptAddressList.this, RESULT_OK, intent);
                                } else {
                                    setDefault(id);
                                }
                            }
                        });
                    }
                }
            }, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    Bundle b = new Bundle();
                    b.putString("Flag", "1");
                    b.putString("auId", auId);
                    // Every field of the row is copied as a string so the edit screen can fill its
                    // form.
                    Map<String, Object> tempMap = mData.get(id);
                    for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                        b.putString(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                    }
                    ComActFun.nextAct4Res(ActGeneralReceiptAddressList.this, ActGeneralReceiptAddressEdit.class, ADDR_EDIT, b);
                }
            }, new SimpleTouchListener() {
                @Override
                public void onItemTouch(final int id) {
                    // Delete is not offered when the caller is "ActSaleInsuAlreadyExamine".
                    if (!TextUtils.equals(mFromAct, "ActSaleInsuAlreadyExamine")) {
                        ComFunc.showTxtSelDlg(ActGeneralReceiptAddressList.this, "提示", "您确定删除收货地址?", "取消", "确定", new SimpleFuncListener() {

                            @Override
                            public void run() {
                                // The address ID is read when the user confirms, using the
                                // position captured at click time.
                                String id1 = ComFunc.Obj2Str(mData.get(id).get("ID"));
                                httpDeleteAddress(id1);
                            }
                        });
                    }
                }
            });
            mList.setAdapter(adater);
        }
    }

    private void httpDeleteAddress(String id) {
        if (!mAsyncFlag) {
            Map<String, String> postMap = new HashMap<>();
            postMap.put("ID", id);
            // Unlike the load, the delete sends the logged-in user's ID as AUID, not auId.
            postMap.put("AUID", GlobalData.getUserData("UserID"));
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AUAddressDelete3", "CarUser/API", postMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    setSwipeRefreshing(true);
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    // The busy flag must be cleared before the reload, or getAddressDetailsHttp
                    // would see it set and skip the request.
                    setSwipeRefreshing(false);
                    getAddressDetailsHttp();
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    setSwipeRefreshing(false);
                    ComFunc.showTxtChkDlg(ActGeneralReceiptAddressList.this, "收货地址", ErrorInfo);
                }
            }));
        }
    }

    private void setDefault(int position) {
        if (!mAsyncFlag) {
            Map<String, Object> addrMap = mData.get(position);
            Map<String, String> tempMap = new HashMap<>();
            tempMap.put("ID", ComFunc.Obj2Str(addrMap.get("ID")));
            // Falls back to the logged-in user's ID when no AUID came with the intent.
            tempMap.put("AUID", TextUtils.isEmpty(auId) ? GlobalData.getUserData("UserID") : auId);
            tempMap.put("IsDefault", "1");
            // The row position goes with the request so the row can be found again and returned
            // once the server confirms.
            HttpSetDefault httpSetDefault = new HttpSetDefault(position);
            httpSetDefault.setPostData("oalapp_AUAddressDefault3", tempMap);
            try {
                httpSetDefault.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a new address is saved, this screen closes too and hands it to its own caller,
        // with "AddressID" renamed to "ID" and mPosition added.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == ADDR_NEW) {
                String name = data.getStringExtra("UserName");
                String tel = data.getStringExtra("Tel");
                String addr = data.getStringExtra("Address");
                String ID = data.getStringExtra("AddressID");
                Intent intent = new Intent();
                intent.putExtra("position", mPosition);
                intent.putExtra("UserName", name);
                intent.putExtra("Tel", tel);
                intent.putExtra("Address", addr);
                intent.putExtra("ID", ID);
                ComActFun.backAct4Res(this, RESULT_OK, intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The first back press leaves through the same call as the title bar's back button;
        // held-key repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Loads the address list; fields such as ErrorCode and getXmlData come from its base class.
     */
    class GetAddressDetails extends GetItemsHttpData {

        @Override
        protected void onPreExecute() {
            setSwipeRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            setSwipeRefreshing(false);
            // If the request fails or ErrorCode is non-zero, the previous list stays on screen and
            // no message is shown.
            if (aBoolean) {
                if (ErrorCode == 0) {
                    if (!getXmlData().isEmpty()) {
                        mData = getXmlData();
                        setList();
                    } else {
                        // An empty result sets mData to null, which the adapter's getCount treats
                        // as zero rows.
                        mData = null;
                        setList();
                    }
                }
            }
        }
    }

    /**
     * Marks one address as default on the server, then returns that row to the caller.
     */
    class HttpSetDefault extends GetItemHttpData {
        int position;

        public HttpSetDefault(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            setSwipeRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            setSwipeRefreshing(false);
            // On success every field of the row is returned as a string extra along with the
            // caller's position, and the screen closes; on failure the server's ErrorInfo is shown
            // in a dialog.
            if (aBoolean && ErrorCode == 0) {
                Intent intent = new Intent();
                Map<String, Object> addrMap = mData.get(position);
                for (Map.Entry<String, Object> entry : addrMap
                        .entrySet()) {
                    intent.putExtra(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                }
                intent.putExtra("position", mPosition);
                ComActFun.backAct4Res(ActGeneralReceiptAddressList.this, RESULT_OK, intent);
            } else {
                ComFunc.showTxtChkDlg(ActGeneralReceiptAddressList.this, "收货地址", ErrorInfo);
            }
        }
    }

}
