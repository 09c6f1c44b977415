package com.belmevik.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.general.PaySuccessActivity;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the older bank card page (UnionOldPayActivity) of a policy and PaySuccessActivity's way back by PayType. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BankCardPayJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * Both callback calls below pass this same URL, so only the page's title tells the unpaid case
     * from the paid one.
     */
    static final String CALLBACK = "http://www.payhost.example:7000/PayMentCallBack/ABCCallBack";

    @Test
    public void aPolicyPaidByCardInTheBanksPageShowsPaySuccess() throws Exception {
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz|Tel=13700000000");
        portal.item("oaluser_GetOrderIDABCPay3", "PayTrxURL=" + portal.server.url() + "bank/pay.html");
        // the extras that FragCustNewInsuTopayDetail puts for the bank card choice
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionOldPayActivity.class)
                .putExtra("ID", "31").putExtra("OrderBody", "浙A12345投保平安保险").putExtra("TotalFee", "2900")
                .putExtra("SelectedSolution", "0").putExtra("OrderType", "1").putExtra("PayMoney", "2900")
                .putExtra("JsMoney", "100").putExtra("BxCompany", "平安保险").putExtra("startTime", "2024-04-01")
                .putExtra("PayType", "CustInsu").putExtra("UserID", "7").putExtra("frozenMoney", "0");
        Activity bank = App.start(intent);
        // request() returns the first logged line for the method, shaped "path METHOD Key=value
        // ...".
        String order = portal.request("oaluser_GetOrderIDABCPay3");
        for (String param : Arrays.asList("ID=31", "UserID=7", "OrderAttach=平安保险", "OrderBody=浙A12345投保平安保险",
                "OrderDetail=保险公司:平安保险", "TotalFee=2900", "PaymentType=6", "SelectedSolution=0", "OrderType=1",
                "PayMoney=2900", "JsMoney=100", "FrozenMoney=0", "LinkType=1")) {
            // Each param must equal a whole space-separated token of the line. PaymentType=6 and
            // LinkType=1 are not among the extras, so the screen adds them itself.
            assertTrue(order + " lacks " + param, Arrays.asList(order.split(" ")).contains(param));
        }
        WebView web = (WebView) bank.findViewById(R.id.act_union_web);
        assertEquals(portal.server.url() + "bank/pay.html", shadowOf(web).getLastLoadedUrl());

        // the bank's page ends at the portal's callback unpaid: the page closes
        shadowOf(web).getWebViewClient().onPageFinished(web, CALLBACK);
        // Given the screen's own WebView, which is not titled "success", the callback takes the
        // order as unpaid: the screen finishes and starts nothing.
        assertTrue(bank.isFinishing());
        assertNull(App.nextIntent(bank));

        // the bank's stand-in set to paid: its page is titled success
        WebView paidPage = new WebView(bank) {
            // Only getTitle is overridden; that is all the callback needs to see a paid page.
            @Override
            public String getTitle() {
                return "success";
            }
        };
        // A second screen from the same intent sends a second order request. request() would still
        // return the first one.
        bank = App.start(intent);
        shadowOf((WebView) bank.findViewById(R.id.act_union_web)).getWebViewClient().onPageFinished(paidPage, CALLBACK);
        // The intent the paid callback produced is started to reach the success screen.
        Activity success = App.start(App.nextIntent(bank));
        assertTrue(success instanceof PaySuccessActivity);
        List<String> rows = App.texts(success);
        // The rows come from the extras and the logged-in user. 平安保险 comes from BxCompany,
        // 2024-04-01 from startTime, and 2900 from the pay amount. 张三 and 13700000000 come from
        // mainScreen's RealName and Tel.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("支付成功", "订单项目", "平安保险", "生效日期", "2024-04-01",
                "支付金额", "2900", "支付时间", "付款姓名", "张三", "联系电话", "13700000000")));
        // the salesman's gift to the customer is offered only after a salesman's payment
        assertEquals(View.GONE, success.findViewById(R.id.act_mine_personal_data_tv_give).getVisibility());
        // PayType CustInsu makes the title's back button lead to the customer's policy list.
        App.click(success.findViewById(R.id.frag_title_libtn));
        assertEquals(ActCustInsuList.class.getName(), App.nextIntent(success).getComponent().getClassName());
    }

    @Test
    public void paySuccessGoesBackByItsPayType() throws Exception {
        // Here the logged-in user has role ywy, unlike the cz customer of the other test.
        App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        // as the pay screens of a pre-insurance hand it on
        Activity success = App.start(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("PayType", "PreInsu"));
        App.click(success.findViewById(R.id.frag_title_libtn));
        Intent back = App.nextIntent(success);
        // PreInsu leads to the pre-insurance list. The default of -1 in getIntExtra shows that
        // countType 0 was really put.
        assertEquals(ActPreInsuList.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("countType", -1));
        // Besides starting the list, the success screen closes itself.
        assertTrue(success.isFinishing());

        // a pay type it does not know goes nowhere
        Activity other = App.start(new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("PayType", "Shop"));
        App.click(other.findViewById(R.id.frag_title_libtn));
        // An unknown PayType such as Shop starts no screen at all.
        assertNull(App.nextIntent(other));
    }
}
