/*
 * Shows one customer's bonus balance at the current user's unit, together with the log of bonus
 * changes. The customer's UserID comes from the intent extras. The first load is posted to the
 * swipe layout, and each pull-to-refresh repeats it by sending two independent requests. The
 * follow request supplies the records from which setText picks the Bonus whose BUID equals the
 * global UnitID. The log request's rows are split by sign into add and subtract columns and given
 * to a fresh SimpleAdapter. recvIntent must run before the posted load, because that load reads
 * itemSet.
 */
package com.belmevik.salesman;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesMyCustBonusDetail extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    ImageView mImageViewNoNetwork;
    protected ListView mListView = null;
    protected TextView mBonusView = null;
    Map<String, Object> itemSet = new HashMap();
    List<Map<String, Object>> mDataList = new ArrayList();
    /**
     * Follow records from the last successful request. It starts empty, so a failed first request
     * shows 0.
     */
    List<Map<String, Object>> mDataText = new ArrayList();
    SwipeRefreshLayout mSwipeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_my_cust_bonus_detail);
        recvIntent();
        setFragmentTitle();
        setupSwipeview();
    }

    private void recvIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                this.itemSet.put(key, b.get(key));
            }
        }
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("我的积分");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                ComActFun.backAct4Res(ActSalesMyCustBonusDetail.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_my_cust_bonus_detail_flay, tempFrag);
    }

    private void setupSwipeview() {
        this.mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_sales_my_cust_bonus_detail_swipe);
        this.mImageViewNoNetwork = (ImageView) findViewById(R.id.activity_sales_my_cust_bonus_img_no_network);
        this.mSwipeView.setOnRefreshListener(this);
        // Posting defers the first load to a later pass of the main thread, after onCreate has
        // finished.
        this.mSwipeView.post(new Runnable() {
            public void run() {
                ActSalesMyCustBonusDetail.this.updateMyFollow();
                ActSalesMyCustBonusDetail.this.updateList();
            }
        });
    }

    private void setupListView() {
        this.mListView = (ListView) findViewById(R.id.act_sales_my_cust_bonus_detail_listview);
        // The keys bind to the four text views in order: Content, the signed add and subtract
        // strings built by buildListData, and Time.
        SimpleAdapter adapter = new SimpleAdapter(this, this.mDataList, R.layout.listlay_cust_bonus_detail, new String[]{"Content", "view_add", "view_sub", "Time"}, new int[]{R.id.listlay_cust_bonus_detail_tv_title, R.id.listlay_cust_bonus_detail_tv_add, R.id.listlay_cust_bonus_detail_tv_sub, R.id.listlay_cust_bonus_detail_tv_time});
        // A new adapter is set on every successful load, replacing the previous list.
        if (this.mListView != null && this.mDataList != null) {
            this.mListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        updateMyFollow();
        updateList();
    }

    private void updateMyFollow() {
        // When offline, the list area is hidden and the no-network image is shown. Only this
        // request is skipped; updateList still runs.
        if (!NetUtils.isConnected(this)) {
            this.mImageViewNoNetwork.setVisibility(View.VISIBLE);
            this.mSwipeView.setVisibility(View.GONE);
            return;
        }
        this.mImageViewNoNetwork.setVisibility(View.GONE);
        this.mSwipeView.setVisibility(View.VISIBLE);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", ComFunc.Obj2Str(this.itemSet.get("UserID")));
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetMyFollow", "CarUser/API", postSet, new HttpItemsAsyncCallBack() {
            public void onPreCallBack() {
            }

            public void onSuccess(List<Map<String, Object>> mDataList) {
                ActSalesMyCustBonusDetail.this.mDataText = mDataList;
                ActSalesMyCustBonusDetail.this.setText();
            }

            public void onFailed(String ErrorInfo) {
                // On failure the balance is redrawn from the previous follow records, or shows 0
                // if none have arrived.
                ActSalesMyCustBonusDetail.this.setText();
            }
        }));
    }

    private void setText() {
        this.mBonusView = (TextView) findViewById(R.id.act_sales_my_cust_cust_bonus_detail_tv_my_bonus);
        if (this.mBonusView != null) {
            // The balance is reset to 0 first. Any record whose BUID matches the user's UnitID
            // overwrites it, and the last match wins.
            this.mBonusView.setText("0");
        }
        if (this.mDataText != null) {
            for (Map<String, Object> dataSet : this.mDataText) {
                if (ComFunc.Obj2Str(dataSet.get("BUID")).equals(ComFunc.Obj2Str(GlobalData.getUserData("UnitID")))) {
                    this.mBonusView.setText(ComFunc.Obj2Str(dataSet.get("Bonus")));
                }
            }
        }
    }

    private void updateList() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(this.itemSet.get("UserID")));
        // Sends the customer as AUID and the current user's unit as BUID.
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_UserUnitBonusLog", "Bonus/API", postSet, new HttpItemsAsyncCallBack() {
            public void onPreCallBack() {
            }

            public void onSuccess(List<Map<String, Object>> mList) {
                // Stops the refresh spinner; the failure callback does the same.
                ActSalesMyCustBonusDetail.this.mSwipeView.setRefreshing(false);
                ActSalesMyCustBonusDetail.this.mDataList = mList;
                ActSalesMyCustBonusDetail.this.buildListData();
            }

            public void onFailed(String ErrorInfo) {
                ActSalesMyCustBonusDetail.this.mSwipeView.setRefreshing(false);
            }
        }));
    }

    private void buildListData() {
        for (Map<String, Object> tempSet : this.mDataList) {
            // The sign decides the column. An Amount of -20 goes unchanged to view_sub with
            // view_add empty, while 15 becomes +15 in view_add with view_sub empty.
            if (ComFunc.Obj2Str(tempSet.get("Amount")).contains("-")) {
                tempSet.put("view_add", "");
                tempSet.put("view_sub", tempSet.get("Amount"));
            } else {
                tempSet.put("view_add", "+" + tempSet.get("Amount"));
                tempSet.put("view_sub", "");
            }
        }
        setupListView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key (repeat count above 0) is ignored. Back is reported as handled; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Takes the same exit as the title back button: a cancelled result with no data.
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
