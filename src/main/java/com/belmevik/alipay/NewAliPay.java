/*
 * Runs an Alipay payment in two steps. The caller's order details go to the server, which returns
 * a signed order string. That string is then passed to PayTask on a new thread. Each of the three
 * public entry points builds the same form through makePostMap and differs only in order type,
 * server method, coupon list or loading flag. The caller's Handler receives the raw result string
 * and should parse it with PayResult.
 */
package com.belmevik.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付：先向服务器取签好名的订单信息，再交给支付宝SDK，结果以 what = SDK_PAY_FLAG、
 * obj = 结果字符串 发给调用者的 Handler（由 PayResult 解析）。
 */
public class NewAliPay {
    /**
     * Same value as the callers' ALI_SDK_PAY_FLAG.
     */
    public static final int SDK_PAY_FLAG = 1;

    /***
     * 保险单支付（订单类型 1）
     * @param bxId     保险单ID
     * @param subject  订单标题
     * @param body     订单描述
     * @param money    支付金额
     * @param userSolution 使用的方案
     * @param JsMoney  结算金额
     * @param frozenMoney 锁定金额
     */
    public static void Pay(Activity activity, Handler handler, String bxId, String subject, String body, String money,
                           String userSolution, String JsMoney, String frozenMoney) {
        // Pay takes money before userSolution, but makePostMap takes the type before money, so the
        // order type is fixed to "1" here.
        Map<String, String> postMap = makePostMap(bxId, subject, body, userSolution, "1", money, JsMoney, frozenMoney);
        // The SDK loading box is always shown for this kind of payment.
        getOrderInfo(activity, handler, "oaluser_GetOrderIDAliPay3", postMap, true);
    }

    /**
     * 订单支付
     * @param orderType 订单类型
     * @param isShowPayLoading 支付宝SDK是否显示加载框
     */
    public static void orderPay(Activity activity, Handler handler, String orderID, String subject, String body,
                                String userSolution, String orderType, String money, String JsMoney, String frozenMoney,
                                boolean isShowPayLoading) {
        Map<String, String> postMap = makePostMap(orderID, subject, body, userSolution, orderType, money, JsMoney, frozenMoney);
        // Uses the same server method as Pay; only the caller's order type and loading flag
        // differ.
        getOrderInfo(activity, handler, "oaluser_GetOrderIDAliPay3", postMap, isShowPayLoading);
    }

    /**
     * 订单支付（带优惠券）
     * @param mSelListID 优惠券ID，以逗号连接后上传
     */
    public static void orderPay4(Activity activity, Handler handler, String orderID, String subject, String body,
                                 String userSolution, String orderType, String money, String JsMoney, String frozenMoney,
                                 boolean isShowPayLoading, ArrayList<String> mSelListID) {
        Map<String, String> postMap = makePostMap(orderID, subject, body, userSolution, orderType, money, JsMoney, frozenMoney);
        // Coupon ids are sent as one comma-joined string, for example ["12", "15"] becomes
        // "12,15"; an empty list sends "".
        postMap.put("CouponsValue", TextUtils.join(",", mSelListID));
        // Only this entry point uses the method that reads CouponsValue.
        getOrderInfo(activity, handler, "oaluser_GetOrderIDAliPay4", postMap, isShowPayLoading);
    }

    private static Map<String, String> makePostMap(String ID, String subject, String body, String userSolution,
                                                   String orderType, String money, String JsMoney, String frozenMoney) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("ID", ID);                              //业务用 订单ID
        // The user id comes from the global user data, not from the caller.
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        postMap.put("OrderSubject", subject);               //订单标题
        postMap.put("OrderBody", body);                     //订单描述
        postMap.put("SelectedSolution", userSolution);      //使用方案
        postMap.put("OrderType", orderType);                //订单的类型
        postMap.put("PayMoney", money);                     //支付金额（元）
        postMap.put("JsMoney", JsMoney);                    //结算金额
        postMap.put("FrozenMoney", frozenMoney);            //锁定金额
        return postMap;
    }

    /**
     * The answer's OrderInfo is the signed order string. The SDK call blocks, so it runs on a
     * worker thread and only the result goes back through the handler.
     */
    private static void getOrderInfo(final Activity activity, final Handler handler, String method,
                                     Map<String, String> postMap, final boolean isShowPayLoading) {
        new HttpGeneralItemRequest(method, "Payment/API", postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                // A missing OrderInfo becomes "", so it ends in the same error toast as an empty
                // one.
                final String orderInfo = ComFunc.Obj2Str(resultMap.get("OrderInfo"));
                if (orderInfo.isEmpty()) {
                    ToastUtil.showToast(activity, "获取支付宝支付数据出错");
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // isShowPayLoading decides whether the SDK shows its own loading box while
                        // it works.
                        String result = new PayTask(activity).pay(orderInfo, isShowPayLoading);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // The message is handled on the Handler's own thread, usually the main
                        // thread, which is where the caller can update the UI.
                        handler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failed request shows the same toast as an empty order string, and the Handler
                // gets no message.
                ToastUtil.showToast(activity, "获取支付宝支付数据出错");
            }
        });
    }
}
