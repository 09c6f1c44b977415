/*
 * Lets the user pick repair shops from a paged server list and submit them as recommendations for
 * an accident record. Pull-to-refresh loads page 1, and pulling up loads the next page; both go
 * through getItem, which requests the garage list for the AUID and city given in the intent. The
 * chosen shop IDs live in the static mSet, seeded from the intent's "data" extra, and the checked
 * state of each row lives in the static isSelected map, keyed by row position. The submit button
 * sends the IDs joined by semicolons. On success the activity returns the selected set, a text
 * with the count of selected shops, and the caller's position.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpSalesSelMaintenanceShop;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择推荐维修厂
 */

public class ActSalesSelMaintenanceShop extends BaseActivity {

    private RefreshLvLayout mSwipe;
    private ListView mList;
    //记录选择状态
    public static HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private TextView mTvSubmit;
    private List<Map<String, Object>> mData = new ArrayList<>();
    AdpSalesSelMaintenanceShop adapter;
    /**
     * PageIndex is 1-based and is stepped back whenever a page load fails. Size holds the row
     * count from before the latest page, which is the index of its first new row.
     */
    int PageSize = 10;
    int PageIndex = 1;
    int Size = 0;
    String AccID = "";
    String LNG = "";
    String LAT = "";
    String CityName = "";
    String AUID = "";
    /**
     * Set while a submit request is in flight, so that repeated taps on the submit button do not
     * send it again.
     */
    Boolean isAsycFinsh = false;
    /**
     * Read from the "position" extra and returned unchanged in the result, so the caller can tell
     * which of its rows this choice belongs to.
     */
    int mPotion;

