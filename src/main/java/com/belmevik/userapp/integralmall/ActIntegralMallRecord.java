/*
 * Loads the current user's points-mall orders with oalapp_JFOrderList3 and shows each as a
 * two-line row: the goods title above, and the creation time with a state label below.
 * getRecordList runs from pull-to-refresh and from every onResume. It turns the swipe spinner on
 * for the request and installs a new SimpleAdapter over the returned list. A row click passes that
 * row's ID as "OrderID" to the order details screen.
 */
package com.belmevik.userapp.integralmall;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分商城兑换记录：当前用户的积分订单，点击进入订单详情（可支付、取消、改地址）。
 * Reloads on every resume, so a state changed in the details shows on return.
 */
public class ActIntegralMallRecord extends BaseActivity {
    SwipeRefreshLayout mSwipe;
    ListView mListView;
    TextView mTvEmpty;
    /**
     * Null until the first successful load and replaced by each load; the click handler reads it
     * by position, and no rows exist before it is set.
     */
    List<Map<String, Object>> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_integral_mall_record);
        setFragTitle();
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_integral_mall_record_swipe);
        mListView = (ListView) findViewById(R.id.act_integral_mall_record_listview);
        mTvEmpty = (TextView) findViewById(R.id.act_integral_mall_record_tv_empty);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecordList();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putString("OrderID", ComFunc.Obj2Str(mDataList.get(position).get("ID")));
                ComActFun.nextAct4Flag(ActIntegralMallRecord.this, ActIntegralMallExchangeOrOrderDetails.class, b, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also covers first display, since onResume follows onCreate; onCreate starts no load
        // of its own.
        getRecordList();
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("兑换记录");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_integral_mall_record_flay_title, tempFrag);
    }

    private void getRecordList() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_JFOrderList3", "JFGoods/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                // The spinner also shows for loads started by onResume, not only for pulls.
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> resultList) {
                mSwipe.setRefreshing(false);
                mDataList = resultList;
                // The empty hint is shown only when the server returns no orders.
                mTvEmpty.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
                for (Map<String, Object> map : mDataList) {
                    // Adds a display-only StateText to each returned map: the CreateTime, two
                    // spaces, then the label, e.g. State "2" gives the time followed by "待收货"; an
                    // unknown state leaves only the time and the spaces.
                    map.put("StateText", ComFunc.Obj2Str(map.get("CreateTime")) + "  " + stateText(ComFunc.Obj2Str(map.get("State"))));
                }
                mListView.setAdapter(new SimpleAdapter(ActIntegralMallRecord.this, mDataList, android.R.layout.simple_list_item_2,
                        new String[]{"JFGoodsTitle", "StateText"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onFailed(String errorMsg) {
                mSwipe.setRefreshing(false);
                // On failure the previous list and adapter stay on screen.
                ComFunc.showTxtChkDlg(ActIntegralMallRecord.this, "兑换记录", errorMsg);
            }
        }));
    }

    /**
     * Same state codes as the order details screen.
     */
    private static String stateText(String state) {
        // Codes are compared as strings; "1" and "3" share a label, as do "7" and "8", and any
        // other value gives an empty label.
        switch (state) {
            case "1":
            case "3":
                return "待支付";
            case "2":
                return "待收货";
            case "4":
                return "已收货";
            case "5":
                return "已取消";
            case "6":
                return "已申请退货";
            case "7":
            case "8":
                return "已退货";
            case "9":
                return "已完成";
            case "10":
                return "已过期";
            default:
                return "";
        }
    }
}
