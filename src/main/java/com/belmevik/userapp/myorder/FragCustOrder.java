/*
 * Shows one user's orders as a list that loads 20 rows per page from the "Order/API" endpoint with
 * the oalapp_OrderListByAuID method. The user comes from the fragment argument, or from the
 * logged-in UserID in GlobalData when no argument was given. onStart and pull-to-refresh reset to
 * page 1 and replace the list. Bottom loading fetches the next page and appends it to mData.
 * setupSwipe keeps isAsynRun true while a request is in flight, and onStart skips its reload while
 * that flag is set. Tapping a row opens a detail screen only when no user argument was passed.
 */
package com.belmevik.userapp.myorder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.ActIntegralMallExchangeOrOrderDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户单据
 */
public class FragCustOrder extends BaseFragment {
    // the fragment initialization parameters
    static final String ARG_PARAM1 = "UserID";

    private ListView mListview;
    private RefreshLvLayout mSwipe;
    private ImageView mOrderBg;
    AdpCustOrderList adpCustOrderList;
    List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * 1-based page number sent to the server. Bottom loading raises it, and a failed load-more
     * lowers it back.
     */
    int PageIndex = 1;
    /**
     * True from onPreCallBack until success or failure, so onStart does not start a second load.
     * onStop clears it so the next onStart reloads.
     */
    Boolean isAsynRun = false;
    /**
     * User ID from the arguments. Empty means the logged-in user, and item clicks open details
     * only in that case.
     */
    String mParam1 = "";

    public FragCustOrder() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragCustOrder.
     */
    public static FragCustOrder newInstance(String param1) {
        // Stores the ID under the "UserID" key, which onCreate reads back into mParam1.
        FragCustOrder fragment = new FragCustOrder();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "" default keeps mParam1 non-null, so the later isEmpty checks do not fail when
            // the argument is missing or null.
            mParam1 = getArguments().getString(ARG_PARAM1, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_cust_order, container, false);
        mSwipe = (RefreshLvLayout) view.findViewById(R.id.frag_cust_order_swipeview);
        mListview = (ListView) view.findViewById(R.id.frag_cust_order_listview);
        mOrderBg = (ImageView) view.findViewById(R.id.frag_cust_order_img);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSwipeview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 on every start unless a request is still running.
        if (!isAsynRun) {
            mData.clear();
            // Notifying after the clear keeps the list from showing stale rows while the new page
            // loads.
            if (adpCustOrderList != null) adpCustOrderList.notifyDataSetChanged();
            PageIndex = 1;
            getCustOrderInfo(false);
        }
    }

    private void setSwipeview() {
        if(mSwipe != null) {
            mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mData.clear();
                    if (adpCustOrderList != null) adpCustOrderList.notifyDataSetChanged();
                    PageIndex = 1;
                    getCustOrderInfo(false);
                }
            });
            mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Waits 500 ms before requesting. The loading indicator is turned off as soon
                    // as the request is issued, without waiting for the response.
                    mSwipe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            getCustOrderInfo(true);
                            mSwipe.setLoading(false);
                        }
                    }, 500);
                }
            });
        }
    }
    /**
     * 获取客户订单信息
     * @param isLoadMore true加载更多
     */
    private void getCustOrderInfo(final boolean isLoadMore) {
        // With both IDs empty, no request is made and the list stays empty.
        if(!mParam1.isEmpty() || !GlobalData.getUserData("UserID").isEmpty()) {
            Map<String, String> postMap = new HashMap<>();
            // For example, if mParam1 is "", the logged-in UserID is sent as AUID.
            postMap.put("AUID", mParam1.isEmpty() ? GlobalData.getUserData("UserID") : mParam1);
            postMap.put("PageIndex", "" + PageIndex);
            // The page size must match the % 20 check in onSuccess, which decides whether more
            // pages exist.
            postMap.put("PageItems", "20");
            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_OrderListByAuID", "Order/API", postMap, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    setupSwipe(isLoadMore, true);
                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    setupSwipe(isLoadMore, false);
                    if (!isLoadMore) {
                        if (mDataList.size() <= 0) {
                            mOrderBg.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            mOrderBg.setVisibility(View.GONE);
                            // On refresh mData now points at the returned list, so setListview
                            // must build a new adapter. Later load-more pages are appended to this
                            // same list.
                            mData = mDataList;
                        }
                    } else {
                        // An empty load-more page turns off bottom loading. PageIndex keeps its
                        // raised value.
                        if (mDataList.size() <= 0) {
                            mSwipe.setBottomEnabled(false);
                            return;
                        }
                        mData.addAll(mDataList);
                    }

                    //设置底部是否可加载下页
                    if (mData.size() % 20 > 0 || mDataList.size() == 0) {
                        // A total that is not a multiple of 20 means the last page was short. For
                        // example, 40 rows keeps loading enabled, while 45 rows (45 % 20 = 5)
                        // disables it.
                        mSwipe.setBottomEnabled(false);
                    } else {
                        mSwipe.setBottomEnabled(true);
                    }
                    setListview(isLoadMore);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    setupSwipe(isLoadMore, false);
                    // Rolls the page back so the next bottom load asks for the same page again.
                    if (isLoadMore) PageIndex--;
                }
            }));
        }
    }
    /**
     * 设置刷新动画
     * @param isLoadMore 是否为加载更多
     * @param swipe 此参数表示启动刷新还是关闭刷新 true启动刷新
     */
    private void setupSwipe(boolean isLoadMore, boolean swipe) {
        // Only a full refresh drives the top spinner. Load-more uses the bottom indicator handled
        // in onLoad.
        if(!isLoadMore) {
            mSwipe.setRefreshing(swipe);
        }
        isAsynRun = swipe;
    }

    /**
     * 更新listview
     * @param isLoadMore 是否为加载更多
     */
    private void setListview(boolean isLoadMore) {
        if (mListview != null && getActivity() != null) {
            if (!isLoadMore) {
                // A new adapter is needed on refresh because mData may now be a different list
                // object.
                adpCustOrderList = new AdpCustOrderList(mData, getActivity());
                mSwipe.setAdapter(adpCustOrderList);
            } else if (adpCustOrderList != null) {
                adpCustOrderList.notifyDataSetChanged();
            }
            // The listener is set again on every update. It reads mData by position at click time,
            // so it always sees the current list.
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks do nothing when a user ID argument was supplied.
                    if(mParam1.isEmpty()) {
                        Bundle bundle = new Bundle();
                        String sourceStr = ComFunc.Obj2Str(mData.get(position).get("Source"));
                        // Rows whose Source is "3" open the integral-mall detail with OutOrderID.
                        // All other rows open ActCustOrderDetails with ID and Type.
                        if (TextUtils.equals("3", sourceStr)) {
                            String orderId = ComFunc.Obj2Str(mData.get(position).get("OutOrderID"));
                            bundle.putString("OrderID", orderId);
                            ComActFun.nextAct4Flag(getActivity(), ActIntegralMallExchangeOrOrderDetails.class, bundle, null);
                        } else {
                            bundle.putString("ID", ComFunc.Obj2Str(mData.get(position).get("ID")));
                            bundle.putString("Type", ComFunc.Obj2Str(mData.get(position).get("Type")));
                            ComActFun.nextAct4Flag(getActivity(), ActCustOrderDetails.class, bundle, null);
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag here means a request left running at stop cannot block the reload in
        // the next onStart.
        isAsynRun = false;
    }
}
