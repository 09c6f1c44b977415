/*
 * Walks a customer's insurance policies from the home grid into the list, then into the detail
 * screen, whose body fragment depends on the list row's state, and through the pay choices to
 * Alipay, WeChat Pay or the bank card screen. The helpers set the portal's answers for the list,
 * coupons and commercial items, log in and open the list. Tests then add the single-policy answer
 * before tapping a row, since the tap is what loads it. POLICY fills plan A and ADDRESS the
 * delivery fields, and tests splice in plan B, a selected plan or a state. The amounts checked are
 * the chosen plan's discounted price less the coupon value JsMoney.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmevik.customer.ActInsuReceipt;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.PaySuccessActivity;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
 * J9: the customer's policies, from 我的保单 on the customer home to each policy's screen by its
 * state, the receipt, and paying through the pay choices (the pay stand-ins answer unpaid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h8000dp") // tall enough to lay out every row of the detail lists
public class CustPolicyJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * Plan A is valid at 3000 after discount (SSMoneyA); CCTax 300 and JQXPrice 950 make the
     * 1250.0 on the receipt, and IsGH=0 shows as 否 in the full detail.
     */
    private static final String POLICY = "BXComName=平安保险|LPN=浙A12345|PUName=李管家|PUTel=13800000000"
            + "|StartTime=2024-04-01 00:00|StartTime0=2024-04-02 00:00|EndTime=2025-03-31 00:00|EndTime0=2025-04-01 00:00"
            + "|VIN=LSV123|BXCode=PA-2024-88|BXUser=张三|Model=大众朗逸|CCTax=300|JQXPrice=950|SYXPrice=1800|SYXPriceA=1800"
            + "|AValid=1|AInfo=100万|TotalPriceA=3200|SSMoneyA=3000|IsGH=0";
    /**
     * Without these delivery fields the pay button opens an address prompt instead of the pay
     * choices.
     */
    private static final String ADDRESS = "|PSContact=张三|PSTel=13900000000|PSAddr=杭州西湖路1号";

    /** The customer's list from the home grid, and the policies the portal holds. */
    private Activity policyList() throws Exception {
        // The rows' states 1, 3, 6 and 11 open the to-pay, paid, submitted and expired screens in
        // turn.
        portal.items("oalapp_BxListByUserId3",
                "cl_ID=31|cl_State=1|cl_BXComName=平安保险|cl_BXCarLPN=浙A12345|cl_CreateTime=2024-03-01 10:00|cl_SSMoneyA=3000",
                "cl_ID=32|cl_State=3|cl_BXComName=人保财险|cl_BXCarLPN=浙B54321|cl_CreateTime=2024-02-01 10:00|cl_SS=1|cl_SSMoneyB=2500",
                "cl_ID=33|cl_State=6|cl_BXComName=太平洋保险|cl_BXCarLPN=浙C11111|cl_CreateTime=2024-01-01 10:00",
                "cl_ID=34|cl_State=11|cl_BXComName=大地保险|cl_BXCarLPN=浙D22222|cl_CreateTime=2023-01-01 10:00");
        // SendCount is shown as X2 beside the first coupon.
        portal.items("oalapp_BxCouponsList3", "Title=洗车券|SendCount=2|Price=30", "Title=保养券|SendCount=1|Price=200");
        // TypeMark decides which plan lists an item: AB under either plan, A under plan A only, B
        // under plan B only.
        portal.items("oalapp_BxSYXList3", "TypeName=车损险|TypeMark=AB|Price=1500|Content=投保",
                "TypeName=划痕险|TypeMark=A|Price=300|Content=2000", "TypeName=玻璃险|TypeMark=B|Price=100|Content=国产");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Tel=13700000000|Roles=cz");
        App.clickItem(main, "我的保单");
        Activity list = App.next(main);
        assertTrue(list instanceof ActCustInsuList);
        // Every filter but the user goes out empty, with page 1 of 20 rows.
        assertEquals("CenterInsurance/API oalapp_BxListByUserId3 AUID=7 ExtendValue= EndTime= PUID= BXState= PageIndex=1"
                + " PageItems=20 BXGS=", portal.request("oalapp_BxListByUserId3"));
        return list;
    }

    /** Opens the to-pay policy (state 1) and its pay choices. */
    private Activity toPayChoices() throws Exception {
        return toPayChoices(POLICY);
    }

    /**
     * Sets the detail and coupon answers, opens the list, taps the to-pay row and presses pay, so
     * the pay choices window is on top when it returns.
     */
    private Activity toPayChoices(String policy) throws Exception {
        portal.item("oalapp_SingleBx3", policy + ADDRESS);
        portal.item("oalapp_BxSysCouponsMoneyByAuid3", "JsMoney=100");
        Activity list = policyList();
        App.clickItem(list, "平安保险");
        Activity insu = App.next(list);
        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        return insu;
    }

    @Test
    public void ownPolicyToPayShowsItsDetailAndAlipayStaysUnpaid() throws Exception {
        Activity list = policyList();
        List<String> rows = App.texts(list);
        // The to-pay row shows its cl_SSMoneyA as ￥ 3000.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("平安保险", "车牌:浙A12345", "￥ 3000", "人保财险", "大地保险")));

        portal.item("oalapp_SingleBx3", POLICY + ADDRESS);
        portal.item("oalapp_BxSysCouponsMoneyByAuid3", "JsMoney=100");
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=order-31");
        App.clickItem(list, "平安保险");
        Activity insu = App.next(list);
        assertTrue(insu instanceof ActCustNewInsu);
        // State 1 puts the to-pay detail fragment in the body.
        assertTrue(((ActCustNewInsu) insu).getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body)
                instanceof FragCustNewInsuTopayDetail);
        // the policy, its plan A with its commercial items (B's are left out), the coupons and the address
        rows = App.texts(insu);
        // 三者100万 is AInfo with its label, and 优惠券￥100 is JsMoney.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("待支付", "浙A12345", "李管家", "三者100万",
                "车损险", "划痕险", "洗车券", "X2", "保养券", "杭州西湖路1号", "￥3000", "优惠券￥100")));
        assertFalse(rows.contains("玻璃险"));
        // Coupons are fetched with the list row's cl_ID 31.
        assertEquals("CenterInsurance/API oalapp_BxCouponsList3 BxID=31", portal.request("oalapp_BxCouponsList3"));

        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        View choices = App.topWindow();
        assertTrue(App.texts(choices).containsAll(Arrays.asList("支付宝", "微信支付", "银行卡支付")));
        // With no choice tapped, confirming goes to Alipay.
        App.click(choices.findViewById(R.id.pop_order_play_list_btn_bottom));
        // the plan price less the coupons goes to Alipay, whose stand-in answers unpaid
        Portal.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        String pay = portal.request("oaluser_GetOrderIDAliPay3");
        // PayMoney 2900.0 is SSMoneyA 3000 less JsMoney 100; SelectedSolution 0 is plan A;
        // OrderBody joins the plate, 投保 and the company.
        assertTrue(pay, has(pay, "ID=31", "PayMoney=2900.0", "JsMoney=100.0", "SelectedSolution=0", "OrderBody=浙A12345投保平安保险"));
        // A failed Alipay answer opens no screen and keeps the policy open for another try.
        assertNull(App.nextIntent(insu));
        assertFalse(insu.isFinishing());

        // the bank card choice hands the order to the bank card screen
        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        choices = App.topWindow();
        App.clickItem(choices, "银行卡支付");
        App.click(choices.findViewById(R.id.pop_order_play_list_btn_bottom));
        // The bank card choice starts its screen with the same 2900.0 and finishes this one,
        // unlike a failed Alipay payment.
        Intent card = App.nextIntent(insu);
        assertEquals(UnionOldPayActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("31", card.getStringExtra("ID"));
        assertEquals("2900.0", card.getStringExtra("TotalFee"));
        assertEquals("CustInsu", card.getStringExtra("PayType"));
        assertTrue(insu.isFinishing());
    }

    @Test
    public void weChatFeeIsRoundedToTheFen() throws Exception {
        // 102.3 less the 100 coupon is 2.3 yuan, which times 100 is 229.99999999999997 as a double
        portal.item("oaluser_GetOrderIDWePay3", "appid=wx1|mch_id=m1|prepay_id=p1|nonce_str=n1");
        Activity insu = toPayChoices(POLICY.replace("SSMoneyA=3000", "SSMoneyA=102.3"));
        View choices = App.topWindow();
        App.clickItem(choices, "微信支付");
        App.click(choices.findViewById(R.id.pop_order_play_list_btn_bottom));
        String pay = portal.request("oaluser_GetOrderIDWePay3");
        // 230 is the rounded fen count; truncating the double would give 229.
        assertTrue(pay, has(pay, "ID=31", "TotalFee=230"));
    }

    @Test
    public void weChatPaymentReportedPaidOpensPaySuccessThenTheList() throws Exception {
        portal.item("oaluser_GetOrderIDWePay3", "appid=wx1|mch_id=m1|prepay_id=p1|nonce_str=n1");
        Activity insu = toPayChoices();
        View choices = App.topWindow();
        App.clickItem(choices, "微信支付");
        App.click(choices.findViewById(R.id.pop_order_play_list_btn_bottom));
        String pay = portal.request("oaluser_GetOrderIDWePay3");
        // TotalFee is in fen: 2900 yuan times 100 is 290000.
        assertTrue(pay, has(pay, "ID=31", "TotalFee=290000", "OrderType=1"));

        // the WeChat stand-in answers unpaid
        Intent answer = App.nextIntent(insu);
        // The WeChat answer arrives as a start of WXPayEntryActivity; started as sent, it carries
        // no success code, so it toasts 支付失败 and opens nothing.
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        App.start(answer);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(App.nextIntent(insu));

        // the test sets the stand-in's answer to paid
        App.start(new Intent(answer).putExtra("wxapi_resp_err_code", 0));
        // A paid result closes the policy screen and opens PaySuccessActivity.
        Activity success = App.next(insu);
        assertTrue(success instanceof PaySuccessActivity);
        assertTrue(insu.isFinishing());
        List<String> rows = App.texts(success);
        // The company, start time and paid amount come from the policy; the name and phone come
        // from the logged-in user.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("支付成功", "平安保险", "2024-04-01 00:00",
                "2900.0", "张三", "13700000000")));
        // The title button leads on to the policy list, since the policy screen has closed.
        App.click(success.findViewById(R.id.frag_title_libtn));
        assertTrue(App.next(success) instanceof ActCustInsuList);
    }

    /** Both plans valid: the plan tapped is the one paid, at its price less the coupons. */
    @Test
    public void theTappedPlanIsPaid() throws Exception {
        // Plan B costs 2500 after discount, so once tapped it pays 2400.0 as SelectedSolution 1.
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS + "|BValid=1|BInfo=50万|TotalPriceB=2700|SSMoneyB=2500");
        portal.item("oalapp_BxSysCouponsMoneyByAuid3", "JsMoney=100");
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=order-31");
        Activity list = policyList();
        App.clickItem(list, "平安保险");
        Activity insu = App.next(list);
        App.clickItem(insu, "三者50万");
        assertTrue(App.texts(insu).contains("￥2500"));
        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        App.click(App.topWindow().findViewById(R.id.pop_order_play_list_btn_bottom));
        portal.assertSent("oaluser_GetOrderIDAliPay3", "SelectedSolution=1", "PayMoney=2400.0");
    }

    /** Only plan B valid: paying without a tap pays B, at its price less the coupons, though A has a price too. */
    @Test
    public void theOnlyValidPlanIsPaidUntapped() throws Exception {
        // AValid=0 leaves plan B as the choice, so 2500 less 100 is sent though SSMoneyA is still
        // 3000.
        portal.item("oalapp_SingleBx3", POLICY.replace("AValid=1", "AValid=0") + ADDRESS
                + "|BValid=1|BInfo=50万|TotalPriceB=2700|SSMoneyB=2500");
        portal.item("oalapp_BxSysCouponsMoneyByAuid3", "JsMoney=100");
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=order-31");
        Activity list = policyList();
        App.clickItem(list, "平安保险");
        Activity insu = App.next(list);
        assertTrue(App.texts(insu).contains("￥2500"));
        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        App.click(App.topWindow().findViewById(R.id.pop_order_play_list_btn_bottom));
        portal.assertSent("oaluser_GetOrderIDAliPay3", "SelectedSolution=1", "PayMoney=2400.0");
    }

    @Test
    public void payNeedsAChosenPlanAnAddressAndAPositiveAmount() throws Exception {
        // both plans valid: paying waits until a plan is tapped
        portal.item("oalapp_SingleBx3", POLICY + "|BValid=1|BInfo=50万|TotalPriceB=2700|SSMoneyB=2500");
        Activity list = policyList();
        App.clickItem(list, "平安保险");
        Activity insu = App.next(list);
        View pay = insu.findViewById(R.id.frag_cust_to_pay_btn);
        assertFalse(pay.isEnabled());
        assertTrue(App.texts(insu).contains("三者50万"));
        App.clickItem(insu, "三者50万");
        assertTrue(pay.isEnabled());
        // Tapping plan B brings in its own item 玻璃险 and its price ￥2500.
        assertTrue(App.texts(insu).contains("玻璃险"));
        assertTrue(App.texts(insu).contains("￥2500"));
        // no address yet: a prompt, and nothing is paid
        App.click(pay);
        // This policy was loaded without ADDRESS, so the address check stops pay with a dialog
        // before the pay choices open.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(prompt.getWindow().getDecorView()).contains("请先完善地址信息!"));
        prompt.dismiss();

        // coupons worth the whole price leave nothing to pay
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS);
        // JsMoney 3000 equals SSMoneyA 3000, leaving 0, and zero is refused with the same message
        // as a negative amount.
        portal.item("oalapp_BxSysCouponsMoneyByAuid3", "JsMoney=3000");
        // Tapping the row again reloads the detail with the new answers.
        App.clickItem(list, "平安保险");
        insu = App.next(list);
        App.click(insu.findViewById(R.id.frag_cust_to_pay_btn));
        assertEquals("支付金额不能为负值", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oaluser_GetOrderIDAliPay3"));
        assertNull(portal.request("oaluser_GetOrderIDWePay3"));
    }

    @Test
    public void paidPolicyShowsItsChosenPlanAndItsReceipt() throws Exception {
        // SelectedSolution=1 makes the paid screen show plan B and its items; the row tapped is
        // cl_ID 32, state 3.
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS + "|SelectedSolution=1|BValid=1|BInfo=50万|TotalPriceB=2700|SSMoneyB=2500");
        Activity list = policyList();
        App.clickItem(list, "人保财险");
        Activity insu = App.next(list);
        // State 3 opens the already-paid fragment.
        assertTrue(((ActCustNewInsu) insu).getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body)
                instanceof FragCustNewInsuAlreadyPay);
        List<String> rows = App.texts(insu);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("保险B", "三者50万", "车损险", "玻璃险",
                "洗车券", "保险回执单", "PA-2024-88")));
        // 划痕险 is marked A only, so plan B leaves it out.
        assertFalse(rows.contains("划痕险"));

        App.clickItem(insu, "保险回执单");
        Activity receipt = App.next(insu);
        assertTrue(receipt instanceof ActInsuReceipt);
        // BxId 32 is the list row's cl_ID; the detail answer carries no ID.
        assertEquals("32", receipt.getIntent().getStringExtra("BxId"));
        assertTrue(portal.requests().contains("CenterInsurance/API oalapp_BxSYXList3 BxID=32"));
        rows = App.texts(receipt);
        // vehicle tax and compulsory insurance together, and the chosen plan's items only
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("PA-2024-88", "张三", "大众朗逸", "1250.0元",
                "1800元", "车损险", "1500元", "玻璃险", "100元", "2024-04-01")));
        assertFalse(rows.contains("划痕险"));

        // a mixed plan (neither A nor B) lists the items marked for both
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS + "|SelectedSolution=2");
        App.clickItem(list, "人保财险");
        insu = App.next(list);
        assertTrue(App.texts(insu).toString(), App.texts(insu).contains("车损险"));
    }

    @Test
    public void submittedAndExpiredPoliciesShowTheirScreens() throws Exception {
        // In the submitted state both plan summaries are listed, and plan A's items show until B
        // is tapped.
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS + "|State=6|BValid=1|BInfo=50万|TotalPriceB=2700|SSMoneyB=2500");
        Activity list = policyList();
        App.clickItem(list, "太平洋保险");
        Activity insu = App.next(list);
        // State 6 opens the submitted fragment.
        assertTrue(((ActCustNewInsu) insu).getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body)
                instanceof FragCustNewInsuSubmit);
        assertTrue(App.texts(insu).containsAll(Arrays.asList("三者100万", "三者50万", "划痕险")));
        assertFalse(App.texts(insu).contains("玻璃险"));
        // tapping plan B lists B's commercial items
        App.clickItem(insu, "三者50万");
        assertTrue(App.texts(insu).contains("玻璃险"));
        assertFalse(App.texts(insu).contains("划痕险"));

        // The detail answer still says State=6, yet the state-11 row opens the expired screen, so
        // the list row's state picks the fragment.
        App.clickItem(list, "大地保险");
        insu = App.next(list);
        assertTrue(((ActCustNewInsu) insu).getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body)
                instanceof FragCustNewInsuExpired);
        assertTrue(App.texts(insu).toString(), App.texts(insu).containsAll(Arrays.asList("已过期", "平安保险", "三者100万", "洗车券", "保养券",
                "杭州西湖路1号")));
        // Coupons for the expired policy are fetched with its row ID, 34.
        assertTrue(portal.requests().contains("CenterInsurance/API oalapp_BxCouponsList3 BxID=34"));
    }

    @Test
    public void fullDetailSendsAnEditedContactAndShowsTheCommercialItems() throws Exception {
        portal.item("oalapp_SingleBx3", POLICY + ADDRESS);
        // TypeID 1 and 13 come back named 车辆损失险 and 车身划痕险 on the commercial screen.
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500", "TypeID=13|Valid=1|Content=5000|Price=300");
        Activity list = policyList();
        App.clickItem(list, "平安保险");
        ActCustNewInsu insu = (ActCustNewInsu) App.next(list);
        // The row showing the list row's cl_CreateTime opens the full detail in the same activity.
        App.clickItem(insu, "申请时间: 2024-03-01");
        assertTrue(insu.getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body)
                instanceof FragCustNewInsuInsuDetail);
        List<String> rows = App.texts(insu);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("李管家", "LSV123", "否", "950", "2024-04-01",
                "收件人姓名", "张三", "洗车券")));
        // a coupon row is only shown
        App.clickItem(insu, "保养券");

        App.clickItem(insu, "收件人姓名");
        Activity edit = App.next(insu);
        assertTrue(edit instanceof ActGeneralEditText);
        ((EditText) edit.findViewById(R.id.act_edit_text_edit_body)).setText("李四");
        App.clickText(edit, "保存");
        // Hands the edit screen's result back to the policy screen, which then sends ModifyBx with
        // only the changed contact.
        App.returnResult(insu, edit.getIntent(), edit);
        assertEquals("CenterInsurance/API oalapp_ModifyBx BxID=31 PSContact=李四", portal.request("oalapp_ModifyBx"));

        // The commercial row's label is built from AInfo.
        App.clickItem(insu, "商业险(三者险100万)");
        assertTrue(insu.getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body) instanceof FragCustNewInsuSYX);
        assertEquals("CenterInsurance/API oalapp_GetSYXDetail BxID=31", portal.request("oalapp_GetSYXDetail"));
        assertTrue(App.texts(insu).toString(), App.texts(insu).containsAll(Arrays.asList("车辆损失险", "车身划痕险", "1800")));
        // back: the detail, then the to-pay summary, then the list
        insu.onBackPressed();
        // Settling lets the back-stack pop finish before the body fragment is checked.
        Portal.settle();
        assertTrue(insu.getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body) instanceof FragCustNewInsuInsuDetail);
        insu.onBackPressed();
        Portal.settle();
        assertTrue(insu.getFragmentManager().findFragmentById(R.id.act_cust_new_insu_flay_body) instanceof FragCustNewInsuTopayDetail);
        // With the back stack empty, back finishes the activity.
        insu.onBackPressed();
        assertTrue(insu.isFinishing());
    }

    @Test
    public void anotherUsersPoliciesAreOnlyListed() throws Exception {
        // A salesman is logged in, and the UserID extra 9 makes the list fetch that customer's
        // policies instead of the logged-in user's.
        App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        portal.items("oalapp_BxListByUserId3",
                "cl_ID=41|cl_State=1|cl_BXComName=平安保险|cl_BXCarLPN=浙A12345",
                "cl_ID=42|cl_State=2|cl_BXComName=人保财险|cl_BXCarLPN=浙B54321");
        // as ActSalesMyCustomerDetails opens a customer's 保险 row
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActCustInsuList.class)
                .putExtra("UserID", "9");
        Activity list = App.start(intent);
        // The title reads 全部保险 in this mode.
        assertTrue(App.texts(list).containsAll(Arrays.asList("全部保险", "平安保险", "人保财险")));
        assertTrue(has(portal.request("oalapp_BxListByUserId3"), "AUID=9"));
        App.clickItem(list, "人保财险");
        // Rows of another user's list open nothing.
        assertNull(App.nextIntent(list));
        // The title button finishes the list without opening any screen.
        App.click(list.findViewById(R.id.frag_title_libtn));
        assertTrue(list.isFinishing());
        assertNull(App.nextIntent(list));
    }
}
