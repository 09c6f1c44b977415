/*
 * Hosts the app's main screen: title, body and bottom tab bar are filled as fragments into three
 * containers, chosen from the intent extras and then from bottom-bar taps. Two numbering schemes
 * meet here: view types 4 to 7 pick the fragments, and tab indices 0 to 3, kept in Flag, pick the
 * highlighted tab and the back-key behaviour. Each body setter ends by rebuilding the bottom bar
 * from Flag, so Flag must already hold the new tab when a view is switched. On Android M and
 * later, a missing stored city triggers a location permission request. Once granted, a one-shot
 * location fix is taken and its latitude, longitude and city are stored in GlobalData.
 */
package com.belmevik.userapp;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.PermissionUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragBottom;
import com.belmevik.fragment.FragMainTitle;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.integralmall.FragIntegralMallHome;
import com.belmevik.userapp.login.ActLogin;
import com.belmevik.userapp.main.FragCustMainHome;
import com.belmevik.userapp.main.FragMainNewMine;
import com.belmevik.userapp.main.FragSalesMainHome;
import com.belmevik.userapp.messagecentre.FragSendMessage;
import com.belmevik.userapp.myorder.FragCustOrder;
import com.belmevik.userapp.myorder.FragMyOrder;
import com.umeng.message.PushAgent;

import java.util.Arrays;

public class MainActivity extends BaseActivity {
    /**
     * View types passed to switchViewType; they differ from the TYPE_BOTTOM tab indices below.
     */
    private final int TYPE_HOME = 4;
	private final int TYPE_NEARBY = 5;
	private final int TYPE_MINE = 6;
	private final int TYPE_MESSAGE = 7;

	public int mActiveType = TYPE_HOME;
	
	public static final int RES_PERSON_DATA = 101;
	public static final int RES_HELP_CENTER = 102;
	/**
	 * Index of the highlighted bottom tab, 0 to 3; read by setFragBottom and onKeyDown.
	 */
	int Flag = 0;
	
	
	private LocationClient mLocationClient;
	/**
	 * Request code matched in onRequestPermissionsResult to start location.
	 */
	public static final int CHECK_LOCTION_PERMISSION_CODE = 0x421;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Cleared before the check below, so the first screen is built here; onResume acts on the
		// flag only when it is set to true after this point.
		LoginDataSLUtil.isLogOff = false;

		initBaiduLocSdk();
		setUmeng();

