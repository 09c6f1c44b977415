/*
 * Shows the current user's vehicles in pages of viewCount rows. A keyword search replaces the
 * paged list, and an empty search restores it. mAsyncFlg blocks overlapping requests, and
 * mIsSearch selects the mode. mIsUpdate is true while the last row is visible, and mIsGetEnd stops
 * further paging. When scrolling settles at the bottom, loadMore requests the next page. Each
 * response appends rows with accepted states, updates the counters and sets the host title.
 * Tapping a row asks the host to switch to view type 1 with that row's plate and frame number.
 */
package com.belmevik.salesman.custauto;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belmevik.adapter.AdpCustAuto;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.salesman.ActSalesCustAuto;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesCustAutoList extends Fragment {
    List<Map<String, Object>> mDataList = new ArrayList<>();
    ActSalesCustAuto mActivity = null;
    SwipeRefreshLayout mSwipeView;
    ListView mListView;
    ImageButton mIbtnSearch;
    EditText mEditSearch;
    boolean mAsyncFlg = false, mIsUpdate = false, mIsSearch = false, mIsGetEnd = false;
    /**
     * mTotalCount is the server's total. mCurrentCount sums the per-page counts reported by the
     * server, before state filtering.
     */
    int mTotalCount = 0, mCurrentCount = 0;
    BaseAdapter mAdapter = null;
    /**
     * Page size sent as PageItems; it is also the divisor in the page index formula.
     */
    int viewCount = 20;

    public FragSalesCustAutoList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sales_cust_auto_list, container, false);
        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_cust_auto_swipe);
        mListView = (ListView)view.findViewById(R.id.frag_cust_auto_list);
        mIbtnSearch = (ImageButton)view.findViewById(R.id.frag_cust_auto_ibtn_search);
        mEditSearch = (EditText)view.findViewById(R.id.frag_cust_auto_edit_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSwipeView();
        setupSearchView();
    }

    private void setupSwipeView(){
        // Pull-to-refresh is disabled; the layout only shows the busy indicator.
        mSwipeView.setEnabled(false);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                getNoSearchList();
            }
        });
    }

    private void setupSearchView(){
        mIbtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a search. Returning false lets the EditText still handle the key.
                if(keyCode == KeyEvent.KEYCODE_ENTER) goSearch();
                return false;
            }
        });
    }

    private void goSearch(){
        // Searches are ignored while a request is in flight.
        if(!mAsyncFlg){
            ComFunc.hideKeyboard(mActivity);
            // Empty text falls back to the paged list instead of searching.
            if(mEditSearch.getText().toString().isEmpty()){
                getNoSearchList();
            }else{
                getSearchList();
            }
        }
    }

    private void getNoSearchList(){
        Map<String, String> postMap = new HashMap<>();
        postMap.put("PUID", GlobalData.getUserData("UserID"));
        Log.i("auto list", "count " + mCurrentCount + " idx " + ((mCurrentCount + viewCount - 1) / viewCount + 1));
        // Page index is ceil(mCurrentCount / viewCount) + 1. For example, 0 gives 1, 20 gives
        // (39/20)+1 = 2, and 25 gives (44/20)+1 = 3.
        postMap.put("PageIndex", String.valueOf(((mCurrentCount + viewCount - 1) / viewCount + 1)));
        postMap.put("PageItems", String.valueOf(viewCount));
        // The constructor runs before execute. Passing false clears the rows if the previous mode
        // was search.
        HttpGetAutoList httpList = new HttpGetAutoList(false);
        httpList.setPostData("oalapp_BxAutoListByPuid3", postMap);
        try {
            httpList.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void getSearchList(){
        Map<String, String> postMap = new HashMap<>();
        postMap.put("PUID", GlobalData.getUserData("UserID"));
        postMap.put("String", mEditSearch.getText().toString());
        HttpGetAutoList httpList = new HttpGetAutoList(true);
        httpList.setPostData("olaapp_FindBxAutoList", postMap);
        try {
            httpList.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Resets the busy flag and indicator, because no request will run to reset them.
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    private void loadMore(){
        // Paging runs only in list mode, with no request pending, and only while rows remain by
        // both the count and the end flag.
        if(!mAsyncFlg && !mIsSearch && mCurrentCount < mTotalCount && !mIsGetEnd){
            getNoSearchList();
        }
    }

    private void setupListView(){
        // A new adapter is needed on the first load and after each search, because search swaps
        // the mDataList reference. Paged loads append to the same list, so notifying is enough.
        if(mAdapter == null || mIsSearch){
            mAdapter = new AdpCustAuto(mActivity, mDataList);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }
        // Listeners are set again after every load, replacing the earlier ones.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE && mIsUpdate)
                    loadMore();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen. Together with SCROLL_STATE_IDLE, this
                // triggers loadMore.
                mIsUpdate = firstVisibleItem + visibleItemCount == totalItemCount ? true : false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mDataList directly; the list has no header rows.
                mActivity.switchViewType(1, ComFunc.Obj2Str(mDataList.get(position).get("LPN")), ComFunc.Obj2Str(mDataList.get(position).get("VIN")));//切換到車保frag
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesCustAuto)activity;
    }

    class HttpGetAutoList extends GetItemsHttpData {

        public HttpGetAutoList(boolean isSearch){
            // Switching mode empties the rows at once, so search results and paged rows are never
            // mixed.
            if(mIsSearch != isSearch){
                mDataList.clear();
                if(mAdapter != null) mAdapter.notifyDataSetChanged();
            }
            mIsSearch = isSearch;
        }

        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
            // ErrorCode comes from GetItemsHttpData. On failure, only the busy state is cleared.
            if(aBoolean && ErrorCode == 0){
                if(mIsSearch){
                    // Search results replace the list, and the counters reset so that a later
                    // paged load starts at page 1.
                    mDataList = getXmlData();
                    mTotalCount = 0;
                    mCurrentCount = 0;
                }else{
                    // An empty page marks the end and returns without touching the counters, the
                    // list or the title.
                    if (getXmlData().isEmpty()) { mIsGetEnd = true; return; }
                    mTotalCount = getTotalCount();
                    // Adds the server's count rather than the filtered count, so the page index
                    // follows server pages even when rows are dropped.
                    mCurrentCount += getCurrentCount();
                    mIsGetEnd = mCurrentCount >= mTotalCount ? true : false;
                    for(Map<String, Object> map : getXmlData()){
                        String state = ComFunc.Obj2Str(map.get("BXState"));//保险状态
                        // Keeps only states "7", "1", "10" and "2".
                        if(TextUtils.equals(state, "7") || TextUtils.equals(state, "1") || TextUtils.equals(state, "10") || TextUtils.equals(state, "2"))
                            mDataList.add(map);
                    }
                    // The title shows the server total, which can exceed the number of rows listed
                    // after filtering.
                    mActivity.mTitleFrag.setTitleText("伙伴车辆(" + mTotalCount + ")");
                }
                setupListView();
            }
        }
    }

}
