/*
 * Shows the current unit's bonus balance and its bonus log, and lets the title button switch the
 * host activity to other bonus views. Each refresh sends two requests at once, one for unit info
 * and one for the log. Each callback sets its own flag, and the screen is rebuilt only once both
 * flags are set. The balance parsed from the info reply is also stored on the activity as
 * mBuBonus, which the gift screen checks before a gift is sent.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.PopSelWin;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesBounsDetails extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	// 管理
	SwipeRefreshLayout mSwipeView = null;
	ListView mListView = null;
	TextView mBonusView = null;
	TextView mBWordView = null;
	ImageView mImageViewNoNetwork;

	/**
	 * mAsyncFlg blocks a new refresh while a round is running; mInfoFlg and mBonusFlg record which
	 * of the round's two replies has arrived.
	 */
	boolean mAsyncFlg = false;
	boolean mInfoFlg = false;
	boolean mBonusFlg = false;
	// 数据
	ActSalesBonus mActivity = null;
	/**
	 * Replaced as a whole by each successful info reply; only its "Bonus" entry is read.
	 */
	Map<String,Object> mInfoSet = new HashMap<String, Object>();
	/**
	 * Rows of the bonus log; buildListView adds view_ keys to these same maps, and the adapter
	 * then binds them.
	 */
	List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
	/**
	 * Array order matters: the popup reports the touched position, and onItemTouch maps that
	 * position to a view type.
	 */
	PopSelWin.PopWinUnit[] popUnits = new PopSelWin.PopWinUnit[]{
			new PopSelWin.PopWinUnit(R.drawable.bonus_gift,"积分赠送"),
			new PopSelWin.PopWinUnit(R.drawable.bonus_pay,"积分收款"),
			new PopSelWin.PopWinUnit(R.drawable.bonus_tocash,"积分兑现")
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_bonus_detail, container, false);
		mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_bonus_detail_swipe);
		mListView = (ListView)view.findViewById(R.id.frag_bonus_detail_listview);
		mBonusView = (TextView)view.findViewById(R.id.frag_cust_bonus_detail_tv_my_bonus);
		mBWordView = (TextView)view.findViewById(R.id.frag_cust_bonus_detail_tv_bonusword);
		mImageViewNoNetwork = (ImageView)view.findViewById(R.id.frag_bonus_detail_img_no_network);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTypeABtn();
		mSwipeView.setOnRefreshListener(this);
		// Posting defers the first load to the view's message queue, so the first request and its
		// spinner start after the current layout work.
		mSwipeView.post(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}

	/**
	 * Menu position maps to a view type: 0 to 3, 1 to 1 and 2 to 5; any other id is ignored.
	 */
	private void setupTypeABtn() {
		mActivity.setTitleListener(new SimpleFuncListener() {
			@Override
			public void run() {
				List<Map<String,Object>> popList = new ArrayList<Map<String, Object>>();
				for (PopSelWin.PopWinUnit aUnit : popUnits){
					popList.add(aUnit.getMapData());
				}

				PopSelWin popWin = new PopSelWin(mActivity, popList, new SimpleTouchListener() {
					@Override
					public void onItemTouch(int id) {
						switch (id){
							case 0:
								mActivity.switchViewType(3);
								break;
							case 1:
								mActivity.switchViewType(1);
								break;
							case 2:
								mActivity.switchViewType(5);
								break;
						}
					}
				});
				// The popup is anchored to the right-hand image of the activity's title fragment.
				popWin.show(mActivity.mTitleFrag.getRightImage());
			}
		});
	}

	/**
	 * Both requests share one post map holding only the unit id; a swipe during a running round
	 * does nothing.
	 */
	private void updateView() {
		if (!mAsyncFlg){
			Map<String,String> postSet = new HashMap<String, String>();
			postSet.put("BUID", GlobalData.getUserData("UnitID"));

			HttpInfoAsync httpInfo = new HttpInfoAsync();
			HttpBonusAsync httpBonus = new HttpBonusAsync();
			httpInfo.setPostData("oalapp_GetBuInfo",postSet);
			httpBonus.setPostData("oalapp_UnitBonusLog",postSet);
			mAsyncFlg = true;
			mSwipeView.setRefreshing(true);
			try {
				httpInfo.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
				httpBonus.execute(new URL(GlobalData.linkApiUrl() + "Bonus/API"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mAsyncFlg = false;
				mInfoFlg = false;
				mBonusFlg = false;
				mSwipeView.setRefreshing(false);
			}
		}
	}

	/**
	 * Each callback calls this, and only the one that completes second passes the check; clearing
	 * the flags afterwards reopens updateView for the next swipe.
	 */
	private void updateViewFin() {
		if (mInfoFlg && mBonusFlg){
			setupTitleView();
			buildListView();
			setupListView();

			mAsyncFlg = false;
			mInfoFlg = false;
			mBonusFlg = false;
			mSwipeView.setRefreshing(false);
		}
	}

	private void setupTitleView() {
		mBonusView.setText(ComFunc.Obj2Str(mInfoSet.get("Bonus")));
		mBWordView.setText("分");
	}

	/**
	 * The sign is detected from the text of Amount: "50" gives view_add "+50" and an empty
	 * view_sub, while "-20" gives an empty view_add and view_sub "-20".
	 */
	private void buildListView() {
		for(Map<String,Object> tempSet : mDataList){
			tempSet.put("view_content",
					ComFunc.Obj2Str(tempSet.get("Content")) + " " + ComFunc.Obj2Str(tempSet.get("ActionName")));
			if (!ComFunc.Obj2Str(tempSet.get("Amount")).contains("-")){
				tempSet.put("view_add","+" +tempSet.get("Amount"));
				tempSet.put("view_sub","");
			} else {
				tempSet.put("view_add","");
				tempSet.put("view_sub",tempSet.get("Amount"));
			}
		}
	}

	private void setupListView() {
		// Keys bind to view ids by position; "Time" is shown exactly as the server row holds it.
		SimpleAdapter adapter = new SimpleAdapter(
				mActivity,
				mDataList,
				R.layout.listlay_cust_bonus_detail,
				new String[]{"view_content","view_add","view_sub","Time"},
				new int[]{
						R.id.listlay_cust_bonus_detail_tv_title,
						R.id.listlay_cust_bonus_detail_tv_add,
						R.id.listlay_cust_bonus_detail_tv_sub,
						R.id.listlay_cust_bonus_detail_tv_time
				});
		mListView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assumes the host is ActSalesBonus; any other host throws ClassCastException here.
		mActivity = (ActSalesBonus)activity;
	}

	@Override
	public void onRefresh() {
		updateView();
	}

	class HttpInfoAsync extends GetItemHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Success hides the no-network image and shows the list; failure does the reverse and
			// leaves mInfoFlg false.
			if (aBoolean){
				mImageViewNoNetwork.setVisibility(View.GONE);
				mSwipeView.setVisibility(View.VISIBLE);
				mInfoFlg = true;
				mInfoSet = getXmlData();
				try {
					// A Bonus value that does not parse as an int stores 0 as the activity's
					// balance.
					mActivity.mBuBonus = Integer.valueOf(ComFunc.Obj2Str(mInfoSet.get("Bonus")));
				} catch (NumberFormatException e){
					mActivity.mBuBonus = 0;
				}

				updateViewFin();
			} else {
				mImageViewNoNetwork.setVisibility(View.VISIBLE);
				mSwipeView.setVisibility(View.GONE);
			}
		}
	}

	class HttpBonusAsync extends GetItemsHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// The flag is set whatever aBoolean is, so rendering waits for the log reply but not
			// for its success.
			mBonusFlg = true;
			mDataList = getXmlData();
			updateViewFin();
		}
	}
}
