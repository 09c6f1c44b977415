/*
 * Shows a paged list of the current user's salesmen, with pull-to-refresh and load-more. onCreate
 * finds the views, installs the title fragment and swipe listeners, then requests page 1. Each
 * response either replaces the data (page 1) or appends to it (later pages), in mDataList, which
 * the adapter holds directly. PageIndex is state shared by the listeners and the callback: refresh
 * resets it to 1, load-more increments it, and a failed request steps it back.
 */
package com.belmevik.salesman;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.adapter.AdpsaleMySalesman;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesMySalesman extends BaseActivity {
    List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
    AdpsaleMySalesman adapter;
    RefreshLvLayout mSwipe;
    RelativeLayout mRlay;
    /**
     * Page size sent to the server; it is also used to decide whether another page may exist.
     */
    int PageItems = 20;
    int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sales_my_salesman);
        mRlay = (RelativeLayout)this.findViewById(R.id.act_sales_my_salesman_rlay);
        setFragTitle();
        // Must run before the first request, because getMyCustSalesList calls mSwipe.setRefreshing
        // straight away.
        setSwipeview();
        getMyCustSalesList();
    }

    private void setFragTitle() {
        FragTitle mTitleFrag = FragTitle.newInstance("我的业务员");
        mTitleFrag.setLeft(true,"",R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesMySalesman.this);
            }
        });
        ComFunc.setupFragment(this,R.id.act_sales_my_salesman_flay,mTitleFrag);
    }

    private void getMyCustSalesList() {
        mSwipe.setRefreshing(true);
        Map<String,String> postSet = new HashMap<String,String>();
        // The salesman list is looked up by the logged-in user's stored ID; the "String" filter is
        // sent empty.
        postSet.put("ID", GlobalData.getUserData("UserID"));
        postSet.put("String","");
        postSet.put("PageIndex",String.format("%s",PageIndex));
        postSet.put("PageItems",String.format("%s",PageItems));
        putItemsAsyncTask(
                new HttpGeneralItemsRequest("oalapp_UserSalesmanListByID3", "BuUser/API", postSet, new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mList) {
                        mSwipe.setRefreshing(false);
                        // Clears any earlier empty-list or no-network background before the new
                        // result is judged.
                        mRlay.setBackgroundResource(0);
                        // An empty first page clears the old rows, shows the empty-list image and
                        // returns before the load-more state or adapter setup is touched.
                        if(PageIndex == 1) {
                            if (!mDataList.isEmpty()) mDataList.clear();
                            if(mList.size() <= 0) {
                                mRlay.setBackgroundResource(R.drawable.salesman_null);
                                if(adapter != null) adapter.notifyDataSetChanged();
                                return;
                            }else {
                                mRlay.setBackgroundResource(0);
                            }
                        }
                        mDataList.addAll(mList);
                        // A total that is not a multiple of the page size means the last page came
                        // back short, so load-more is turned off. For example, 20 + 13 rows gives
                        // 33 % 20 = 13, which disables it; 40 rows gives 0, which keeps it on.
                        if(mDataList.size() % PageItems > 0) {
                            mSwipe.setBottomEnabled(false);
                        }else {
                            mSwipe.setBottomEnabled(true);
                        }
                        // The adapter is created on the first non-empty result. It wraps mDataList
                        // itself, so later pages only need a notify.
                        if(adapter == null) {
                            setupListView();
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        mSwipe.setRefreshing(false);
                        mRlay.setBackgroundResource(R.drawable.img_no_network);
                        // Rolls the page back so the next load-more asks for the same page again;
                        // page 1 never drops below 1.
                        if(PageIndex > 1) PageIndex--;
                    }
                })
        );
    }

    private void setupListView() {
        ListView mList = (ListView)this.findViewById(R.id.act_sales_my_salesman_listview);
        if(mList != null) {
            adapter = new AdpsaleMySalesman(this,mDataList);
            mList.setAdapter(adapter);
        }
    }

    private void setSwipeview() {
        mSwipe = (RefreshLvLayout)this.findViewById(R.id.act_sales_my_salesman_swipe);
        if(mSwipe != null) {
            mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PageIndex = 1;
                    getMyCustSalesList();
                }
            });
            mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Waits 500 ms before loading. setLoading(false) runs as soon as the request
                    // is queued, not when it finishes.
                    mSwipe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            getMyCustSalesList();
                            mSwipe.setLoading(false);
                        }
                    },500);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
        }
        // Every back event is consumed, including repeats, so super never sees the back key; only
        // the first press navigates back.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