		if (!LoginDataSLUtil.isLogOff) {
			// Must run before switchViewType, because it sets mActiveType, mFrom, mUserID and
			// Flag, which the fragment setters read.
			recvIntentData();
			switchViewType(mActiveType);
		}
	}

	//初始化百度地图
	private void initBaiduLocSdk() {
		// Permissions are asked only on M and later, and only while no city is stored, so location
		// is started only after a grant in that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String city = GlobalData.getUserData("city");
			if (TextUtils.isEmpty(city)) {
				requestContactsPermissions();
			}
		}
	}

	private void requestContactsPermissions() {
		// When the system suggests a rationale, a confirm dialog runs first; the same four
		// permissions are requested either way.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			String msg = "软件需要使用定位获取您的位置信息，你确定吗?";
			ComFunc.showTxtSelDlg(MainActivity.this, "定位", msg, "取消", "确定", new SimpleFuncListener() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(MainActivity.this,
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
							CHECK_LOCTION_PERMISSION_CODE);
				}
			});

		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
					CHECK_LOCTION_PERMISSION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == CHECK_LOCTION_PERMISSION_CODE) {
			// Location starts only if every requested result is a grant, as judged by
			// PermissionUtil; otherwise nothing more happens.
			if (PermissionUtil.verifyPermissions(grantResults)) {
				initLocation();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener keeps only the first fix it receives.
		mLocationClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks the Baidu client for a single fix, not periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void setUmeng() {
		// 集成推送需要增加的代码
		PushAgent.getInstance(this).onAppStart();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the restart so the fresh MainActivity does not restart again.
		if(LoginDataSLUtil.isLogOff){//注销
			LoginDataSLUtil.isLogOff = false;
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void recvIntentData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A missing ACT_TYPE reads as 0, which matches no case below, so Flag keeps its
			// default.
			mActiveType = bundle.getInt("ACT_TYPE");
			mFrom = bundle.getString("from", "");
			mUserID = bundle.getString("UserID", "");
			// Maps view type to tab index: home 4 gives 0, mall 7 gives 1, order 5 gives 2, mine 6
			// gives 3.
			switch (mActiveType) {
			case TYPE_HOME:
				Flag = mActiveType - 4;
				break;
			case TYPE_MESSAGE:
				Flag = mActiveType - 6;
				break;
			case TYPE_NEARBY:
				Flag = mActiveType - 3;
				break;
			case TYPE_MINE:
				Flag = mActiveType - 3;
				break;
			}
		}
	}
	
	public void switchViewType(int nType) {
		mActiveType = nType;
		switch (mActiveType) {
		case TYPE_HOME:
			setFragmentHome();
			break;
		// The order tab shows the customer order list when opened from customer details, or when
		// Roles is empty or "cz"; any other role gets FragMyOrder.
		case TYPE_NEARBY:
			if(mFrom.equals("ActSalesMyCustomerDetails")){
				setFragCustOrder();//全部订单
			}else {
				if(!TextUtils.equals(GlobalData.getUserData("Roles"),"cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"))){
				setFragMyOrder();
				}else{
					setFragCustOrder();//普通用户全部订单
				}
			}

			break;
		case TYPE_MESSAGE:
			setFragmentMessage();
			break;
		case TYPE_MINE:
			setFragmentMine();
			break;
		}
	}
	
	private void setFragmentHome() {

			FragMainTitle tempFrag = FragMainTitle.newInstance();
			ComFunc.setupFragment(this, R.id.act_main_flay_title, tempFrag);
			
			// Same role rule as the order tab: a non-empty role other than "cz" gets the sales
			// home, everyone else the customer home.
			ComFunc.setupFragment(this, R.id.act_main_flay_body, (!TextUtils.isEmpty(GlobalData.getUserData("Roles"))) && !TextUtils.equals(GlobalData.getUserData("Roles"),"cz")?new FragSalesMainHome():new FragCustMainHome());


		setFragBottom();
	}
	private void setFragmentMine() {

		FragTitle tempFrag = FragTitle.newInstance("我的");
		tempFrag.setupUnderLine(true);
		ComFunc.setupFragment(this, R.id.act_main_flay_title, tempFrag);

        ComFunc.setupFragment(this, R.id.act_main_flay_body, FragMainNewMine.newInstance());
        
		setFragBottom();
	}
	private void setFragmentMessage() {

		FragTitle tempFrag = FragTitle.newInstance("积分商城");
		ComFunc.setupFragment(this, R.id.act_main_flay_title, tempFrag);
        ComFunc.setupFragment(this, R.id.act_main_flay_body, new FragIntegralMallHome());
        
		setFragBottom();
	}
	
	private void setFragMyOrder(){
		FragTitle tempFrag = FragTitle.newInstance("订单");
		ComFunc.setupFragment(this, R.id.act_main_flay_title, tempFrag);
	    ComFunc.setupFragment(this, R.id.act_main_flay_body, new FragMyOrder());
		setFragBottom();
	}
	private void setFragCustOrder(){

		// The title is "全部订单" whenever an origin was passed in the intent.
		FragTitle tempFrag = FragTitle.newInstance(mFrom.isEmpty()?"订单":"全部订单");
		tempFrag.setupUnderLine(true);
		ComFunc.setupFragment(this, R.id.act_main_flay_title, tempFrag);
	    ComFunc.setupFragment(this, R.id.act_main_flay_body, FragCustOrder.newInstance(mUserID));

		// When opened from customer details, the bottom bar is not rebuilt and the title gets a
		// back button that returns to the caller instead.
		if(!mFrom.equals("ActSalesMyCustomerDetails")){
			setFragBottom();
		}else {
			tempFrag.setLeft(true,"",R.drawable.nav_back);
			tempFrag.setBackImageButtonListener(new SimpleFuncListener(){
				@Override
				public void run() {
					ComActFun.backAct4Flag(MainActivity.this);
				}
			});
		}


	}
	/**
	 * Latest bottom bar; replaced on each setFragBottom call.
	 */
	FragBottom tempFrag = null;
	
	final int TYPE_BOTTOM_HOME = 0;
	final int TYPE_BOTTOM_INTEGRAL_MALL = 1;
	final int TYPE_BOTTOM_ORDER = 2;
	final int TYPE_BOTTOM_MINE = 3;
	
	private void setFragBottom() {

		tempFrag = FragBottom.newInstance();
		tempFrag.setActiveButtonImage(Arrays.asList(
				R.drawable.tab_home_selected,
				R.drawable.tab_store_selected,
				R.drawable.tab_form_selected,
				R.drawable.tab_mine_selected
				));
		tempFrag.setUnActiveButtonImagge(Arrays.asList(
				R.drawable.tab_home,
				R.drawable.tab_store,
				R.drawable.tab_form,
				R.drawable.tab_mine));
		tempFrag.setBottomText(Arrays.asList("首页", "积分商城", "订单","我的"));
		// Highlights the tab from Flag, so callers must update Flag before rebuilding.
		tempFrag.setActiveItem(Flag);
		tempFrag.setButtonListener(new SimpleTouchListener() {
			@Override
			public void onItemTouch(int id) {
				buttomClick(id);
			}
		});
		ComFunc.setupFragment(MainActivity.this, R.id.act_main_flay_buttom, tempFrag);


	}
	private void goLogin(){
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 1);
		ComActFun.nextActivity(MainActivity.this, ActLogin.class, bundle);
	}
	boolean isFirstLoc = true;
	public void buttomClick(int id){
		// A tap on the current tab does nothing. A logged-out user is sent to login with Flag
		// unchanged, so the tab does not move.
		if (Flag != id) {
			if (!GlobalData.isLogin()){
				goLogin();
			}else {
				// Set before switchViewType so the rebuilt bottom bar highlights the new tab; for
				// example, tap 2 sets Flag to 2 and shows the order view.
				Flag = id;
				switch (id) {
				case TYPE_BOTTOM_HOME:
					switchViewType(TYPE_HOME);
					tempFrag.setActiveItem(0);
					break;
				case TYPE_BOTTOM_INTEGRAL_MALL:
					switchViewType(TYPE_MESSAGE);
					tempFrag.setActiveItem(1);
					break;
				case TYPE_BOTTOM_ORDER:
					tempFrag.setActiveItem(2);
					switchViewType(TYPE_NEARBY);
					break;
				case TYPE_BOTTOM_MINE:
					tempFrag.setActiveItem(3);
					switchViewType(TYPE_MINE);
					break;
				default:
					tempFrag.setActiveItem(0);
					break;
				}
			}
		}
	}

	private long exitTime = 0;
	String mFrom = "";
	String mUserID = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean bResult = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        // Only the first back event is handled; held-key repeats are consumed and do nothing.
	        if (event.getRepeatCount() == 0) {
				switch (Flag) {
					case TYPE_BOTTOM_INTEGRAL_MALL:
						// Leaving the mall clears the shared draft message, then returns to the
						// home tab.
						FragSendMessage.mMessage = "";
						buttomClick(0);
						break;
					default:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							// Home tab (and any unlisted Flag): the first press records the time
							// and shows a toast; a second press within 1000 ms saves login data
							// and closes. For example, presses at 0 ms and 600 ms exit.
							if ((System.currentTimeMillis() - exitTime) > 1000) {
								ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
								exitTime = System.currentTimeMillis();
							} else {
								LoginDataSLUtil.saveLoginData(MainActivity.this);
								finish();
							}
						}
						break;
					case TYPE_BOTTOM_ORDER:
						// From customer details, back returns to the calling screen instead of the
						// home tab.
						if(mFrom.equals("ActSalesMyCustomerDetails")){
							ComActFun.backAct4Flag(MainActivity.this);
						}else
							buttomClick(0);

						break;
					case TYPE_BOTTOM_MINE:
						buttomClick(0);
						break;
				}
			}
	    } else {
	        bResult = super.onKeyDown(keyCode, event);
	    }
	    // Back is always consumed here; other keys go to the superclass.
	    return bResult;
	}

	/**
     * 实现实位回调监听
     */
    BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	if(isFirstLoc){
        		isFirstLoc = false;
                String mCityName = location.getCity();
                double mLat = location.getLatitude();
                double mLng = location.getLongitude();
                // A zero latitude or longitude is treated as no fix, so nothing is stored.
                if (mLat == 0.0 || mLng== 0.0) {
                	return;
            	}
                GlobalData.setUserData("LAT", ""+mLat);
                GlobalData.setUserData("LNG", ""+mLng);
                if (mCityName != null) {
					GlobalData.setUserData("city", mCityName);
				}
        	}
        }
    };

	public void stopLocationClient() {
		// The client exists only after permission was granted, hence the null check.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here ends any pending location request when the screen is no longer visible.
		stopLocationClient();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
