/*
 * Static, mutable WeChat Pay settings shared by the payment classes: app_id for SDK registration
 * and request fields, mch_id, trade_type, notify_url for the unified order, and key, which is
 * passed to IpUtil.getSignStr for every signature.
 */
package com.belmevik.userapp.wxapi;

public class WXContacts {
    /**
     *应用ID
     */
    public static String app_id = "YOUR_WECHAT_APP_ID";            // 微信支付id
    /**
     *商家号
     */
    public static String mch_id = "YOUR_WECHAT_MCH_ID";                    // 商家 id
    /**
     *交易类型 app
     */
    public static String trade_type = "APP";                        // 交易类型

    public static String notify_url = "http://www.weixin.qq.com/wxpay/pay.php";    // 通知连接

    public static String key = "YOUR_WECHAT_PAY_KEY";                // 商家密码
}
