/*
 * Searches users by typed text and lists the results, and tapping a result opens
 * ActMyFollowSalesIntro for that entry's BUID. The "classname" extra from the launching intent
 * decides which API method a search posts to. The fragment's back button returns RESULT_OK with no
 * data. Each search posts the text, then GetEventHttpData's callback fills eventListData and
 * setupList rebuilds the list from it.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.belmevik.adapter.AdpSearchUser;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragSearch;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSearchUser extends BaseActivity {


	List<Map<String, Object>> eventListData;
	AdpSearchUser mAdapter;
	SwipeRefreshLayout mSwipeRefreshLayout;

	String inputSearchContent = "";

	private String result = ""; // 从上一个界面传过来的classname，方便返回
	private int ID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);

		recvIntent();

		init();


		setFragmentSearch();

	}

	/*
	* 初始化控件
	* */
	private void init() {


		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_search_user_SwipeRefreshLayout);

	}

	/*
	* 接受上一个Activity传过来的Class值,方便返回
	* */
	private void recvIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			result = extras.getString("classname");
			// getInt returns 0 when the key is missing, so ID stays -1 only when there are no
			// extras at all.
			ID = extras.getInt("ACT_QCID");
		}
	}


	private void setFragmentSearch() {
		ImageButton ib=(ImageButton)findViewById(R.id.frag_search_IB_icon);
		final FragSearch fragSearch = new FragSearch();
		fragSearch.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backAct4Res(ActSearchUser.this, Activity.RESULT_OK, null);
			}
		});

		fragSearch.setSearchTextViewListener(new SimpleFuncListener() {
			@Override
			public void run() {

				inputSearchContent = fragSearch.InputContentStr();

				// Only two callers trigger a search: ActMyFollow posts oalcenter_AccountFindBu and
				// ActSalesmanMyCustomers posts oalcenter_AccountFind, both to UserSearch/API. With
				// any other classname the search button does nothing.
				if (result.equals("ActMyFollow")) {
					getData("oalcenter_AccountFindBu","UserSearch/API");
				}
				else if (result.equals("ActSalesmanMyCustomers")){

					getData("oalcenter_AccountFind","UserSearch/API");
				}

			}
		});
		ComFunc.setupFragment(this, R.id.act_my_follow_flay_title, fragSearch);
	}
	/*  HTTPPOST设计
	 *
	 * */
	public void getData(String Name,String path) {

		mSwipeRefreshLayout.setRefreshing(true);

		try {
			GetEventHttpData httpData = new GetEventHttpData();
			Map<String, String> postSet = new HashMap<String, String>();
			// The search text is posted under the key "String".
			postSet.put("String", inputSearchContent);

			httpData.setPostData(
					Name,
					postSet);
			httpData.execute(new URL(GlobalData.linkApiUrl() + path));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/*  服务器获得数据完成回调设计
	 *
	 * */
	class GetEventHttpData extends GetItemsHttpData
	{

		@Override
		protected void onPostExecute(Boolean result)
		{
            mSwipeRefreshLayout.setRefreshing(false);
			// The list is reset to empty before the result is read, so a failed request or a
			// nonzero ErrorCode shows an empty list instead of the previous results.
			eventListData = new ArrayList<Map<String, Object>>();
			super.onPostExecute(result);
			if (result)
			{
				if (ErrorCode == 0) {
					eventListData = getXmlData();
					if (eventListData.isEmpty()) {
                        // A successful search with no matches shows a dialog in addition to the
                        // empty list.
                        ComFunc.showTxtChkDlg(ActSearchUser.this,"添加关注","暂无用户");
					}
				} else {
                    ToastUtil.showToast(ActSearchUser.this,""+ErrorInfo);

				}
			}
			setupList();
		}

	}

	/*
	* 初始化ListView
	* */
	private void setupList() {
		NoScrollListView mNoScrollListView = (NoScrollListView) findViewById(R.id.act_search_user_listview);
		mNoScrollListView.removeAllViewsInLayout();
		if (mNoScrollListView != null && eventListData != null) {
			// A new adapter is built on every search, and the click listener reads items from it.
			mAdapter = new AdpSearchUser(this, eventListData);
			mNoScrollListView.setAdapter(mAdapter);
		}
		mNoScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String,Object> data = (Map)mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				// The intro screen receives type "b", the entry's BUID as resid, and ID 2.
				bundle.putString("type","b");
				bundle.putString("resid", ComFunc.Obj2Str(data.get("BUID")));
				bundle.putInt("ID",2);
				ComActFun.nextActivity(ActSearchUser.this,ActMyFollowSalesIntro.class,bundle);
			}
		});
	}
}
