/*
 * Sets up the Baidu map SDK, continuous location and Umeng push when the app process starts, and
 * offers SharedPreferences helpers for the rest of the app. Incoming custom push messages go
 * through messageHandler, which posts a notification. Notification clicks go through
 * notificationClickHandler, which asks setToast whether the message targets the logged-in user
 * before building an intent for the target activity. setToast also writes the shared UserID field
 * that the click handler puts into the bundle. Location fixes flow from MyLocationListenner into
 * GlobalData, and the client stops once a city is known.
 */
package com.belmevik.userapp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.exception.UnCeHandler;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application{
	/**
	 * Returns the object that onCreate stored; a call made before onCreate has run constructs a
	 * separate MyApplication instead.
	 */
	public static MyApplication getInstance() {
        if (instance == null) instance = new MyApplication();
        return instance;
    }
	private static MyApplication instance;
	/**
	 * Public and written by the location listener on every fix, so it can still be null before the
	 * first fix arrives.
	 */
	public String mCityName;
	private LocationClient mLocationClient;
    /**
     * Created when the object is constructed, so it exists before initLocation registers it.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
	@Override     
    public void onCreate() {
        super.onCreate();
        // Stores the running application for getInstance before any other setup step runs.
        instance = this;
        // 使用 SDKInitializer 初始化百度 SDK 对象
		SDKInitializer.initialize(this);
		//实例化 LocationClient 类
		initLocation();
		//友盟消息推送
		uMengpush();
		SharedPreUtil.initSharedPreference(getApplicationContext());
    }
	private PushAgent mPushAgent;
	/**
	 * The two handler fields are set by field initializers at construction, so they are ready
	 * before onCreate reaches this method.
	 */
	private void uMengpush(){
		PushAgent.getInstance(this).onAppStart();
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		 //消息到来时，展示通知栏的消息条数
		mPushAgent.setDisplayNotificationNumber(10);
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	//如果没有指定打开页面。这里处理点击通知后，客户端动作
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
		@Override
		public void launchApp(Context context, UMessage uMessage) {
			super.launchApp(context, uMessage);
		}
		@Override
		public void openUrl(Context context, UMessage uMessage) {
			super.openUrl(context, uMessage);
		}
		@Override
		public void openActivity(Context context, UMessage uMessage) {
			Log.i("----","-----"+uMessage.extra + "---" + uMessage.activity);
			// Messages without extras fall back to Umeng's own handling of the activity named in
			// the message.
			if(uMessage.extra.isEmpty()){
				super.openActivity(context, uMessage);
			}else{
				Map<String , String > mMap = uMessage.extra;
				// setToast must run before the switch because it loads UserID, which case "1"
				// copies into the bundle.
				if(setToast(mMap,context)){
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					Log.i("----","-----"+ mMap.get("OperTypeValue") + "---" + mMap.get("OperTargetValue"));
					// Each OperTypeValue selects the extra key that the target activity reads
					// OperTargetValue from. For example, "2" with target "123" yields BxID="123"
					// and Notification=true.
					switch (mMap.get("OperTypeValue")){
						case "1":
							bundle.putString("ID",mMap.get("OperTargetValue"));
							bundle.putInt("ACT_ACTIVE",2);
							bundle.putString("BXState","1");
							bundle.putString("UserID",UserID);
							break;
						case "2":
							bundle.putString("BxID",mMap.get("OperTargetValue"));
							break;
						case "3":
						case "4":
							bundle.putString("ID",mMap.get("OperTargetValue"));
							break;
						case "5":
							bundle.putString("BxId",mMap.get("OperTargetValue"));
							break;
						case "6":
							bundle.putString("AccID",mMap.get("OperTargetValue"));
							bundle.putInt("ACT_ACTIVE",2);
							break;
						case "7":
							break;
						case "8":
							break;
						case "9":
							// Case "9" passes the target as an int, so its value must be a decimal
							// number.
							bundle.putInt("state",Integer.parseInt(mMap.get("OperTargetValue")));
							break;
						case "10":
							break;
						default:
							break;
					}
					// Every branch reaches this one explicit start of uMessage.activity; none also
					// calls super.openActivity, which would start it a second time.
					bundle.putBoolean("Notification",true);
					intent.setClassName(context,uMessage.activity);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
		@Override
		public void dealWithCustomAction(Context context, UMessage uMessage) {
			super.dealWithCustomAction(context, uMessage);
			if(uMessage.extra.isEmpty()){

			}else{
				// Extras aimed at another user show the expired-message toast here as well, and
				// nothing else happens.
				if(setToast(uMessage.extra,context)){
					switch (uMessage.extra.get("OperTypeCode")){
						case "go_custom":
							break;
						case "go_activity":
							break;
						case "go_url":
							break;
						case "go_app":
							break;
						default:
							break;
					}
				}
			}
		}
	};
	String UserID = "";
	/**
	 * Returns true only when the message's OperTargetUser equals the UserID stored in the "login"
	 * preferences. UserID is read only if GlobalData's key list contains "UserID"; otherwise it
	 * keeps its last value, initially "".
	 */
	private Boolean setToast(Map<String , String > mMap, Context context){
		Boolean bool = true;
		SharedPreferences m_SP = context.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		for (String key : GlobalData.getUserKeyList()) {
			if (TextUtils.equals(key, "UserID")) {
				UserID = m_SP.getString(key, "");
			}
		}
		// A missing OperTargetUser matches only when UserID is also empty, because
		// TextUtils.equals treats two nulls as equal and null as different from "".
		if(!TextUtils.equals(mMap.get("OperTargetUser"),UserID)){
			Toast toast = null;
			if (toast == null) {
				toast = Toast.makeText(context, "消息已过期",Toast.LENGTH_SHORT);
			} else {
				toast.setText("消息已过期");
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			bool = false;
		}
		return bool;
	}
	UmengMessageHandler messageHandler =  new UmengMessageHandler(){
		@Override
		public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
			// Posts the work to the Handler of the thread that calls this method, so the
			// notification and toast run after the callback returns.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Log.i("dealWithCustomMessage","-----a---->>>>"+uMessage.custom+"----"+uMessage.extra);
					// The flag is fixed to true, so every custom message produces a notification
					// and is counted as clicked, and its text is then shown in a toast.
					boolean isClickOrDismissed = true;
					if(isClickOrDismissed) {
						ShowNotification(uMessage);
						//自定义消息的点击统计
						UTrack.getInstance(getApplicationContext()).trackMsgClick(uMessage);
					} else {
						//自定义消息的忽略统计
						UTrack.getInstance(getApplicationContext()).trackMsgDismissed(uMessage);
					}
					Toast.makeText(context, uMessage.custom, Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	/**
	 * The next notification id. Ids cycle so that at most ten notifications from this path stay
	 * visible.
	 */
	int num = 0;
	private void ShowNotification(UMessage uMessage) {
		// The bar shows the custom layout, with the message's custom text in the text field.
		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification_view);
		contentView.setImageViewResource(R.id.notification_large_icon,R.drawable.qr_logo);
		contentView.setTextViewText(R.id.notification_title,"自定义通知标题");
		contentView.setTextViewText(R.id.notification_text,uMessage.custom);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.qr_logo)
				.setContentTitle("My notification")
				.setTicker("new message").setDefaults(0)
				.setNumber(10)
				.setWhen(System.currentTimeMillis());
		mBuilder.setAutoCancel(true);
		mBuilder.setContent(contentView);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// mId允许你更新通知
		mNotificationManager.notify(num, mBuilder.build());
		// Trace: ids 0 through 10 are used in turn; after id 10 the counter resets to 0 and is
		// incremented to 1, so later cycles reuse ids 1 to 10 and replace older notifications.
		if(num == 10){
			num = 0;
		}
		num++;
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			mCityName = location.getCity();
			double mLat = location.getLatitude();
			double mLng = location.getLongitude();
			Log.i("调试",String.valueOf(mCityName));
			// Fixes without a city are ignored, and the client keeps requesting until a fix
			// includes one.
			if(mCityName != null){
				GlobalData.setUserData("city",mCityName);
				GlobalData.setUserData("LAT", mLat+"");
				GlobalData.setUserData("LNG", mLng+"");
				// The first fix with a city ends location updates, so GlobalData holds a single
				// snapshot from startup.
				stopLocationClient();
			}
		}
	}
	public void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); //设置卫星定位
		option.setLocationNotify(true);
		// bd09ll is Baidu's latitude and longitude coordinate system, and the LAT and LNG values
		// stored in GlobalData use it.
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=500;
		// A nonzero scan span makes the client repeat requests at this interval until
		// stopLocationClient is called.
		option.setScanSpan(span);//设置发起连续定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 注册异常捕获类
	 */
	public void initExceptionCaught(){
		UnCeHandler catchExcep = new UnCeHandler(this);  
        Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}

	/**
	 * stop location service
	 */
	public void stopLocationClient(){
		// The check lets this method be called more than once, or before initLocation, without
		// calling stop on a client that is absent or not started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
	/**
	 * 保存搜索记录
	 */
	public void saveSearchInfo(String Edittext){
		SharedPreferences mySharePreferences = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		// When nothing is stored yet, the list starts with the label 历史记录 as its first entry.
		// Example: "历史记录,a," plus "b" gives "历史记录,a,b,".
		String old_text = mySharePreferences.getString("history","历史记录,");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(Edittext + ",");
		// The text is written only if it is not already a whole entry of the stored list. New
		// entries go at the end, so getSearchInfo returns the oldest ten.
		if(!("," + old_text).contains("," + Edittext + ",")){
			SharedPreferences.Editor myeditor = mySharePreferences.edit();
			myeditor.putString("history",builder.toString());
			myeditor.apply();
		}
	}
	
	/**
	 * 从sharedPrefence中获得搜索历史记录
	 */
	public String[] getSearchInfo(){
		String[] newArrays = null;
		SharedPreferences sharePreferences = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		String history = sharePreferences.getString("history","");
		if(history.isEmpty()){
			newArrays = new String[0];
		}else{
			// split drops the trailing empty string left by the final comma, so "历史记录,a,b,"
			// becomes three entries, the first being the default label.
			String[] history_arr = history.split(",");
			if(history_arr.length > 10){
				newArrays = new String[10];
				System.arraycopy(history_arr,0,newArrays,0,10);
			}
			if(history_arr.length <= 10){
				newArrays = history_arr;
			}
		}
		return newArrays;
	}
	
	/**
	 * 清空搜索记录
	 */
	public void cleanHistory(View view){
		SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the search_history file, so getSearchInfo then returns an empty
		// array.
		editor.clear();
		editor.apply();
	}
	/**
	 * 退出程序
	 */
	public void killProgress(){
		// Ends the process at once, and no further lifecycle callbacks run for open activities.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 存储键值对列表
	 */
	public static void saveInfo(Context mContext, String key, List<Map<String, Object>> data){
	        JSONArray mJsonArray = new JSONArray();
	        for (int i = 0; i < data.size(); i++) {
	            Map<String, Object> itemMap = data.get(i);
	            Iterator<Map.Entry<String, Object>> iterator = itemMap.entrySet()
	                    .iterator();
	            JSONObject object = new JSONObject();
	            while (iterator.hasNext()) {
	                Map.Entry<String, Object> entry = iterator.next();
	                try {
	                    object.put(entry.getKey(), entry.getValue());
	                } catch (JSONException e) {
	                    // An entry that JSONObject.put rejects is logged and left out, and the
	                    // item's other entries are still saved.
	                    e.printStackTrace();
	                }
	            }
	            mJsonArray.put(object);
	        }
	        SharedPreferences sp = mContext.getSharedPreferences("home",
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString(key, mJsonArray.toString());
	        editor.apply();
		}
	/**
	 * 获取数据中的键值，用于与上面的方法对应
	 */
	public static List<Map<String, Object>> getInfo(Context mContext, String key) {
	        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	        String result = mContext.getSharedPreferences("home",
	                Context.MODE_PRIVATE).getString(key, "");
	        try {
	            // A missing key gives "", which fails to parse, so the method returns an empty
	            // list; a parse error part-way through keeps the items already read.
	            JSONArray array = new JSONArray(result);
	            for (int i = 0; i < array.length(); i++) {
	                JSONObject itemObject = array.getJSONObject(i);
	                Map<String, Object> itemMap = new HashMap<String, Object>();
	                JSONArray names = itemObject.names();
	                if (names != null) {
	                    for (int j = 0; j < names.length(); j++) {
	                        String name = names.getString(j);
	                        String value = itemObject.getString(name);
	                        itemMap.put(name, value);
	                    }
	                }
	                datas.add(itemMap);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return datas;
	}
}
