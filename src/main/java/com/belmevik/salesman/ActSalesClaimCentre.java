/*
 * Shows two pull-to-refresh accident lists as the two pages of a ViewPager, with two tab labels
 * and a sliding cursor image above them. Page 0 loads records with Type 1 and page 1 with Type 2,
 * both from the same endpoint and both keyed by the current user's ID. onCreate runs in a set
 * order: intiLayout fills mViewList and starts the first load of both lists, and initCursorPos and
 * the pager adapter then read that list. Each list has its own page index, data list and adapter.
 * A first page replaces the rows, a later page appends to them, and a failed request steps the
 * page index back. Tapping a row opens the details screen.
 */
package com.belmevik.salesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpSalesClaimCentre;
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
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 出险中心
 * 
 */
public class ActSalesClaimCentre extends BaseActivity {
	
	/**
	 * Tapping the left label shows page 0 and tapping the right label shows page 1; setTextColor
	 * colours the selected label.
	 */
	private TextView mTvLeft, mTvRight;
	private ImageView mCursor;// 动画图片
	public int bmpW = 0;// 动画图片宽度
	/**
	 * Left margin that centres the cursor under the first tab; set in initCursorPos and reused by
	 * MyOnPageChangeListener.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Last selected page, used to decide which way the cursor slides.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ViewPager mViewPager;
	/**
	 * Pager pages: index 0 is the Type 1 list layout and index 1 is the Type 2 list layout; its
	 * size also sets the tab width.
	 */
	private List<View> mViewList;
	SwipeRefreshLayout.OnRefreshListener listener;
	SwipeRefreshLayout.OnRefreshListener listenerUn;
	/**
	 * The plain fields (mSwipe, mList, adapter, mData, PageIndex) serve the Type 2 list on page 1;
	 * the "Un" fields serve the Type 1 list on page 0.
	 */
	RefreshLvLayout mSwipe,mSwipeUn;
	ListView mList,mListUn;
	BaseAdapter adapter;
	BaseAdapter adapterUn;
	
