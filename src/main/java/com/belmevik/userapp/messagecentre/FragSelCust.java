/*
 * Shows a paged, multi-select list of customers loaded from the BuUser API and pre-checks the rows
 * whose UserID appears in the semicolon-separated argument. After the activity is created,
 * updateInfo requests a page, HttpGetCustom appends the results to mDataList and updates the
 * counts, and setupView sets each row's "view_sel" flag and then creates or refreshes the adapter.
 * When scrolling stops at the bottom, the next page is requested until mCurrentCount reaches
 * mTotalCount. Row taps and the title bar toggle "view_sel" in the shared maps, and the activity's
 * title callback gathers the checked names and IDs and passes them to switchActiveType(0, ...).
 */
package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.adapter.AdpBonusCustList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.main.ActMessageCenter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FragSelCust extends Fragment {

    static final String ARG_PARAM1 = "PARAM1";

    /**
     * Semicolon-separated UserIDs from the argument; buildListData parses them to pre-check rows.
     */
    String mParamCustom = "";

    SwipeRefreshLayout mSwipeView = null;
    ListView mListView = null;
    ImageView mSelAllBtn = null;
    RelativeLayout mRlaySelAll = null;

    /**
     * State of the select-all icon only; toggling single rows does not change it.
     */
    boolean mIsSelAll = false;
    /**
     * Set by onScroll when the last row is visible and read when scrolling goes idle.
     */
    boolean mIsUpdate = false;

    /**
     * Rows gathered across all pages; buildListData gives every row a Boolean "view_sel", and the
     * click handlers and title callback unbox it.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    ActMessageCenter mActivity = null;
    BaseAdapter mAdapter = null;

    /**
     * mTotalCount is the server's total; mCurrentCount is the running sum of items received, which
     * drives the page index.
     */
    int mTotalCount = 0;
    int mCurrentCount = 0;
    int viewCount = 20;

    public static FragSelCust newInstance(String param1) {
        FragSelCust fragment = new FragSelCust();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamCustom = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bonus_cust_list, container, false);

        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_bonus_custlist_swipe);
        mListView = (ListView) view.findViewById(R.id.frag_sales_bonus_custlist_listview);
        mSelAllBtn = (ImageView) view.findViewById(R.id.frag_sales_bonus_custlist_ibtn_check);
        mRlaySelAll = (RelativeLayout) view.findViewById(R.id.frag_sales_bonus_custlist_rlay_title);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe view serves only as a loading indicator, not as pull-to-refresh.
        mSwipeView.setEnabled(false);

        // Runs the first load on the UI thread after the swipe view is attached.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    private void updateInfo() {
        // The page index rounds the loaded count up to whole pages: with 20 per page, 0 loaded
        // gives (0+19)/20+1 = 1, 20 gives 2, and 25 gives (25+19)/20+1 = 3.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        // 根据已加载的数量计算下一页的页码
        postSet.put("PageIndex", String.valueOf(((mCurrentCount + viewCount - 1) / viewCount) + 1));
        postSet.put("PageItems", String.valueOf(viewCount));

        HttpGetCustom customAsync = new HttpGetCustom();
        customAsync.setPostData("oalapp_MyCustomer", postSet);
        try {
            // On a bad URL the error is only printed: no request starts and the indicator is
            // untouched.
            customAsync.execute(new URL(GlobalData.linkApiUrl() + "BuUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void setupView()
    {
        // mAdapter is null only on the first load, so the title and select-all handlers are set up
        // once. Later pages reuse the adapter created by setupListView.
        if(mAdapter == null) {
            setTitleListener();
            setupSelAllView();
        }

        buildListData();
        setupListView();
    }

    private void setTitleListener() {
        // Joins the names and IDs of checked rows with ';' in the same order, so the i-th name
        // matches the i-th ID; two checked rows give "A;B" and "1;2", and none gives empty
        // strings.
        mActivity.setTitleListener(new SimpleFuncListener() {
            @Override
            public void run() {
                String custStr = "";
                String custId = "";
                boolean firstFlg = true;
                for (Map<String, Object> tempSet : mDataList) {
                    boolean isSel = (boolean) tempSet.get("view_sel");
                    if (isSel) {
                        if (firstFlg) {
                            firstFlg = false;
                        } else {
                            custStr += ";";
                            custId += ";";
                        }
                        custStr += ComFunc.Obj2Str(tempSet.get("RealName"));
                        custId += ComFunc.Obj2Str(tempSet.get("UserID"));
                    }
                }

                mActivity.switchActiveType(0, custStr, custId);
            }
        });
    }

    private void setupSelAllView() {
        mIsSelAll = false;

        // Flips the flag and writes it to every loaded row; later pages get their state from the
        // preset IDs in buildListData, not from this flag.
        mRlaySelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelAllState(!mIsSelAll);

                for (Map<String, Object> tempSet : mDataList) {
                    tempSet.put("view_sel", mIsSelAll);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        setSelAllState(mIsSelAll);
    }

    private void setSelAllState(boolean state) {
        mIsSelAll = state;
        mSelAllBtn.setImageResource(state ? R.drawable.btn_bonus_check : R.drawable.btn_bonus_uncheck);
    }

    private void buildListData() {
        // Entries that are not integers are skipped after printing the exception.
        String custArr [] = mParamCustom.split(";");
        List<Integer> custHashList = new LinkedList<>();
        for(String singleStr : custArr) {
            try {
                custHashList.add(Integer.valueOf(singleStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Rows that already have "view_sel" keep it, so user choices survive later page loads; new
        // rows are checked only if their UserID is still in the list.
        for(Map<String, Object> dataSet : mDataList) {
            Integer tempID;
            try {
                tempID = Integer.valueOf(ComFunc.Obj2Str(dataSet.get("UserID")));
            } catch (NumberFormatException e) {
                tempID = null;
            }
            Boolean isCheck = (Boolean) dataSet.get("view_sel");
            if(isCheck != null) {
                dataSet.put("view_sel", isCheck);
            } else if(custHashList.contains(tempID)) {
                dataSet.put("view_sel", true);
                // tempID is an Integer, so this calls remove(Object), not remove(index); the
                // matched ID is dropped and checks at most one row.
                custHashList.remove(tempID);
            } else {
                dataSet.put("view_sel", false);
            }
        }
    }

    private void setupListView() {
        if(mAdapter == null) {
            // The adapter wraps mDataList itself, so rows appended later show up after
            // notifyDataSetChanged.
            mAdapter = new AdpBonusCustList(mActivity, mDataList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(myListClick);

            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Loads only when the last row was visible, more items remain, and no
                        // request is in flight, which is what the refresh indicator signals.
                        if (mIsUpdate && (mCurrentCount < mTotalCount) && !mSwipeView.isRefreshing()) {
                            updateInfo();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // For example, first 0 and 10 visible of 20 gives false, while first 10 and 10
                    // visible of 20 gives true.
                    mIsUpdate = ((firstVisibleItem + visibleItemCount) == totalItemCount);
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener myListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mDataList directly, since the list has no header rows.
            Map<String, Object> tempSet = mDataList.get(position);
            tempSet.put("view_sel", !(boolean) tempSet.get("view_sel"));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    class HttpGetCustom extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // On failure or a non-zero error code the list and counts stay unchanged, so the next
            // request asks for the same page again.
            if (aBoolean && ErrorCode == 0) {
                mDataList.addAll(getXmlData());
                mTotalCount = getTotalCount();
                mCurrentCount += getCurrentCount();

                setupView();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActMessageCenter, or this cast throws ClassCastException.
        mActivity = (ActMessageCenter) activity;
    }
}
