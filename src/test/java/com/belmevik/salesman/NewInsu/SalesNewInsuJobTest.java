/*
 * Robolectric tests that drive the salesman's policy screen ActSalesNewInsu through scripted
 * server answers. The Portal rule holds canned answers keyed by API name and logs every request
 * line, and App helpers start activities, read visible texts and click views. Each test scripts
 * answers first, opens the main screen as a salesman so a session exists, then starts the screen
 * with BxID 81 and a state. It then checks both what appears and the exact request lines. The
 * tests cover paying on behalf through WeChat, the car and policy lists reached after paying,
 * changing the commercial insurance after a confirm dialog, and changing one item of a policy that
 * is to be submitted.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belmevik.general.PaySuccessActivity;
import com.belmevik.salesman.ActSalesGive;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.belmevik.testing.Portal.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J10: the salesman's policy screen ActSalesNewInsu (detail, commercial items, paying on behalf, then
 * the customer's cars and their policies). Opened as FragSalesCustAutoInsu opens a customer's policy:
 * BxID, countType "1" and the policy's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h8000dp")
public class SalesNewInsuJobTest {
    /**
     * A new rule is built for each test, so scripted answers and the request log never carry over
     * between tests.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Pipe-separated field=value record for the policy detail; policy() appends State so one
     * record serves every state. YHMoneyA 2800 is the price asserted on the pay screen and, ×100,
     * as TotalFee 280000 in the WeChat order.
     */
    private static final String POLICY = "BXComName=平安保险|LPN=浙A12345|VIN=LSV1|Model=朗逸|UserName=赵六"
            + "|AUTel=13911112222|StartTime=2024-04-01|SYXPrice=1800|SYXPriceA=1800|TotalPriceA=3200|YHMoneyA=2800"
            + "|SSMoneyA=2900|AInfo=100万|PSContact=赵六|PSTel=13911112222|PSAddr=杭州西湖路1号|Remark=老客户";

    /**
     * JUnit makes a new instance per test, so this only spares a second login when one test opens
     * the screen twice.
     */
    private Activity home;

    /**
     * Scripts the detail answer before starting the screen, because the screen asks for it as it
     * opens; a later call scripts the new state for the next screen.
     */
    private Activity policy(int state) throws Exception {
        portal.item("oalapp_GetBxDetail", POLICY + "|State=" + state);
        if (home == null) home = App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        // BxID and countType go in as strings but state as an int, so the screen must read them
        // with matching getters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSalesNewInsu.class)
                .putExtra("BxID", "81").putExtra("countType", "1").putExtra("state", state);
        return App.start(intent);
    }

    @Test
    public void waitingPolicyIsPaidOnBehalfAndReportedPaid() throws Exception {
        // Scripted before the pay button is pressed, since that press is what asks for the WeChat
        // order.
        portal.item("oaluser_GetOrderIDWePay3", "appid=wx1|mch_id=m1|prepay_id=p1|nonce_str=n1");
        Activity insu = policy(1);
        List<String> texts = App.texts(insu);
        // Passing texts.toString() as the message prints every visible text on failure;
        // "商业险(三者险100万)" is built from AInfo.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("保险详情", "代支付", "赵六", "浙A12345", "朗逸", "平安保险",
                "商业险(三者险100万)", "1800", "2800", "2900", "杭州西湖路1号", "老客户")));
        // A request line is the API path, the name and the parameters separated by spaces, so this
        // checks that only BxID was sent.
        assertEquals("CenterInsurance/API oalapp_GetBxDetail BxID=81", portal.request("oalapp_GetBxDetail"));

        App.clickText(insu, "代支付");
        assertTrue(App.texts(insu).containsAll(Arrays.asList("保险支付", "平安保险", "三者险100万", "2800元", "微信支付")));
        App.clickItem(insu, "微信支付");
        App.click(insu.findViewById(R.id.frag_sales_new_insu_pay_btn_bottom));
        String order = portal.request("oaluser_GetOrderIDWePay3");
        // TotalFee is in fen: YHMoneyA 2800 yuan × 100 = 280000.
        assertTrue(order, has(order, "ID=81", "TotalFee=280000", "SelectedSolution=0"));
        // the WeChat stand-in answers unpaid; the test then sets its answer to paid
        Intent answer = App.nextIntent(insu);
        // The pay screen hands off to the WeChat entry activity instead of finishing the payment
        // itself.
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        App.start(answer);
        // Started with no error code in its extras, the entry activity reports failure.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The same intent with error code 0 counts as paid, which leads on to the success screen.
        App.start(new Intent(answer).putExtra("wxapi_resp_err_code", 0));
        // The success screen is launched from the pay screen, so its intent is read from insu.
        Activity success = App.start(App.nextIntent(insu));
        assertTrue(success instanceof PaySuccessActivity);
        assertTrue(App.texts(success).containsAll(Arrays.asList("支付成功", "平安保险", "2024-04-01", "2800")));
        // a salesman's payment offers a gift to the customer
        View give = success.findViewById(R.id.act_mine_personal_data_tv_give);
        assertEquals(View.VISIBLE, give.getVisibility());
        App.click(give);
        Intent gift = App.nextIntent(success);
        assertEquals(ActSalesGive.class.getName(), gift.getComponent().getClassName());
        // countType 1 from the opening intent reaches the give screen.
        assertEquals(1, gift.getIntExtra("countType", 0));
    }

    @Test
    public void afterPayingTheCustomersCarsListTheirPolicies() throws Exception {
        // Two cars for the customer; a car row shows LPN, ModelInfo or both as asserted below.
        portal.items("oalapp_ListAutoByAU3", "LPN=浙A12345|VIN=LSV1|Brand=大众|ModelInfo=朗逸 1.6L",
                "LPN=浙B54321|VIN=LSV2|Brand=丰田|ModelInfo=卡罗拉");
        // Three policies for one plate, with states 2, 4 and 7.
        portal.items("oalapp_GetUserBxList", "ID=81|BXState=2|BXComName=平安保险|LPN=浙A12345",
                "ID=82|BXState=4|BXComName=人保财险|LPN=浙A12345", "ID=83|BXState=7|BXComName=太平洋保险|LPN=浙A12345");
        // The detail answer for the row tapped later, which is the state 7 row.
        portal.item("oalapp_GetBxDetail", POLICY + "|State=7");
        App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        // as PaySuccessActivity returns from a salesman's payment
        Intent back = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class).putExtra("PayType", "SalesInsu");
        Activity success = App.start(back);
        // The title's left button on a success screen with PayType SalesInsu opens ActSalesNewInsu
        // on the car list, not the previous screen.
        App.click(success.findViewById(R.id.frag_title_libtn));
        Activity cars = App.start(App.nextIntent(success));
        assertTrue(cars instanceof ActSalesNewInsu);
        assertTrue(App.texts(cars).toString(), App.texts(cars).containsAll(Arrays.asList("购买保险", "浙A12345", "朗逸 1.6L", "浙B54321")));

        App.clickItem(cars, "浙A12345");
        String list = portal.request("oalapp_GetUserBxList");
        // The policy list is requested with both the plate and the VIN of the tapped car.
        assertTrue(list, has(list, "LPN=浙A12345", "VIN=LSV1"));
        // the deleted policy (state 4) is left out
        List<String> texts = App.texts(cars);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("保险列表", "已支付", "已核价")));
        // Three rows were scripted, but the state 4 row is dropped, so the plate line appears
        // twice.
        assertEquals(2, java.util.Collections.frequency(texts, "车牌：浙A12345"));
        // a row answers a tap on its body
        View row = App.withText(cars.getWindow().getDecorView(), "已核价");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The ancestor found by the loop above holds the listener; the text view itself does not.
        App.click(row);
        assertTrue(App.texts(cars).containsAll(Arrays.asList("保险详情", "赵六", "商业险(三者险100万)")));
        // BxID 83 is the ID of the tapped 已核价 row, so the detail follows the row and not the
        // screen's BxID.
        assertEquals("CenterInsurance/API oalapp_GetBxDetail BxID=83", portal.request("oalapp_GetBxDetail"));
        // back: the policies, then the cars
        cars.onBackPressed();
        // Lets the pending back-stack change run before the texts are read.
        Portal.settle();
        assertTrue(App.texts(cars).contains("保险列表"));
        cars.onBackPressed();
        Portal.settle();
        assertTrue(App.texts(cars).contains("购买保险"));
    }

    @Test
    public void changingTheCommercialInsuranceAsksFirstAndOnlyAWaitingPolicyIsPaid() throws Exception {
        // Items TypeID 1 and 15 are shown as 车辆损失险 and 涉水险 once the item list is opened.
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500", "TypeID=15|Valid=1|Price=100");
        Activity insu = policy(1);
        // The detail button does nothing until the confirm dialog below is accepted.
        App.click(insu.findViewById(R.id.frag_sales_new_insu_detail_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(confirm.getWindow().getDecorView()).contains("确定执行该操作吗？"));
        App.click(confirm.findViewById(R.id.dialog_text_select_btn_right));
        String change = portal.request("oalapp_ChangeBxState");
        // Accepting moves policy 81 to state 8 under the logged-in user 5.
        assertTrue(change, has(change, "BxID=81", "State=8", "UserID=5"));
        // After the state change the screen switches to the policy list.
        assertTrue(App.texts(insu).contains("保险列表"));

        insu = policy(2);
        // A paid policy (state 2) has no pay-on-behalf action.
        assertFalse(App.texts(insu).contains("代支付"));
        App.clickItem(insu, "商业险");
        // Opening 商业险 fetches the items for the same BxID 81.
        assertEquals("CenterInsurance/API oalapp_GetSYXDetail BxID=81", portal.request("oalapp_GetSYXDetail"));
        assertTrue(App.texts(insu).containsAll(Arrays.asList("车辆损失险", "涉水险")));
    }

    @Test
    public void tickingAnItemOfAPolicyToSubmitSendsOnlyThatItem() throws Exception {
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500", "TypeID=15|Valid=1|Price=100");
        // The list answer holds policy 81 in state 8, shown as 待提交.
        portal.items("oalapp_GetUserBxList", "ID=81|BXState=8|BXComName=平安保险|LPN=浙A12345");
        Activity insu = policy(1);
        App.click(insu.findViewById(R.id.frag_sales_new_insu_detail_btn));
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_select_btn_right));
        // the policy, now to be submitted (state 8), opens with its items open to change
        View row = App.withText(insu.getWindow().getDecorView(), "待提交");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // A policy to be submitted opens with its items open to change.
        App.click(row);
        App.clickItem(insu, "商业险");
        App.clickText(insu, "自燃损失险");
        // Ticking 自燃损失险 sends TypeID 12 with Valid 1 for policy 81.
        portal.assertSent("oalapp_ModifySYXItem", "BxID=81", "TypeID=12", "Valid=1");
        Portal.settle();
        // Matching " name " with its spaces counts only that API; the count of 1 after settle
        // shows one tick sends exactly one change.
        long modified = portal.requests().stream().filter(r -> r.contains(" oalapp_ModifySYXItem ")).count();
        assertEquals(portal.requests().toString(), 1, modified);
    }
}
