/*
 * Shares a web page link to WeChat with a fixed app-logo thumbnail. WXShare checks the client
 * using the same app id as login and shows a toast when the client is missing. Otherwise
 * wechatShare builds the page message and sends the request.
 */
package com.belmevik.salesman.preinsu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevik.comlib.ToastUtil;
import com.belmevik.userapp.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareTools {
	
	// 分享网址
	public static final String ShareUrl = "portal/AutoInsuranceShare/";
	private static final String WX_API_ID = WXLoginTools.WX_API_ID;
	public static Bitmap mbitmap = null;
	
	public static void WXShare(final Context context, final int TypeFlag,
	                           String url, String title, String description, String imgUrl) {
		IWXAPI mIwxapi = WXAPIFactory.createWXAPI(context, WX_API_ID);
		mIwxapi.registerApp(WX_API_ID);
		if (!IsWXInstall(context, mIwxapi)) {
			ToastUtil.showToast(context, "微信客户端未安装，请确认");
		} else {
			wechatShare(context, mIwxapi, TypeFlag, url, title, description, imgUrl);
		}
	}
	
	public static boolean IsWXInstall(Context context, IWXAPI api) {
		boolean isWXInstall = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (!isWXInstall) {
			return false;
		} else
			return true;
	}
	
	public static void wechatShare(Context context, IWXAPI mIwxapi, int flag, String url,
	                               String title, String description, String imgUrl)
			 {
		WXWebpageObject mWXWebpageObject = new WXWebpageObject();
		mWXWebpageObject.webpageUrl = url;
		WXMediaMessage mWXMediaMessage = new WXMediaMessage(mWXWebpageObject);
		mWXMediaMessage.title = title;
		mWXMediaMessage.description = description;
		// The thumbnail always comes from the bundled qr_logo drawable, whatever imgUrl is passed.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.qr_logo);
		mWXMediaMessage.setThumbImage(bmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is taken from the current time in milliseconds.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mWXMediaMessage;
		// A flag of 0 sends the link to a chat session; any other value, for example 1, posts it
		// to the Timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mIwxapi.sendReq(req);
	}
	
}
