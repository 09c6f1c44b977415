/*
 * Runs third-party sign-in through ShareSDK for WeChat and QQ and turns the result into an app
 * login. WXLogin or QQLogin records the context and activity and starts authorization, and the
 * platform listener posts the outcome to the shared handler. On success the handler builds a POST
 * to the CarUser/API endpoint, and the nested request class stores the returned UserID, fetches
 * the user's profile, saves login data and opens MainActivity. The static context, activity and
 * click flags are shared by both flows, so a newer login replaces the targets of an earlier one.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.MainActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WXLoginTools {
	
	public static final String WX_API_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * The WeChat flag is cleared by each 1xxx handler case and by WXLogin when the client is
	 * absent; the QQ flag is cleared by each 2xxx case, so a false value marks the attempt as
	 * finished.
	 */
	public static boolean isWXLoginClick = false;
	public static boolean isQQLoginClick = false;
	
	/**
	 * Captured at the start of each login and read later by the request classes' onPostExecute and
	 * the profile callback; they always hold whichever login was started last.
	 */
	static Context mContext;
	static Activity mActivity;
	
	/**
	 * Moves platform listener results onto this handler's thread. Codes 1001, 1002 and 1003 are
	 * WeChat cancel, complete and error, and 2001 to 2003 the same for QQ; each clears its flag,
	 * and only the complete codes, whose obj is the user-info HashMap, go on to the server login.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1001:
					isWXLoginClick = false;
					break;
				case 1002:
					isWXLoginClick = false;
					WeChatOauthLogin((HashMap<String, Object>) msg.obj);
					break;
				case 1003:
					isWXLoginClick = false;
					String throwable = msg.obj.toString();
					break;
				case 2001:
					isQQLoginClick = false;
					break;
				case 2002:
					isQQLoginClick = false;
					QQOauthLogin((HashMap<String, Object>) msg.obj);
					break;
				case 2003:
					isQQLoginClick = false;
					String QQthrowable = msg.obj.toString();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Renders the full stack trace into a string via a PrintWriter over a StringWriter, so the
	 * error message can carry it as msg.obj.
	 */
	private static String getErrorInfo(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		String error = writer.toString();
		return error;
	}
	

	/**
	 * Registers the app id with the WeChat API to check the client and stores the context and
	 * activity for the later callbacks. It then either shows a toast and clears the click flag, or
	 * starts authorization.
	 */
	public static void WXLogin(Context context, Activity activity){
		IWXAPI mIwxapi = WXAPIFactory.createWXAPI(context, WX_API_ID);
		mIwxapi.registerApp(WX_API_ID);
		mContext = context;
		mActivity = activity;
		if (!IsWXInstall(mIwxapi)) {
			ToastUtil.showToast(context,"微信客户端未安装，请确认");
			isWXLoginClick = false;
		} else {
			weChatLogin(context);
		}
	}
			
	/**
	 * True only when the client is installed and also reports that it supports the API.
	 */
	private static boolean IsWXInstall(IWXAPI api) {
		boolean isWXInstall = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (!isWXInstall) {
			return false;
		} else
			return true;
	}

	private static void weChatLogin(Context context) {
		ShareSDK.initSDK(context);
		final Platform weixinPlatfrom = ShareSDK.getPlatform(Wechat.NAME);
		// Drops any cached authorization so that showUser asks the user to authorize again instead
		// of reusing a stored account.
		if (weixinPlatfrom.isValid()) {
			weixinPlatfrom.removeAccount(true);
		}
		// The listener attached right after this call forwards its callbacks to handler with codes
		// 1001 to 1003.
		weixinPlatfrom.showUser(null);// 授权并获取用户信息
		// 设置登陆的回调
		weixinPlatfrom.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				Message msg1 = new Message();
				msg1.what = 1002;
				msg1.obj = hashMap;
				handler.sendMessage(msg1);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Message msg2 = new Message();
				msg2.what = 1003;
				msg2.obj = getErrorInfo(throwable);
				handler.sendMessage(msg2);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Message msg3 = new Message();
				msg3.what = 1001;
				handler.sendMessage(msg3);
				// After a cancel, the platform's stored account is removed so the next attempt
				// starts from scratch.
				weixinPlatfrom.removeAccount();
			}

		});
	}
	
	/**
	 * Maps the WeChat user-info keys onto the server's field names and posts them as action
	 * oaluser_WechatOauthLogin; the reply is handled in GetEventHttpData.onPostExecute.
	 */
	private static void WeChatOauthLogin(HashMap<String, Object> hashMap) {
		try{
			String sex;
			// WeChat sends sex as a code: "1" stays "1", and anything else, for example "2",
			// becomes "0".
			if(ComFunc.Obj2Str(hashMap.get("sex")).equals("1")){
				sex = "1";
			}else{
				sex = "0";
			}
			GetEventHttpData httpData = new GetEventHttpData();
			Map<String, String> postSet = new HashMap<>();
			postSet.put("Openid", ComFunc.Obj2Str(hashMap.get("openid")));
			postSet.put("Nickname", ComFunc.Obj2Str(hashMap.get("nickname")));
			postSet.put("Sex", sex);
			postSet.put("Province", ComFunc.Obj2Str(hashMap.get("province")));
			postSet.put("City", ComFunc.Obj2Str(hashMap.get("city")));
			postSet.put("Country", ComFunc.Obj2Str(hashMap.get("country")));
			postSet.put("Headimgurl", ComFunc.Obj2Str(hashMap.get("headimgurl")));
			postSet.put("Privilege", ComFunc.Obj2Str(hashMap.get("privilege")));
			postSet.put("Unionid", ComFunc.Obj2Str(hashMap.get("unionid")));
			httpData.setPostData("oaluser_WechatOauthLogin", postSet);
			// If the combined URL is malformed, the exception is only printed and no request goes
			// out.
			httpData.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the server reply to the WeChat login post. Only when the request succeeded and
	 * ErrorCode is 0 does it store UserID and fetch the profile. A non-zero ErrorCode shows
	 * ErrorInfo as a toast, and a failed request shows nothing.
	 */
	private static class GetEventHttpData extends GetItemHttpData {

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (aBoolean) {
				if (ErrorCode == 0) {

					Map<String, Object> WXLoginMap = getXmlData();
					Log.i("GetEventHttpData: ", WXLoginMap.toString());
					GlobalData.setUserData("UserID", ComFunc.Obj2Str(WXLoginMap.get("UserID")));
					// The state passed to run is not checked, so after any profile fetch the
					// listener saves login data and opens MainActivity with ACT_TYPE 4.
					HttpGetUsrInfo.getUserInfo(mContext, null, new SimpleStateListener() {
						public void run(boolean state) {
							LoginDataSLUtil.saveLoginData(mContext);
							Bundle bundle = new Bundle();
							bundle.putInt("ACT_TYPE", 4);
							ComActFun.nextActivity(mActivity, MainActivity.class, bundle);
						}
					});
				} else {
					ToastUtil.showToast(mContext, ErrorInfo);
				}
			}
		}
	}
	
	
	/**
	 * Same flow as WXLogin, but for QQ and with no client check: it stores the context and
	 * activity, clears any cached authorization and requests user info, forwarding the results as
	 * codes 2001 to 2003.
	 */
	public static void QQLogin(Context context, Activity activity){
		ShareSDK.initSDK(context);
		mContext = context;
		mActivity = activity;
		final Platform qqPlatfrom = ShareSDK.getPlatform(QQ.NAME);
		if (qqPlatfrom.isValid()) {
			qqPlatfrom.removeAccount(true);
		}
		qqPlatfrom.showUser(null);//授权并获取用户信息
		qqPlatfrom.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				// The openid sent to the server is taken from the platform's stored user id and
				// written into the map under "openid", replacing any value there.
				String OpenId = platform.getDb().getUserId();
				hashMap.put("openid", OpenId);
				Message msg1 = new Message();
				msg1.what = 2002;
				msg1.obj = hashMap;
				handler.sendMessage(msg1);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Message msg1 = new Message();
				msg1.what = 2003;
				msg1.obj = getErrorInfo(throwable);
				handler.sendMessage(msg1);
				Log.i("throwable  ", throwable.toString());
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Message msg1 = new Message();
				msg1.what = 2001;
				handler.sendMessage(msg1);
				qqPlatfrom.removeAccount();
			}
		});
	}
	
	private static void QQOauthLogin(HashMap<String, Object> hashMap) {
		try{
			String sex;
			// QQ reports gender as text: the literal "男" becomes "1" and any other value becomes
			// "0". The result is sent as Gender, not as Sex like in the WeChat post.
			if(ComFunc.Obj2Str(hashMap.get("sex")).equals("男")){
				sex = "1";
			}else{
				sex = "0";
			}
			GetQQEventHttpData httpData = new GetQQEventHttpData();
			Map<String, String> postSet = new HashMap<>();
			postSet.put("Openid", ComFunc.Obj2Str(hashMap.get("openid")));
			postSet.put("Nickname", ComFunc.Obj2Str(hashMap.get("nickname")));
			postSet.put("Gender", sex);
			postSet.put("Figureurl", ComFunc.Obj2Str(hashMap.get("figureurl")));
			httpData.setPostData("oaluser_QQOauthLogin", postSet);
			httpData.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same handling as GetEventHttpData, applied to the reply to the QQ login post.
	 */
	private static class GetQQEventHttpData extends GetItemHttpData {

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (aBoolean) {
				if (ErrorCode == 0) {

					Map<String, Object> QQLoginMap = getXmlData();
					Log.i("GetEventHttpData: ", QQLoginMap.toString());
					GlobalData.setUserData("UserID", ComFunc.Obj2Str(QQLoginMap.get("UserID")));
					HttpGetUsrInfo.getUserInfo(mContext, null, new SimpleStateListener() {
						public void run(boolean state) {
							LoginDataSLUtil.saveLoginData(mContext);
							Bundle bundle = new Bundle();
							bundle.putInt("ACT_TYPE", 4);
							ComActFun.nextActivity(mActivity, MainActivity.class, bundle);
						}
					});
				} else {
					ToastUtil.showToast(mContext, ErrorInfo);
				}
			}
		}
	}
}
