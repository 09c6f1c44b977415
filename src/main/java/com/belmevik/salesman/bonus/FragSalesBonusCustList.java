/*
 * Shows the unit's customers as a paged list with a tick per row, and hands the ticked rows back
 * to the host activity. The first request is posted from onActivityCreated. Each successful
 * HttpGetCustom response appends a page to mDataList, updates the counts and calls setupView.
 * After that, the scroll listener asks for the next page when the list comes to rest at its end.
 * Selection lives in each row's "view_sel" flag: buildListData seeds it from the activity's
 * mCustomList, and the title callback writes it back there before switching the activity's view.
 */
package com.belmevik.salesman.bonus;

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
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragSalesBonusCustList extends Fragment {
    SwipeRefreshLayout mSwipeView = null;
    ListView    mListView = null;
    ImageView   mSelAllBtn = null;
    RelativeLayout mRlaySelAll = null;
    /**
     * Header tick state; toggling it overwrites the flag of every row loaded at that moment.
     */
    boolean mIsSelAll = false;
    /**
     * Set by onScroll to whether the last row is on screen; setupView also reads it to tell the
     * first response from later ones.
     */
    boolean mIsUpdate = false;
    /**
     * True between onPreExecute and onPostExecute, so the scroll listener never starts a second
     * page while one is in flight.
     */
    boolean mIsLoading = false;

    List<Map<String,Object>> mDataList = new ArrayList<Map<String, Object>>();
    ActSalesBonus mActivity = null;
    BaseAdapter mAdapter = null;

    /**
     * Total row count reported by the server; loading stops once mCurrentCount, the sum of rows
     * received, reaches it.
     */
    int mTotalCount = 0;
    int mCurrentCount = 0;
    /**
     * Page size, sent as PageItems and used to derive PageIndex.
     */
    int viewCount = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bonus_cust_list, container, false);

        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_bonus_custlist_swipe);
        mListView = (ListView)view.findViewById(R.id.frag_sales_bonus_custlist_listview);
        mSelAllBtn = (ImageView)view.findViewById(R.id.frag_sales_bonus_custlist_ibtn_check);
        mRlaySelAll = (RelativeLayout)view.findViewById(R.id.frag_sales_bonus_custlist_rlay_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pull gesture is off; the layout only supplies the spinner that HttpGetCustom drives
        // with setRefreshing.
        mSwipeView.setEnabled(false);
        // Defers the first request to the view's message queue instead of running it inside
        // onActivityCreated.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    private void updateInfo() {
        // Paging example with a page size of 20: 0 rows loaded gives (0+19)/20+1 = page 1, 20 rows
        // give page 2, and 25 rows give 44/20+1 = page 3.
        Map<String,String> postSet = new HashMap<String, String>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        // next page number, based on the items loaded so far
        postSet.put("PageIndex", String.valueOf((mCurrentCount + viewCount - 1) / viewCount + 1));
        postSet.put("PageItems", String.valueOf(viewCount));

        HttpGetCustom customAsync = new HttpGetCustom();
        customAsync.setPostData("oalapp_MyCustomer", postSet);

        URL reqURL = null;
        try {
            // With a malformed URL nothing is sent and only the trace is printed; mIsLoading stays
            // false.
            reqURL = new URL(GlobalData.linkApiUrl()+"BuUser/API");
            customAsync.execute(reqURL);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        // mIsUpdate is false until onScroll first sees the end of the list, so the first response
        // wires the title and select-all controls; loads started by the scroll listener begin with
        // it true.
        if (!mIsUpdate) {
            setTitleListener();
            setupSelAllView();
        }
        buildListData();
        setupListView();
    }

    private void setTitleListener() {
        // The title action copies the current ticks back into the activity before switching it to
        // view type 3.
        mActivity.setTitleListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Loaded rows are rebuilt each time, so rows unticked since the last visit are
                // dropped. Entries for rows not loaded yet are kept.
                mActivity.mCustomList.removeAll(mDataList);
                for (Map<String, Object> tempSet : mDataList) {
                    boolean isSel = (Boolean)tempSet.get("view_sel");
                    if (isSel) {
                        mActivity.mCustomList.add(tempSet);
                    }
                }
                mActivity.switchViewType(3);
            }
        });
    }

    private void setupSelAllView() {
        mIsSelAll = false;
        mRlaySelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelAllState(!mIsSelAll);
                // Only rows loaded now are set; rows from later pages get their flag from
                // buildListData instead.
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
        mSelAllBtn.setImageResource(mIsSelAll ? R.drawable.btn_bonus_check : R.drawable.btn_bonus_uncheck);
    }

    /**
     * Consumes the activity's mCustomList. A loaded row whose UserID is in it is ticked unless it
     * already has a flag. Matched entries are removed; the rest stay for later pages.
     */
    private void buildListData() {
        List<Map<String, Object>> tempList = mActivity.mCustomList;
        Iterator<Map<String, Object>> it = tempList.iterator();
        while (it.hasNext()) {
            Map<String,Object> tempSet = it.next();
            String id = ComFunc.Obj2Str(tempSet.get("UserID"));
            // Because of the break, only the first loaded row with a matching UserID takes the
            // saved entry.
            for (Map<String, Object> dataSet : mDataList) {
                if (id.equals(ComFunc.Obj2Str(dataSet.get("UserID")))) {
                    Boolean isCheck = (Boolean)dataSet.get("view_sel");
                    if (isCheck != null) {
                        dataSet.put("view_sel", isCheck);
                    }
                    else {
                        dataSet.put("view_sel", true);
                    }
                    // Removing through the iterator lets matched entries leave mCustomList during
                    // the loop without a ConcurrentModificationException.
                    it.remove();
                    break;
                }
            }
        }
        // Every row ends up with a non-null flag, which the Boolean unboxing in myListClick and
        // the title callback depends on.
        for (Map<String, Object> tempSet : mDataList) {
            Boolean isCheck = (Boolean)tempSet.get("view_sel");
            if (isCheck == null) {
                tempSet.put("view_sel", false);
            }
        }
    }

    private void setupListView() {
        // The adapter is built once over mDataList; later pages are appended to that same list, so
        // a notify is enough.
        if (mAdapter == null) {
            mAdapter = new AdpBonusCustList(mActivity, mDataList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(myListClick);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Fetches the next page when scrolling stops with the last row visible, no
                    // request in flight and rows still missing; for example, 40 of 45 loaded gives
                    // page 3.
                    if ((scrollState == SCROLL_STATE_IDLE) && mIsUpdate && !mIsLoading && (mCurrentCount < mTotalCount)) {
                        updateInfo();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // For example, first visible 30 plus 10 visible equals 40 total rows, so the
                    // end is reached.
                    mIsUpdate = (firstVisibleItem + visibleItemCount == totalItemCount);
                }
            });
        }
        else {
            mAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener myListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mDataList directly, which holds only while the list has no header
            // rows.
            Map<String, Object> tempSet = mDataList.get(position);
            tempSet.put("view_sel", !(Boolean)tempSet.get("view_sel"));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesBonus; any other activity fails this cast.
        mActivity = (ActSalesBonus)activity;
    }

    class HttpGetCustom extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mIsLoading = false;
            mSwipeView.setRefreshing(false);
            // On failure the rows and counts stay unchanged, so the next scroll-triggered load
            // asks for the same page again.
            if (success && (ErrorCode == 0)) {
                mDataList.addAll(getXmlData());
                mTotalCount = getTotalCount();
                // mTotalCount takes the server's latest figure, while mCurrentCount accumulates
                // the size of each page.
                mCurrentCount += getCurrentCount();
                setupView();
            }
        }
    }
}
