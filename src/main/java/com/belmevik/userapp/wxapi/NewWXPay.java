/*
 * Starts a WeChat payment by posting order data to the address from GlobalData.linkApiUrl() plus
 * Payment/API. Each of the three entry points stores the caller's context and finish listener in
 * shared statics. Each then builds a flat string map holding the order, the amount in fen and the
 * device IP, and posts it through HttpGetWXPayInfo. When the reply arrives, HttpGetWXPayInfo runs
 * the listener, then builds, signs and sends a PayReq to the WeChat app from the returned prepay
 * fields. Every call overwrites the statics, so if a second payment starts before the first reply
 * arrives, the first reply uses the second call's context and listener.
 */
package com.belmevik.userapp.wxapi;

import android.content.Context;
import android.support.v4.util.Pair;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWXPay {


    /**
     * Set by every entry point and read by HttpGetWXPayInfo for SDK creation and toasts.
     */
    private static Context sContext= null;
    /**
     * Runs once per reply before success is checked, and also when the URL cannot be built.
     */
    static SimpleFuncListener sHttpFinListener = null;

    /**
     * Recreated and re-registered on every successful reply.
     */
    static IWXAPI sApi;
    /**
     * Hold the last call's description and its amount in fen; each entry point overwrites them.
     */
    static String sPayInfo="";
    static String sPayMoney="";
    /**
     *
     * @param userSolution 使用的方案
     * @param orderType 订单类型
     * @param JsMoney 结算金额
     * @param frozenMoney 锁定金额
     * */
    public static void orderPay(Context context, String orderID, String body, String money,SimpleFuncListener finListener,String userSolution, String orderType, String JsMoney, String  frozenMoney) {
        // The statics are filled first because the static nested HttpGetWXPayInfo reads the
        // context and listener from them when the reply arrives.
        sContext = context;
        sHttpFinListener = finListener;
        HttpGetWXPayInfo getWXPayInfo = new HttpGetWXPayInfo();
        // Every value in the map is a string, and the whole map is posted as one request.
        Map<String, String> postMap = new HashMap<>();
        /**
         * 业务用 订单ID
         */
        postMap.put("ID", orderID);
        /**
         * 业务用，客户ID
         */
		postMap.put("UserID", GlobalData.getUserData("UserID"));
        /**
         * 商户账号 应用ID
         */
        postMap.put("Appid", WXContacts.app_id);
        /**
         * 商家号
         */
        postMap.put("MechantID", WXContacts.mch_id);
        // The same body text fills OrderBody, OrderDetail and OrderAttach.
        sPayInfo = body;
        /**
         * 订单描述 商品描述
         */
        postMap.put("OrderBody", sPayInfo);
        /**
         *商品详情
         *  暂用此值
         */
        postMap.put("OrderDetail", sPayInfo);
        /**
         * 其他数据
         */
        postMap.put("OrderAttach", sPayInfo);

        /**
         * 货币类型 目前固定
         */
        postMap.put("FeeType", "CNY");

        // A money string that is not a number throws NumberFormatException here, before any
        // request starts.
        Double fMoney = Double.valueOf(money);
        fMoney *= 100; //access from Yuan (transform to fenyin)
        // Fen are rounded to the nearest whole number: "12.5" becomes 1250.0 and then "1250", and
        // a product lying a hair off a whole number in binary still lands on that number.
        sPayMoney = "" + Math.round(fMoney);
        /**
         * 订单总金额
         */
        postMap.put("TotalFee", sPayMoney);
        /**
         * 支付类型
         */
        postMap.put("PaymentType", WXContacts.trade_type);
        /**
         * 订单状态(空即可)
         */
        postMap.put("OrderState", "");
        /**
         * 运行终端(空值即可)
         */
        postMap.put("Remark", "");
        /**
         * 设备地址
         */
        postMap.put("DeviceIP", IpUtil.getLocalIP(sContext));
        /**
         * 使用方案
         */
        postMap.put("SelectedSolution",userSolution);
        //支付金额
        postMap.put("PayMoney",money);
        //订单的类型
        postMap.put("OrderType",orderType);
        //结算金额 维修金额
        postMap.put("JsMoney",JsMoney);
        //锁定金额
        postMap.put("FrozenMoney",frozenMoney);
        // setPostData pairs the map with the operation tag oaluser_GetOrderIDWePay3. PayMoney
        // carries the unconverted money string beside TotalFee in fen.
        getWXPayInfo.setPostData("oaluser_GetOrderIDWePay3", postMap);
        try {
            // If the base URL is malformed, nothing is sent, but the listener still runs, as it
            // would after a reply.
            getWXPayInfo.execute(new URL(GlobalData.linkApiUrl()+"Payment/API"));
        } catch (MalformedURLException e) {
            sHttpFinListener.run();
        }
    }

    /**
     * @param orderType 订单类型 维修单//订货单
     * @param JsMoney 结算金额
     * @param frozenMoney 锁定金额
     * @param mSelListID  优惠券ID
     */
    public static void orderPay4(Context context, String orderID, String body, String money, SimpleFuncListener finListener, String userSolution, String orderType, String JsMoney, String frozenMoney, ArrayList<String> mSelListID) {
        // Builds the same request as orderPay plus a CouponsValue field, and tags it
        // oaluser_GetOrderIDWePay4.
        sContext = context;
        sHttpFinListener = finListener;
        HttpGetWXPayInfo getWXPayInfo = new HttpGetWXPayInfo();
        Map<String, String> postMap = new HashMap<>();
        /**
         * 业务用 订单ID
         */
        postMap.put("ID", orderID);
        /**
         * 业务用，客户ID
         */
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        /**
         * 商户账号 应用ID
         */
        postMap.put("Appid", WXContacts.app_id);
        /**
         * 商家号
         */
        postMap.put("MechantID", WXContacts.mch_id);
        sPayInfo = body;
        /**
         * 订单描述 商品描述
         */
        postMap.put("OrderBody", sPayInfo);
        /**
         * 商品详情
         * 暂用此值
         */
        postMap.put("OrderDetail", sPayInfo);
        /**
         * 其他数据
         */
        postMap.put("OrderAttach", sPayInfo);

        /**
         * 货币类型 目前固定
         */
        postMap.put("FeeType", "CNY");

        Double fMoney = Double.valueOf(money);
        fMoney *= 100; //access from Yuan (transform to fenyin)
        sPayMoney = "" + Math.round(fMoney);
        /**
         * 订单总金额
         */
        postMap.put("TotalFee", sPayMoney);
        /**
         * 支付类型
         */
        postMap.put("PaymentType", WXContacts.trade_type);
        /**
         * 订单状态(空即可)
         */
        postMap.put("OrderState", "");
        /**
         * 运行终端(空值即可)
         */
        postMap.put("Remark", "");
        /**
         * 设备地址
         */
        postMap.put("DeviceIP", IpUtil.getLocalIP(sContext));
        /**
         * 使用方案
         */
        postMap.put("SelectedSolution",userSolution);
        //支付金额
        postMap.put("PayMoney",money);
        //订单的类型
        postMap.put("OrderType",orderType);
        //结算金额 维修金额
        postMap.put("JsMoney",JsMoney);
        //锁定金额
        postMap.put("FrozenMoney",frozenMoney);
        // 优惠券ID
        StringBuilder  builder = new StringBuilder();
        // Joins coupon ids with commas and no trailing comma: ["7","9","12"] gives "7,9,12", a
        // single id gives just that id, and an empty list gives an empty string.
        for (int i = 0; i < mSelListID.size(); i++) {
            if (i!=mSelListID.size()-1){
                builder.append(mSelListID.get(i)).append(",");
            }else builder.append(mSelListID.get(i));
        }
        postMap.put("CouponsValue", builder.toString());
        getWXPayInfo.setPostData("oaluser_GetOrderIDWePay4", postMap);
        try {
             getWXPayInfo.execute(new URL(GlobalData.linkApiUrl()+"Payment/API"));
        } catch (MalformedURLException e) {
            sHttpFinListener.run();
        }
    }

    /***
     * @param bxId     维修id/订单
     * @param body     订单描述
     * @param money    支付金额
     */
    public static void Pay (Context context, String bxId, String body, String money,SimpleFuncListener finListener ,String userSolution, String JsMoney, String  frozenMoney){
        // Builds the same request as orderPay, with OrderType fixed at "1" and the same WePay3
        // operation tag.
        sContext = context;
        sHttpFinListener = finListener;
        HttpGetWXPayInfo getWXPayInfo = new HttpGetWXPayInfo();
        Map<String, String> postMap = new HashMap<>();
        /**
         * 业务用 订单ID
         */
        postMap.put("ID", bxId);
        /**
         * 业务用，客户ID
         */
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        /**
         * 商户账号 应用ID
         */
        postMap.put("Appid", WXContacts.app_id);
        /**
         * 商家号
         */
        postMap.put("MechantID", WXContacts.mch_id);
        sPayInfo = body;
        /**
         * 订单描述 商品描述
         */
        postMap.put("OrderBody", sPayInfo);
        /**
         * 商品详情
         * 暂用此值
         */
        postMap.put("OrderDetail", sPayInfo);
        /**
         * 其他数据
         */
        postMap.put("OrderAttach", sPayInfo);

        /**
         * 货币类型 目前固定
         */
        postMap.put("FeeType", "CNY");

        Double fMoney = Double.valueOf(money);
        fMoney *= 100; //access from Yuan (transform to fenyin)
        sPayMoney = "" + Math.round(fMoney);
        /**
         * 订单总金额
         */
        postMap.put("TotalFee", sPayMoney);
        /**
         * 支付类型
         */
        postMap.put("PaymentType", WXContacts.trade_type);
        /**
         * 订单状态(空即可)
         */
        postMap.put("OrderState", "");
        /**
         * 运行终端(空值即可)
         */
        postMap.put("Remark", "");
        /**
         * 设备地址
         */
        postMap.put("DeviceIP", IpUtil.getLocalIP(sContext));
        /**
         * 使用方案
         */
        postMap.put("SelectedSolution",userSolution);
        //支付金额
        postMap.put("PayMoney",money);
        //订单的类型
        postMap.put("OrderType","1");
        //结算金额 维修金额
        postMap.put("JsMoney",JsMoney);
        //锁定金额
        postMap.put("FrozenMoney",frozenMoney);
        getWXPayInfo.setPostData("oaluser_GetOrderIDWePay3", postMap);
        try {
            getWXPayInfo.execute(new URL(GlobalData.linkApiUrl()+"Payment/API"));
        } catch (MalformedURLException e) {
            sHttpFinListener.run();
        }
    }
    

	/**
	 * Handles the server reply for all three entry points. It runs the stored listener first. Only
	 * when the background step returned true and ErrorCode is 0 does it turn the returned fields
	 * into a signed PayReq; otherwise it shows an error toast.
	 */
	static class HttpGetWXPayInfo extends GetItemHttpData {

		@Override
		protected void onPostExecute(Boolean aBoolean) {
            sHttpFinListener.run();
			if(aBoolean && ErrorCode == 0){
				// Reads the keys appid, mch_id, prepay_id and nonce_str from the reply; a missing
				// key passes null to Obj2Str.
				Map<String,Object> resMap = getXmlData();
				sApi = WXAPIFactory.createWXAPI(sContext, WXContacts.app_id, false);
				sApi.registerApp(WXContacts.app_id);

				try{
					PayReq req = new PayReq();
					req.appId = ComFunc.Obj2Str(resMap.get("appid"));
					req.partnerId = ComFunc.Obj2Str(resMap.get("mch_id"));
					req.prepayId = ComFunc.Obj2Str(resMap.get("prepay_id"));
					req.nonceStr = ComFunc.Obj2Str(resMap.get("nonce_str"));
					// Integer division drops the milliseconds to give Unix seconds, so 123456789
					// ms becomes "123456".
					req.timeStamp = String.valueOf(System.currentTimeMillis()/1000);
					req.packageValue = "Sign=WXPay";
					// The six signed fields are listed in ascending key order and take their
					// values from req itself, so the values that are signed are the ones that are
					// sent.
					List<Pair<String, String>> signMap = new ArrayList<>();
					signMap.add(new Pair<>("appid", req.appId));
					signMap.add(new Pair<>("noncestr", req.nonceStr));
					signMap.add(new Pair<>("package", req.packageValue));
					signMap.add(new Pair<>("partnerid", req.partnerId));
					signMap.add(new Pair<>("prepayid", req.prepayId));
					signMap.add(new Pair<>("timestamp", req.timeStamp));
					req.sign = IpUtil.getSignStr(signMap, WXContacts.key);
					req.extData			= "app data"; // optional
					// If sendReq returns false, only a toast is shown, and the listener does not
					// run again.
					boolean res = sApi.sendReq(req);
					if(!res){
						ToastUtil.showToast(sContext, "正常调起支付失败");
					}
				}catch(Exception e){
					ToastUtil.showToast(sContext, "异常："+e.getMessage());
				}
			}else{
				ToastUtil.showToast(sContext, "获取微信支付数据出错");
			}
		}
	}
}
