/*
 * Loads the current unit's customers from the server page by page and lets the salesman tick some
 * or all of them. Each page is appended to mDataList. buildListData then gives every row a
 * view_sel flag, pre-ticking rows whose UserID is in the activity's mCustomList, and empties that
 * list. When scrolling stops at the end, the next page loads while mCurrentCount is below
 * mTotalCount. The activity's title action copies the ticked rows back into mCustomList and
 * switches to view type 5.
 */
package com.belmevik.salesman.ticket;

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
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesTicketCustList extends Fragment {
	SwipeRefreshLayout mSwipeView = null;
	ListView mListView = null;
	ImageView mSelAllBtn = null;
	RelativeLayout mRlaySelAll = null;
	
	boolean mIsSelAll = false;
	/**
	 * True when the last row is visible, as set by onScroll; it gates paging and the one-time
	 * setup in setupView.
	 */
	boolean mIsUpdate = false;
	List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	ActSalesTicket mActivity = null;
	BaseAdapter mAdapter = null;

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
		
		// Pull-to-refresh is disabled, so the layout only shows progress. Its refreshing state
		// also blocks overlapping page loads in the scroll listener.
		mSwipeView.setEnabled(false);
		mSwipeView.post(new Runnable() {
			@Override
			public void run() {
				updateInfo();
			}
		});
	}
	
	private void updateInfo() {
		Map<String, String> postSet = new HashMap<String, String>();
		postSet.put("BUID", GlobalData.getUserData("UnitID"));
		// PageIndex is the page after the rows loaded so far, rounding up. With 0 rows,
		// (0+19)/20+1 gives 1; with 20 rows, (20+19)/20+1 gives 2; with 25 rows, (25+19)/20+1
		// gives 3.
		postSet.put("PageIndex", String.valueOf(((mCurrentCount + viewCount - 1)/viewCount + 1)));
		postSet.put("PageItems", String.valueOf(viewCount));
		
		HttpGetCustom customAsync = new HttpGetCustom();
		customAsync.setPostData("oalapp_MyCustomer", postSet);
		
		try {
			customAsync.execute(new URL(GlobalData.linkApiUrl() + "BuUser/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
			
	class HttpGetCustom extends GetItemsHttpData {
		@Override
		protected void onPreExecute() {
			mSwipeView.setRefreshing(true);
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			mSwipeView.setRefreshing(false);
			if (aBoolean && ErrorCode.intValue() == 0) {
				mDataList.addAll(getXmlData());
				mTotalCount = getTotalCount();
				// mCurrentCount grows by the rows in this page and drives the next PageIndex,
				// while mTotalCount is replaced by the server's total.
				mCurrentCount += getCurrentCount();
				
				setupView();
			}
		}
	}
			
	private void setupView() {
		// On the first load mIsUpdate is still false, so the title action and the select-all row
		// are set up then. A later load skips this if mIsUpdate is still true when its response
		// arrives.
		if (!mIsUpdate) {
			setTitleListener();
			setupSelAllView();
		}
		buildListData();
		setupListView();
	}
	
	private void setTitleListener() {
		mActivity.setTitleListener(new SimpleFuncListener() {
			@Override
			public void run() {
				mActivity.mCustomList.clear();
				for (Map<String, Object> tempSet : mDataList) {
					// The unboxing relies on buildListData having given every row a view_sel
					// value.
					boolean isSel = (Boolean)tempSet.get("view_sel");
					if (isSel) {
						mActivity.mCustomList.add(tempSet);
					}
				}
				mActivity.switchViewType(5);
			}
		});
	}
	
	private void setupSelAllView() {
		mIsSelAll = false;
		mRlaySelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select-all state flips first, and every loaded row is then set to the new
				// value.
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
		List<Map<String, Object>> tempList = mActivity.mCustomList;
		// This loop consumes the shared list. For each entry, the matching row is ticked unless it
		// already has a flag, and the entry is then removed, so mActivity.mCustomList is empty
		// afterwards.
		while (!tempList.isEmpty()) {
			Map<String, Object> tempSet = tempList.get(0);
			String id = ComFunc.Obj2Str(tempSet.get("UserID"));
			
			for (Map<String, Object> dataSet : mDataList) {
				if (id.equals(ComFunc.Obj2Str(dataSet.get("UserID")))) {
					Boolean isCheck = (Boolean)dataSet.get("view_sel");
					if (isCheck != null) {
						dataSet.put("view_sel", isCheck);
					} else {
						dataSet.put("view_sel", true);
					}
					
					break;
				}
			}
			// Drop the entry even when it is not in the loaded page, so the loop always ends
			tempList.remove(tempSet);
		}
		
		// Rows with no flag yet, such as those on a newly loaded page that were not in the shared
		// list, default to unticked.
		for (Map<String, Object> tempSet : mDataList) {
			Boolean isCheck = (Boolean)tempSet.get("view_sel");
			if (isCheck == null) {
				tempSet.put("view_sel", false);
			}
		}
	}
	
	private void setupListView() {
		// The adapter and listeners are created once, on the first page; later pages reuse them
		// and only refresh.
		if (mAdapter == null) {
			mAdapter = new AdpBonusCustList(mActivity, mDataList);
			mListView.setAdapter(mAdapter);
			
			mListView.setOnItemClickListener(myListClick);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() { 
                @Override 
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                	// Scroll state 0 is the idle state. A page load starts only once scrolling
                	// stops at the end, rows remain on the server and no load is running.
                	if (scrollState == 0) {
                		if (mIsUpdate && mCurrentCount < mTotalCount && !mSwipeView.isRefreshing()) {
                			updateInfo();
                		}
                	}
                }
                                                
                @Override 
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
                	mIsUpdate = (firstVisibleItem+visibleItemCount == totalItemCount);
                } 
			});
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemClickListener myListClick = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> tempSet = mDataList.get(position);
			Boolean isSel = (Boolean)tempSet.get("view_sel");
			// Each tap toggles the row's flag, and the adapter redraws from the same mDataList
			// maps.
			tempSet.put("view_sel", !isSel);
			
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActSalesTicket)activity;
	}
	
}
