/*
 * Drives the order payment screen under Robolectric: each test logs a customer in, queues the
 * portal's answers for the order, its items, the account balance and the coupons, opens the order
 * details and presses pay to reach ActCustOrderPay. From there it picks a payment way, presses the
 * pay button and checks the request sent to the portal, the toast shown and which screen comes
 * next, which is the order evaluation once paid. PaidPayTask replaces Alipay's PayTask.pay through
 * @Config shadows in one test only, so the other tests get the unreplaced SDK's answer. The last
 * test reaches a points-mall order from the main screen and pays through the PopPlay popup
 * instead.
 */
package com.belmevik.userapp.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.unionpay.UnionActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.ActIntegralMallExchangeOrOrderDetails;
import com.belmevik.userapp.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: paying an order (ActCustOrderPay) by balance, WeChat, Alipay and bank card, and PopPlay's choices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderPayJobTest {
    /**
     * Each test gets its own Portal rule: answers queued on it with item, items or error are what
     * the screens receive, and request and assertSent read back what the screens sent.
     */
    @Rule public Portal portal = new Portal();

    /**
     * UserID 7 comes back in the requests as UserID=7 or AUID=7, and this login's orders tab lists
     * oalapp_OrderListByAuID.
     */
    static final String CUSTOMER = "UserID=7|RealName=张三|Roles=cz";

    /** Alipay's stand-in set to paid, by the tests alone. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /** An order to pay: its details (started with the extras FragCustOrder puts), then 去支付. */
    private Activity orderPay(String appointmentState, String balance) throws Exception {
        // Logs in before queuing the answers meant for the details and pay screens;
        // appointmentState 0 makes a balance payment ask for confirmation first, and balance
        // becomes the account money shown on the pay screen.
        App.mainScreen(portal, CUSTOMER);
        portal.item("oalapp_ProductOrderSingle3", "OrderID=501|State=3|AppointmentState=" + appointmentState
                + "|Money=120|Code=WX501|BUName=好车店|BUID=55|Type=1|CreateTime=2024-05-01 10:00");
        portal.items("oalapp_ProductOrderDetailList3", "PID=1|PName=小保养|Name=机油|Money=120");
        portal.item("oalapp_GetAccountDetails3", "cl_Money=" + balance);
        // Two coupons make the pay screen show 2张可用; none is ever chosen, so CouponsValue stays
        // empty in the payment requests.
        portal.items("oalapp_ListCouponByUser3", "ID=1|Money=10", "ID=2|Money=20");
        Activity details = App.start(new Intent(RuntimeEnvironment.getApplication(), ActCustOrderDetails.class)
                .putExtra("ID", "501").putExtra("Type", "1"));
        // Reaching the pay screen through the details' pay button means it gets whatever extras
        // the details screen puts, not ones made up here.
        App.click(details.findViewById(R.id.act_cust_order_details_tv_play));
        Activity pay = next(details);
        assertTrue(pay instanceof ActCustOrderPay);
        return pay;
    }

    private static void payButton(Activity pay) throws Exception {
        App.click(pay.findViewById(R.id.act_cust_order_pay_topay));
    }

    /** Opens the next screen the app started (the main screen's permission requests passed over), or null. */
    private static Activity next(Activity from) throws Exception {
        // nextIntent yields null when nothing new was started, which callers use to assert that no
        // screen follows.
        Intent intent = App.nextIntent(from);
        return intent == null ? null : App.start(intent);
    }

    @Test
    public void aPaymentNeedsAChoiceThenWeChatAnswersUnpaidOrPaid() throws Exception {
        Activity pay = orderPay("1", "0");
        // Nothing is chosen yet: with a zero balance and no coupon, the whole 120 is still to pay.
        assertTrue(App.texts(pay).toString(), App.texts(pay).containsAll(Arrays.asList("支付订单", "￥120.0", "支付宝", "微信支付",
                "银行卡支付", "2张可用", "还需付120.0元", "优惠券0.0元,余额0.0元")));
        // The coupon query carries the shop's BUID 55 as PUID and the customer's 7 as AUID.
        portal.assertSent("oalapp_ListCouponByUser3", "AUID=7", "PUID=55", "State=0", "Type=1", "SourceType=2");
        assertEquals("UserAccount/API oalapp_GetAccountDetails3 AUID=7", portal.request("oalapp_GetAccountDetails3"));

        // Pressing pay with no way chosen only toasts; the check that no Payment/API request went
        // out shows the choice is tested before any request.
        payButton(pay);
        assertEquals("请选择支付类型!", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.requests().stream().noneMatch(line -> line.startsWith("Payment/API")));

        portal.item("oaluser_GetOrderIDWePay4", "appid=wx01|mch_id=m01|prepay_id=p01|nonce_str=n01");
        App.clickItem(pay, "微信支付");
        payButton(pay);
        // WeChat sends Money 120 as TotalFee=12000, a hundred times PayMoney=120.0, with
        // SelectedSolution=1; JsMoney and FrozenMoney are 0.0 because no balance was used.
        portal.assertSent("oaluser_GetOrderIDWePay4", "ID=501", "UserID=7", "OrderBody=好车店", "TotalFee=12000", "PayMoney=120.0",
                "SelectedSolution=1", "OrderType=2", "JsMoney=0.0", "FrozenMoney=0.0", "CouponsValue=");
        // WeChat's stand-in answers unpaid to WXPayEntryActivity
        Activity answer = next(pay);
        // The unpaid answer finishes WXPayEntryActivity after its 支付失败 toast and starts nothing
        // from the pay screen.
        assertTrue(answer instanceof WXPayEntryActivity);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        assertNull(App.nextIntent(pay));

        // WeChat set to paid: the order goes on to its evaluation
        Activity paid = App.start(new Intent(pay, WXPayEntryActivity.class).putExtra("wxapi_resp_type", 5).putExtra("wxapi_resp_err_code", 0));
        assertTrue(paid.isFinishing());
        Intent evaluate = App.nextIntent(pay);
        assertEquals(ActMyCustOrderEvaluate.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("501", evaluate.getStringExtra("OrderID"));
    }

    @Test
    public void alipayAnswersUnpaidHere() throws Exception {
        Activity pay = orderPay("1", "0");
        portal.item("oaluser_GetOrderIDAliPay4", "OrderInfo=partner2088signed");
        App.clickItem(pay, "支付宝");
        payButton(pay);
        // Alipay's request uses SelectedSolution=0 and names the shop as subject and, followed by
        // 的订单, as body.
        portal.assertSent("oaluser_GetOrderIDAliPay4", "ID=501", "UserID=7", "OrderSubject=好车店", "OrderBody=好车店的订单",
                "SelectedSolution=0", "OrderType=2", "PayMoney=120.0", "JsMoney=0.0", "FrozenMoney=0.0", "CouponsValue=");
        // The toast comes after the click returns, so the test waits for it instead of asserting
        // at once.
        Portal.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.nextIntent(pay));

        // no order info from the portal: nothing goes to Alipay
        portal.error("oaluser_GetOrderIDAliPay4", 3, "订单已关闭");
        payButton(pay);
        assertEquals("获取支付宝支付数据出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayPaidGoesOnToTheEvaluation() throws Exception {
        Activity pay = orderPay("1", "0");
        portal.item("oaluser_GetOrderIDAliPay4", "OrderInfo=partner2088signed");
        App.clickItem(pay, "支付宝");
        payButton(pay);
        Portal.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ActMyCustOrderEvaluate.class.getName(), App.nextIntent(pay).getComponent().getClassName());
    }

    @Test
    public void theBalanceCanPayAllOfIt() throws Exception {
        // AppointmentState 0 with a balance of 200 that covers the 120 order; the balance shows as
        // 200.0 before it is chosen.
        Activity pay = orderPay("0", "200");
        assertTrue(App.texts(pay).contains("200.0"));
        // Choosing the balance spends only what is owed: 200 against 120 takes 120.0 and leaves
        // 0.0 to pay.
        App.click(pay.findViewById(R.id.act_cust_order_pay_balance_rlay));
        assertTrue(App.texts(pay).containsAll(Arrays.asList("还需付0.0元", "优惠券0.0元,余额120.0元")));

        // the shop has not confirmed the service yet: the user is asked first
        payButton(pay);
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("维修厂还没有确认服务，支付会影响后续服务，确认支付吗？"));
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        // Cancelling the confirmation sends no balance payment.
        assertNull(portal.request("oaluser_GetOrderBalancePay4"));

        payButton(pay);
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付"));
        // With the balance covering everything, TotalFee and PayMoney are 0 while FrozenMoney
        // carries the 120.0 taken from the balance, sent with SelectedSolution=3 and LinkType=1.
        portal.assertSent("oaluser_GetOrderBalancePay4", "ID=501", "UserID=7", "OrderBody=好车店的订单", "TotalFee=0", "PayMoney=0.0",
                "SelectedSolution=3", "OrderType=2", "JsMoney=0.0", "FrozenMoney=120.0", "LinkType=1", "CouponsValue=");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent[] next = new Intent[1];
        // The evaluation starts some time after the toast, so the test polls nextIntent and keeps
        // the first non-null intent in a one-element array the lambda can assign.
        Portal.await(() -> (next[0] = App.nextIntent(pay)) != null);
        assertEquals(ActMyCustOrderEvaluate.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void theChosenBalanceStillCountsOnARecreatedScreen() throws Exception {
        // A 50 balance against 120 leaves 70.0 to pay; the test checks that this split survives
        // the screen being rebuilt.
        Activity pay = orderPay("1", "50");
        App.click(pay.findViewById(R.id.act_cust_order_pay_balance_rlay));
        // the screen recreated (turned, say): its state saved and a new one built with it
        Bundle saved = new Bundle();
        // Saving state from the live screen and passing the bundle to setup runs the new activity
        // through the create, restore and resume steps a rotation would.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(pay, saved);
        Activity again = Robolectric.buildActivity(ActCustOrderPay.class, pay.getIntent()).setup(saved).get();
        // Lets the rebuilt screen's own portal requests finish before its texts are read.
        Portal.settle();
        assertTrue(App.texts(again).toString(), App.texts(again).containsAll(Arrays.asList("还需付70.0元", "优惠券0.0元,余额50.0元")));
    }

    @Test
    public void aSmallBalanceCannotBeChosen() throws Exception {
        // A balance of 0.005 is too small to use: tapping the balance row leaves all 120.0 to pay
        // and 0.0 taken.
        Activity pay = orderPay("1", "0.005");
        App.click(pay.findViewById(R.id.act_cust_order_pay_balance_rlay));
        assertTrue(App.texts(pay).containsAll(Arrays.asList("还需付120.0元", "优惠券0.0元,余额0.0元")));
    }

    @Test
    public void theBankCardPaysInUnionPaysWebView() throws Exception {
        Activity pay = orderPay("1", "0");
        // The bank answer points at a page on the test server so the WebView's loaded URL can be
        // compared with it.
        portal.item("oaluser_GetOrderIDABCPay4", "PayTrxURL=" + portal.server.url() + "bank/pay.html");
        App.clickItem(pay, "银行卡支付");
        payButton(pay);
        assertTrue(pay.isFinishing());
        Activity union = next(pay);
        assertTrue(union instanceof UnionActivity);
        // The bank request sends TotalFee as 120.0, the same decimal as PayMoney, with
        // PaymentType=6.
        portal.assertSent("oaluser_GetOrderIDABCPay4", "ID=501", "UserID=7", "OrderAttach=好车店", "OrderBody=好车店的订单",
                "TotalFee=120.0", "PaymentType=6", "SelectedSolution=1", "OrderType=2", "PayMoney=120.0", "FrozenMoney=0.0", "CouponsValue=");
        WebView web = (WebView) union.findViewById(R.id.act_union_web);
        assertEquals(portal.server.url() + "bank/pay.html", shadowOf(web).getLastLoadedUrl());

        // the bank's page ends at the portal's callback: not paid closes the screen ...
        String callback = "http://www.payhost.example:7000/PayMentCallBack/ABCCallBack";
        // Finishing the callback with the WebView as loaded, which does not report a success
        // title, closes UnionActivity and starts nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, callback);
        assertTrue(union.isFinishing());
        assertNull(App.nextIntent(union));
        // ... and a page titled success (the bank's stand-in set to paid) opens the evaluation
        WebView paidPage = new WebView(union) {
            @Override
            public String getTitle() {
                return "success";
            }
        };
        shadowOf(web).getWebViewClient().onPageFinished(paidPage, callback);
        Intent evaluate = App.nextIntent(union);
        assertEquals(ActMyCustOrderEvaluate.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("501", evaluate.getStringExtra("OrderID"));
    }

    @Test
    public void popPlayOffersThreeWaysToPayAPointsOrder() throws Exception {
        // The points order is listed on the orders tab under 积分商城, with its details and goods
        // queued for the screen it opens.
        portal.items("oalapp_OrderListByAuID", "ID=9|OutOrderID=701|Source=3|Type=3|BuName=积分商城|Money=12.50|State=1|Code=JF701");
        portal.item("oalapp_JFOrderSingle3", "ID=701|State=1|ChangeType=3|Price_Total=12.50|AddrID=3|AddrUserName=张三");
        portal.items("oalapp_JFOrderGoodsList3", "JFGoodsID=1|JFGoodsTitle=洗车券|JFGoodsJF=500");
        Activity main = App.mainScreen(portal, CUSTOMER);
        App.click((View) App.withText(main.getWindow().getDecorView(), "订单").getParent());
        App.clickItem(main, "积分商城");
        Activity order = next(main);
        assertTrue(order instanceof ActIntegralMallExchangeOrOrderDetails);
        assertTrue(App.texts(order).contains("洗车券"));

        // The details' pay button opens PopPlay as the top window rather than a new activity.
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        View popup = App.topWindow();
        assertTrue(App.texts(popup).toString(), App.texts(popup).containsAll(Arrays.asList("支付宝", "拥有支付宝账号用户", "微信支付", "银行卡支付")));
        App.clickItem(popup, "银行卡支付");
        App.click(popup.findViewById(R.id.pop_order_play_list_btn_bottom));
        // Bank card from the popup goes to UnionOldPayActivity, not UnionActivity, with extras
        // built from the order: OrderBody is the goods title plus 的积分商品 and TotalFee keeps the
        // portal's 12.50 text.
        Intent bank = App.nextIntent(order);
        assertEquals(com.belmevik.unionpay.UnionOldPayActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals(Arrays.asList("701", "洗车券的积分商品", "12.50", "3"), Arrays.asList(bank.getStringExtra("ID"),
                bank.getStringExtra("OrderBody"), bank.getStringExtra("TotalFee"), bank.getStringExtra("OrderType")));

        // the popup's first choice stands until another is tapped
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=partner2088signed");
        // Restarting the details from the same intent gives a fresh popup; pressing its bottom
        // button without a tap pays by Alipay with SelectedSolution=3 and OrderType=3.
        order = App.start(order.getIntent());
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        App.click(App.topWindow().findViewById(R.id.pop_order_play_list_btn_bottom));
        portal.assertSent("oaluser_GetOrderIDAliPay3", "ID=701", "OrderSubject=洗车券", "OrderType=3", "PayMoney=12.50", "SelectedSolution=3");
        Portal.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