    public static Set<String> mSet;
    StringBuilder stringBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sales_sel_maintenance_shop);
        // A fresh empty set is created before reveIntent, so without any extras the selection
        // starts empty; with extras it is replaced by the "data" set.
        mSet = new HashSet<>();
        reveIntent();
        setupTitleFrag();
        setupView();
    }

    private void reveIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPotion = bundle.getInt("position", 0);
            AccID = bundle.getString("AccID", "");
            LNG = bundle.getString("LNG", "");
            LAT = bundle.getString("LAT", "");
            CityName = bundle.getString("CityName", "");
            AUID = bundle.getString("AUID", "");
            mSet = (Set<String>) bundle.getSerializable("data");
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("维修厂");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesSelMaintenanceShop.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_sel_maintenance_shop_flay, tempFrag);
    }

    private void setupView() {
        mSwipe = (RefreshLvLayout) this.findViewById(R.id.act_sales_sel_maintenance_shop_swipeview);
        mList = (ListView) this.findViewById(R.id.act_sales_sel_maintenance_shop_listview);
        mTvSubmit = (TextView) this.findViewById(R.id.act_sales_sel_maintenance_shop_tv_submit);
        if (mTvSubmit != null) {
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection only shows a toast. Otherwise the recommendation is
                    // submitted unless an earlier submit is still running.
                    if (mSet.isEmpty()) {
                        ToastUtil.showToast(ActSalesSelMaintenanceShop.this, "请选择推荐维修厂");
                    } else {
                        if (!isAsycFinsh) {
                            submitAsyc();
                        }
                    }
                }
            });
        }

        if (mSwipe != null) {
            mSwipe.setOnRefreshListener(listener);
            // 加载数据
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(true);

                }

            });
            // Calling onRefresh directly starts the first page load; the posted setRefreshing call
            // only shows the spinner.
            listener.onRefresh();
            // The next page is requested after a 500 ms delay, while setLoading(false) runs at
            // once rather than after the load finishes.
            mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    //上拉加载
                    mSwipe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            getItem();
                        }
                    }, 500);
                    mSwipe.setLoading(false);
                }
            });
        }
    }


    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //下拉刷新操作
            PageIndex = 1;
            // A refresh always restarts from page 1, and onSuccess then replaces the rows instead
            // of appending.
            getItem();
        }
    };

    private void getItem() {
        if (!NetUtils.isConnected(this)) {
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(false);
                }
            });
            // Undoes the increment made by the load-more handler, so the next pull retries the
            // same page.
            if (PageIndex > 1) {
                PageIndex--;
            }
            ToastUtil.showToast(this, mNoNetwork);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("AUID", AUID);
        map.put("CityName", CityName);
        map.put("PageSize", PageSize + "");
        map.put("PageIndex", PageIndex + "");

        super.putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GarageListByAU3", "CarRepaire/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mSwipe.setRefreshing(false);
                // Captured before this page is added. Example: with 10 rows shown and a second
                // page of 10, Size is 10 and initDate starts marking at index 10.
                Size = mData.size();
                if (PageIndex == 1) {
                    // An empty first page keeps the old rows and returns before the bottom-loading
                    // flag is updated.
                    if (mDataList.isEmpty()) {
                        return;
                    }
                    mData.clear();
                    mData.addAll(mDataList);
                    initDate(Size, mData);
                    setListview();
                } else if (!mDataList.isEmpty()) {
                    mData.addAll(mDataList);
                    initDate(Size, mData);
                    adapter.notifyDataSetChanged();
                }
                // More pages are assumed only when the total is a multiple of PageSize and the
                // last page was not empty. Example: 10 + 10 = 20 rows keeps loading enabled, while
                // 10 + 5 = 15 rows disables it.
                if (mData.size() % PageSize == 0 && !mDataList.isEmpty()) {
                    mSwipe.setBottomEnabled(true);
                } else {
                    mSwipe.setBottomEnabled(false);
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwipe.setRefreshing(false);
                // A failed page rolls PageIndex back so that the same page is requested again.
                if (PageIndex > 1) {
                    PageIndex--;
                }
            }
        }));
    }

    /**
     * 动态将listview选中存于HashMap中
     */
    private void initDate(int start, List<Map<String, Object>> data) {
        // With a non-empty selection, every row from 0 is re-marked by comparing its "ID" with
        // each selected ID, which costs rows times selected IDs. With an empty selection, only
        // rows from start onward are set to false. Example: start 10 and 20 rows mark keys 10 to
        // 19.
        int b = 0;
        if (!mSet.isEmpty()) {
            for (Map<String, Object> map : data) {
                getIsSelected().put(b, false);
                for (String set : mSet) {
                    if (set.equals(ComFunc.Obj2Str(map.get("ID")))) {
                        getIsSelected().put(b, true);
                    }
                }
                b++;
            }
        } else {
            for (int i = start; i < data.size(); i++) {
                getIsSelected().put(i, false);
            }
        }
    }

    /**
     * A new adapter is created only for page 1; later pages reuse it and call
     * notifyDataSetChanged.
     */
    private void setListview() {
        if (mList != null) {
            adapter = new AdpSalesSelMaintenanceShop(this, mData, LNG, LAT);
            mList.setAdapter(adapter);
        }
    }


    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ActSalesSelMaintenanceShop.isSelected = isSelected;
    }

    private void submitAsyc() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
            return;
        }
        stringBuilder = new StringBuilder();
        // Joins the IDs as "a;b;" in HashSet iteration order, and the trailing semicolon is cut
        // off below. Example: IDs 7 and 9 give "7;9" or "9;7".
        for (String id : mSet) {
            stringBuilder.append(id).append(";");
        }
        if (stringBuilder.toString().isEmpty()) {
            ToastUtil.showToast(this, "请推荐维修厂");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("AccID", AccID);
        // PUID is the logged-in user's ID from GlobalData, not a value from the intent.
        map.put("PUID", GlobalData.getUserData("UserID"));
        map.put("GarageList", stringBuilder.toString().substring(0, stringBuilder.length() - 1));  //维修厂ID，多个用半角分号隔开

        super.putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_AccidentRecommendGarageCreate3", "Accident/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                isAsycFinsh = true;
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                // Success clears the busy flag and returns RESULT_OK with the count text, the
                // original position and the selected set under "data".
                isAsycFinsh = false;
                mSwipe.setRefreshing(false);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("str", "已推荐" + mSet.size() + "家");
                bundle.putInt("position", mPotion);
                bundle.putSerializable("data", (Serializable) mSet);
                intent.putExtras(bundle);
                ComActFun.backAct4Res(ActSalesSelMaintenanceShop.this, RESULT_OK, intent);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                // Failure clears the busy flag and keeps the selection, so the user can tap submit
                // again.
                isAsycFinsh = false;
                mSwipe.setRefreshing(false);
                ToastUtil.showToast(ActSalesSelMaintenanceShop.this, "推荐失败");
            }
        }));

    }
}
