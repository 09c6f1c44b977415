/*
 * Runs a client-side WeChat Pay flow that calls the unified-order API directly. Pay registers the
 * SDK, builds and signs the order pairs, records them in WXStateCheck and posts them with
 * HttpTradeAsync. On the reply, that task notifies the caller's listener at most once and, on
 * success, payRun builds and signs a PayReq from the parsed fields and hands it to the WeChat app.
 * The context, listener and API object are shared statics, so a new Pay call replaces those of any
 * request still pending.
 */
package com.belmevik.userapp.wxapi;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.interf.SimpleStateListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXPay {

	
	private static Context sContext= null;
	private static SimpleStateListener sResListener = null;
	//微信接口实例，用于发起支付请求
	private static IWXAPI sApi = null;

    public static void Pay(Context context, String body,String money,SimpleStateListener resListener) {
		// The application context is stored so the static field does not hold the calling
		// component.
		sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WXContacts.app_id, false);
		sApi.registerApp(WXContacts.app_id);
        sContext = context.getApplicationContext();
		sResListener = resListener;
        List<Pair<String, String>> postMap = new ArrayList<>();
        // Pairs are added in ascending key order and passed for signing in that order.
        postMap.add(new Pair<>("appid", WXContacts.app_id));
        postMap.add(new Pair<>("body", body));
        postMap.add(new Pair<>("mch_id", WXContacts.mch_id));
        postMap.add(new Pair<>("nonce_str", IpUtil.getRandomString(32)));
        postMap.add(new Pair<>("notify_url", WXContacts.notify_url));
		String tradeNo = IpUtil.getTimeNum(3);
        postMap.add(new Pair<>("out_trade_no", tradeNo));
        postMap.add(new Pair<>("spbill_create_ip", IpUtil.getLocalIP(sContext)));
		Double fMoney = Double.valueOf(money);
		// "12.5" becomes "1250" fen, and rounding keeps products that are not exact in binary at
		// the intended whole number.
		String StrMoney = ""+Math.round(fMoney * 100);
        postMap.add(new Pair<>("total_fee", StrMoney));  //fenyin
        postMap.add(new Pair<>("trade_type", WXContacts.trade_type));
        // The signature is computed over the list before the sign pair itself is appended.
        postMap.add(new Pair<>("sign", IpUtil.getSignStr(postMap, WXContacts.key)));

		// Stores the unconverted money string and the generated trade number for a later AddLog
		// call.
		WXStateCheck.getInstance().setPayData(body,"no detail","no attach",money,tradeNo);

        HttpTradeAsync tradeAsync = new HttpTradeAsync();
        tradeAsync.setPostMap(postMap);
        try {
            tradeAsync.execute(new URL("https://api.mch.weixin.qq.com/pay/unifiedorder"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

	private static void payRun(Map<String, Object> payMap) {
		try {
			PayReq req = new PayReq();
			req.appId = ComFunc.Obj2Str(payMap.get("appid"));
			req.partnerId = ComFunc.Obj2Str(payMap.get("mch_id"));
			req.prepayId = ComFunc.Obj2Str(payMap.get("prepay_id"));
			req.nonceStr = ComFunc.Obj2Str(payMap.get("nonce_str"));
			req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			req.packageValue = "Sign=WXPay";
			List<Pair<String, String>> signMap = new ArrayList<>();
			signMap.add(new Pair<>("appid", req.appId));
			signMap.add(new Pair<>("noncestr", req.nonceStr));
			signMap.add(new Pair<>("package", req.packageValue));
			signMap.add(new Pair<>("partnerid", req.partnerId));
			signMap.add(new Pair<>("prepayid", req.prepayId));
			signMap.add(new Pair<>("timestamp", req.timeStamp));
			req.sign = IpUtil.getSignStr(signMap, WXContacts.key);
			req.extData = "app data"; // optional
			boolean res = sApi.sendReq(req);
			if (!res) {
				ToastUtil.showToast(sContext, "正常调起支付失败");
			}
		} catch (Exception e) {
			Log.i("PAY_GET", "异常：" + e.getMessage());
			ToastUtil.showToast(sContext, "异常：" + e.getMessage());
		}
	}

    static class HttpTradeAsync extends HttpWeChatPostData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
			// The listener is cleared before it runs, so each request notifies at most once, and a
			// null listener is skipped.
			SimpleStateListener listener = sResListener;
			sResListener = null;
			if (listener != null) {
				listener.run(aBoolean);
			}
            if(aBoolean){
                // An unparsed reply yields an empty map here, and payRun still runs with that map.
                Map<String,Object> resMap = getPostData();
				payRun(resMap);
            }
        }
    }

}