	/**
	 * The adapter keeps a reference to this same list, so it is cleared and refilled in place and
	 * never replaced.
	 */
	List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> mDataUn = new ArrayList<Map<String,Object>>();
	/**
	 * Page numbers start at 1; refresh resets them to 1, load-more increments them and a failed
	 * request steps them back.
	 */
	int PageIndex = 1;
	int PageSize = 20;
	int PageIndexUn = 1;
	int PageSizeUn = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cust_claim_centre);
		
		PushAgent.getInstance(this).onAppStart();
		
		setupTitleFrag();
		
		setupView();
		
		// Must run before initCursorPos and setAdapter, because both read mViewList; it also
		// starts the first request for each list.
		intiLayout();
		
		initCursorPos();
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		setTextColor(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		InitTextView();
	}
	
	private void setupTitleFrag() {
		FragTitle tempFrag = FragTitle.newInstance("车损评估");
		tempFrag.setLeft(true, null, R.drawable.nav_back);

		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backAct4Flag(ActSalesClaimCentre.this);
			}
		});

		ComFunc.setupFragment(this, R.id.act_cust_claim_centre_flay, tempFrag);
	}

	/**
	 * 两套带刷新的list
	 */
	@SuppressLint("InflateParams")
	private void intiLayout() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both pages inflate the same layout, each with its own swipe and list; no parent is given
		// because instantiateItem adds them to the pager later.
		View mLayUn = inflater.inflate(R.layout.lay_sales_claim_centre_list, null);
		mSwipeUn = (RefreshLvLayout) mLayUn.findViewById(R.id.lay_sales_claim_centre_swipe);
		mListUn = (ListView) mLayUn.findViewById(R.id.lay_sales_claim_centre_listview);
	
		View mLay = inflater.inflate(R.layout.lay_sales_claim_centre_list, null);
		mSwipe = (RefreshLvLayout) mLay.findViewById(R.id.lay_sales_claim_centre_swipe);
		mList = (ListView) mLay.findViewById(R.id.lay_sales_claim_centre_listview);
		mViewList = new ArrayList<View>();
		mViewList.add(mLayUn);
		mViewList.add(mLay);
		
		// Needs both swipe references set above, since it wires and triggers both lists.
		setupSwipe();
	}

	private void InitTextView() {
		mTvLeft.setOnClickListener(new MyOnClickListener(0));
		mTvRight.setOnClickListener(new MyOnClickListener(1));
	}

	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		/**
		 * position is the pager page that this label selects.
		 */
		public MyOnClickListener(int position) {
			index = position;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}

	}

	public void initCursorPos() {

		// Example: with a 1080 px wide screen, 2 pages and a 60 px cursor, offset = (540 - 60) / 2
		// = 240, which centres the cursor under the left tab.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_order_img_flag).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / mViewList.size() - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursor.setImageMatrix(matrix);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance of one tab width, e.g. 240 * 2 + 60 = 540; it is computed when the listener is
		 * constructed, so initCursorPos must have run first.
		 */
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			setTextColor(arg0);
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				mTvRight.setTextColor(getResources().getColor(R.color.color_active));
				mTvLeft.setTextColor(getResources().getColor(R.color.color_black));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				break;

			}
			// Saved before the animation starts, so the next selection compares against this page.
			currIndex = arg0;
			// Fill-after keeps the cursor at the animation's end point, because the view itself is
			// never moved.
			animation.setFillAfter(true);
			animation.setDuration(250);
			mCursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Pages are the fixed views in mViewList; instantiateItem returns the view itself as the key,
	 * so isViewFromObject compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}
	};
	
	/**
	 * Both labels start active and the unselected one is then set to black; any position other
	 * than 0 or 1 leaves both labels active.
	 */
	private void setTextColor(int position) {
		mTvLeft.setTextColor(getResources().getColor(R.color.color_active));
		mTvRight.setTextColor(getResources().getColor(R.color.color_active));
		switch (position) {
		case 0:
			mTvRight.setTextColor(getResources().getColor(R.color.color_black));
			break;
		case 1:
			mTvLeft.setTextColor(getResources().getColor(R.color.color_black));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Returning to this screen reloads both lists from page 1; without a network it only stops
		// the spinners and shows a toast.
		if(NetUtils.isConnected(this)){
			PageIndex = 1;
			PageIndexUn = 1;
			getClaimCentreData();
			getClaimCentreDataUn();
		}else{
			setSwipe();
			ToastUtil.showToast(this, mNoNetwork);
		}

	}
	
	private void setupView() {
		mCursor = (ImageView) findViewById(R.id.act_cust_claim_centre_img_cursor);
		mTvLeft = (TextView) findViewById(R.id.act_cust_claim_centre_tv_left);
		mTvRight = (TextView) findViewById(R.id.act_cust_claim_centre_tv_right);
		mViewPager = (ViewPager) findViewById(R.id.act_cust_claim_centre_viewpager);
		
	}
	
	private void setupSwipe(){
		if(mSwipe!=null){
			listener = new SwipeRefreshLayout.OnRefreshListener(){
				@Override
				public void onRefresh() {
					// 网络无效时
					if(!NetUtils.isConnected(ActSalesClaimCentre.this)){
						ToastUtil.showToast(ActSalesClaimCentre.this, mNoNetwork);
						setSwipe();
					}else{
						PageIndex = 1;
						getClaimCentreData();
					}
				}
			};
			
			mSwipe.setOnRefreshListener(listener);
			// The spinner is turned on in a posted runnable so it shows after layout, and the
			// listener is then called directly, because setting refreshing from code does not fire
			// onRefresh.
			mSwipe.post(new Runnable(){
    			@Override
    			public void run() {
    				mSwipe.setRefreshing(true);
    			}
    		});
			listener.onRefresh();
			
			mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener(){
				@Override
				public void onLoad() {
					// Load-more waits 500 ms, increments PageIndex and queues the request; loading
					// is cleared as soon as the request is queued, not when it completes.
					mSwipe.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!NetUtils.isConnected(ActSalesClaimCentre.this)){
								ToastUtil.showToast(ActSalesClaimCentre.this, mNoNetwork);
								setSwipe();
								mSwipe.setLoading(false);
							}else{
								PageIndex++;
								getClaimCentreData();
								mSwipe.setLoading(false);
							}
						}
					}, 500);
				}
			});
		}
		
		
		if(mSwipeUn!=null){
			listenerUn = new SwipeRefreshLayout.OnRefreshListener(){
				@Override
				public void onRefresh() {
					// 网络无效时
					if(!NetUtils.isConnected(ActSalesClaimCentre.this)){
						ToastUtil.showToast(ActSalesClaimCentre.this, mNoNetwork);
						setSwipe();
					}else{
						PageIndexUn = 1;
						getClaimCentreDataUn();
					}
				}
			};
			
			mSwipeUn.setOnRefreshListener(listenerUn);
			mSwipeUn.post(new Runnable(){
    			@Override
    			public void run() {
    				mSwipeUn.setRefreshing(true);
    			}
    		});
			listenerUn.onRefresh();
			
			mSwipeUn.setOnLoadListener(new RefreshLayout.OnLoadListener(){
				@Override
				public void onLoad() {
					// Unlike the Type 2 list, this list checks the network both before scheduling
					// the delayed load and again inside it.
					if(!NetUtils.isConnected(ActSalesClaimCentre.this)){
						ToastUtil.showToast(ActSalesClaimCentre.this, mNoNetwork);
						setSwipe();
						mSwipeUn.setLoading(false);
					}else{
						mSwipeUn.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!NetUtils.isConnected(ActSalesClaimCentre.this)){
									ToastUtil.showToast(ActSalesClaimCentre.this, mNoNetwork);
									mSwipeUn.setLoading(false);
								}else{
									PageIndexUn++;
									getClaimCentreDataUn();
									mSwipeUn.setLoading(false);
								}
							}
						}, 500);
					}
				}
			});
		}
	}
	
	/**
	 * Stops the spinners on both lists no matter which request finished; posting runs each call on
	 * the view's message queue.
	 */
	private void setSwipe(){
		mSwipe.post(new Runnable(){
			@Override
			public void run() {
				mSwipe.setRefreshing(false);
			}
		});
		
		mSwipeUn.post(new Runnable(){
			@Override
			public void run() {
				mSwipeUn.setRefreshing(false);
			}
		});
	}
	
	/**
	 * 请求出险中心列表 (Type 2)
	 */
	private void getClaimCentreData(){
		
		// All parameters are sent as strings; PUID comes from the stored user data, and Type 2
		// marks the list on page 1.
		Map<String,String> map=new HashMap<String,String>();
		map.put("PUID", GlobalData.getUserData("UserID"));
		map.put("PageIndex", String.format("%s", PageIndex));
		map.put("PageSize", String.format("%s", PageSize));
		map.put("Type", String.format("%s", 2));
		
		this.putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_AccidentListByPU3","Accident/API", map, new HttpItemsAsyncCallBack() {
			
			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				setSwipe();
				// An empty first page clears the old rows, disables bottom loading and returns
				// early. The adapter is created only by a non-empty first page; later
				// pages rely on it existing.
				if(PageIndex==1){
					if(mDataList.isEmpty()){
						mData.clear();
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						mSwipe.setBottomEnabled(false);
						return;
					}
					mData.clear();
					mData.addAll(mDataList);
					setListview();
				}else{
					mData.addAll(mDataList);
					adapter.notifyDataSetChanged();
				}
				
				// Bottom loading stays on only while the row total is a multiple of PageSize and
				// the last page was not empty; e.g. 40 rows after two pages of 20 keeps it on,
				// while 35 rows turns it off.
				if(mData.size()%PageSize==0 && !mDataList.isEmpty()){
					mSwipe.setBottomEnabled(true);
				}else{
					mSwipe.setBottomEnabled(false);
				}
			}
			
			@Override
			public void onPreCallBack() {
			}
			
			@Override
			public void onFailed(String ErrorInfo) {
				setSwipe();
				// Undoes the load-more increment so the next attempt asks for the same page again;
				// a failed first page leaves PageIndex at 1.
				if(PageIndex>1){
					PageIndex--;
				}
			}
		}));
	}
	
	/**
	 * 请求出险中心列表 (Type 1)
	 */
	private void getClaimCentreDataUn(){
		Map<String,String> map=new HashMap<String,String>();
		map.put("PUID", GlobalData.getUserData("UserID"));
		map.put("PageIndex", String.format("%s", PageIndexUn));
		map.put("PageSize", String.format("%s", PageSizeUn));
		map.put("Type", String.format("%s", 1));
		
		this.putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_AccidentListByPU3","Accident/API", map, new HttpItemsAsyncCallBack() {
			
			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				setSwipe();
				
				// Same flow as getClaimCentreData, but on the Type 1 fields, list and swipe.
				if(PageIndexUn==1){
					if(mDataList.isEmpty()){
						mDataUn.clear();
						if(adapterUn!=null){
							adapterUn.notifyDataSetChanged();
						}
						mSwipeUn.setBottomEnabled(false);
						return;
					}
					mDataUn.clear();
					mDataUn.addAll(mDataList);
					setListviewUn();
				}else{
					mDataUn.addAll(mDataList);
					adapterUn.notifyDataSetChanged();
				}
				
				if(mDataUn.size()%PageSizeUn==0 && !mDataList.isEmpty()){
					mSwipeUn.setBottomEnabled(true);
				}else{
					mSwipeUn.setBottomEnabled(false);
				}
			}
			
			@Override
			public void onPreCallBack() {
			}
			
			@Override
			public void onFailed(String ErrorInfo) {
				setSwipe();
				if(PageIndexUn>1){
					PageIndexUn--;
				}
			}
		}));
	}
	
	private void setListview(){
		if(mList!=null){
			// A new adapter is built for each non-empty first page; the click handler reads mData
			// at click time, so position indexes the current rows.
			adapter = new AdpSalesClaimCentre(ActSalesClaimCentre.this,mData);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ActSalesClaimCentre.this, ActSalesClaimCentreDetails.class);
					Bundle bundle = new Bundle();
					// AccID and State are turned into strings with ComFunc.Obj2Str and passed as
					// extras to the details screen.
					bundle.putString("AccID", ComFunc.Obj2Str(mData.get(position).get("AccID")));
					bundle.putString("State", ComFunc.Obj2Str(mData.get(position).get("State")));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
		}
	}
	
	private void setListviewUn(){
		if(mListUn!=null){
			adapterUn = new AdpSalesClaimCentre(ActSalesClaimCentre.this,mDataUn);
			mListUn.setAdapter(adapterUn);
			mListUn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ActSalesClaimCentre.this, ActSalesClaimCentreDetails.class);
					Bundle bundle = new Bundle();
					bundle.putString("AccID", ComFunc.Obj2Str(mDataUn.get(position).get("AccID")));
					bundle.putString("State", ComFunc.Obj2Str(mDataUn.get(position).get("State")));
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
		}
	}
	
	// ********************************************
	// 返回键处理
	// ********************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled, and it takes the same exit path as the
		// title's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ComActFun.backAct4Flag(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
