/*
 * Singleton that holds the last payment's details and posts them as a payment log. WXPay.Pay fills
 * the body, detail, attach, price and trade number through setPayData. AddLog later sends them
 * with fixed fields to GlobalData.linkApiUrl() plus Payment/API under the tag
 * oaluser_AddWechatPayLog.
 */
package com.belmevik.userapp.wxapi;

import android.content.Context;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WXStateCheck {
    /**
     *
     * 保存微信支付数据并上报支付日志
     *
     */
    private static WXStateCheck ourInstance = new WXStateCheck();
    /**
     * Public mutable fields that all start as empty strings. setPayData never touches mBxID, so it
     * stays empty unless assigned directly.
     */
    public String mBxID;
    public String mTradeNo;
    public String mPrice;
	public String mBody;
	public String mDetail;
	public String mAttach;

    public static WXStateCheck getInstance() {
        return ourInstance;
    }

    private WXStateCheck() {
        mBxID = "";
        mTradeNo = "";
        mPrice = "";
		mBody = "";
		mDetail = "";
		mAttach = "";
    }

	public void setPayData(String body,String detail,String attach,String price,String trade){
		mPrice = price;
		mBody = body;
		mDetail = detail;
		mAttach = attach;
		mTradeNo = trade;
	}

    /**
     * OrderState is always sent as "success", and TotalFee carries mPrice unchanged, which from
     * WXPay.Pay is the money string before conversion to fen.
     */
    public void AddLog(Context context) {
        Map<String,String> postSet = new HashMap<>();
        postSet.put("BxID",mBxID);
        postSet.put("Appid", WXContacts.app_id);
        postSet.put("MechantID", WXContacts.mch_id);
        postSet.put("OrderBody", mBody);
        postSet.put("OrderDetail", mDetail);
        postSet.put("OrderAttach", mAttach);
        postSet.put("OutTradeNo", mTradeNo);
        postSet.put("FeeType", "CNY");
        postSet.put("TotalFee", mPrice);
        postSet.put("PaymentType", "APP");
        postSet.put("OrderState", "success");
        postSet.put("Remark","Android");
        postSet.put("DeviceIP", IpUtil.getLocalIP(context));

		GetItemHttpData httpPost = new GetItemHttpData();
		httpPost.setPostData("oaluser_AddWechatPayLog",postSet);
		try {
			httpPost.execute(new URL(GlobalData.linkApiUrl()+"Payment/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

    }
}
