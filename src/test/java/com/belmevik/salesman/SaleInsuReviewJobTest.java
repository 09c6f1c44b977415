/*
 * Robolectric tests of the salesman's review screen ActSaleInsuAlreadyExamine. Each test scripts
 * the policy answer oalapp_SingleBx3 with a State, opens the screen through review(), then checks
 * the visible rows, which bottom area shows, and what each action sends or opens. State 1 gives
 * the full detail, sharing, paying on behalf through Alipay and the change of commercial
 * insurance. State 7 checks the entered price against the quoted one before submitting and lets
 * the gifts be given again. State 11 starts a new enquiry, while states 3, 2 and 6 only show the
 * policy. Actions go through two-button confirm dialogs, which confirm() checks and accepts.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmevik.customer.ActInsuReceipt;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuPay;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.salesman.preinsu.FragPreInsuDetail;
import com.belmevik.salesman.preinsu.FragPreInsuDetailSYX;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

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
 * J11: the salesman's review of one policy (ActSaleInsuAlreadyExamine): its rows, bottom buttons and
 * actions by state. Opened as ActPreInsuList opens a tapped row (BxID, state, StartTime, AUID).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SaleInsuReviewJobTest {
    /**
     * A new rule per test, so each test's scripted answers and request log stand alone.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Policy record shared by all states; YHMoneyA 2800 is shown as ￥2800 and is the floor for the
     * entered price (2700 is refused, 2900 sent), and UserID 9 is the customer later passed to the
     * give screen.
     */
    private static final String POLICY = "BXComName=平安保险|BXComCode=PAIC|LPN=浙A12345|UserName=赵六|AUTel=13911112222"
            + "|UserID=9|Model=朗逸|StartTime=2024-04-01|AValid=1|AInfo=100万|TotalPriceA=3200|YHMoneyA=2800"
            + "|PSContact=赵六|PSTel=13911112222|PSAddr=杭州西湖路1号|Remark=老客户|BXIMGCount=2|BXCode=PA-88";

    /**
     * Kept per test instance, so login and the company list happen once even when one test opens
     * several reviews.
     */
    private Activity home;

    /**
     * The state is a string extra here, unlike the int used by ActSalesNewInsu; the extras mimic a
     * tapped row of ActPreInsuList.
     */
    private Activity review(String state) throws Exception {
        if (home == null) {
            // The company list is scripted before login and only on the first call.
            portal.items("oalapp_BxComList3", "Name=平安保险|Code=PAIC", "Name=人保财险|Code=PICC");
            home = App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSaleInsuAlreadyExamine.class)
                .putExtra("BxID", "51").putExtra("state", state).putExtra("StartTime", "2024-03-01 10:00").putExtra("AUID", "9");
        // The screen loads oalapp_SingleBx3 as it opens, so each caller scripts that answer before
        // calling.
        return App.start(intent);
    }

    /** Confirms the two-button dialog shown last. */
    private static void confirm(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the text first fails the test on the wrong dialog instead of accepting it.
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains(text));
        // The right button is the accepting one of the two.
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
    }

    private String last() throws Exception {
        // Returns the most recent request line and throws if nothing has been sent yet.
        List<String> requests = portal.requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void waitingForPaymentOffersChangeShareAndPayingOnBehalf() throws Exception {
        portal.item("oalapp_SingleBx3", POLICY + "|State=1");
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500", "TypeID=15|Valid=1|Price=100");
        portal.item("oalapp_DataEncrypt", "EncryptionString=abc");
        Activity review = review("1");
        List<String> texts = App.texts(review);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待支付", "赵六", "浙A12345", "朗逸", "2024-04-01",
                "￥2800", "杭州西湖路1号", "证件照片", "老客户")));
        // A policy waiting for payment shows no receipt row.
        assertFalse(texts.contains("保险回执单"));
        // State 1 shows the bottom bar with change and share, and hides the single submit text
        // below.
        assertEquals(View.VISIBLE, review.findViewById(R.id.act_sale_insu_already_examine_llay_bottom).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.act_sale_insu_already_examine_tv).getVisibility());

        // the header opens the policy's full detail
        tap(review, "待支付");
        // The header opens ActPreInsu hosting FragPreInsuDetail in its body frame.
        ActPreInsu detail = (ActPreInsu) App.start(App.nextIntent(review));
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.act_pre_insu_flay_body) instanceof FragPreInsuDetail);
        // The detail loads after the activity starts, so the test polls until the texts appear.
        Portal.await(() -> App.texts(detail).containsAll(Arrays.asList("保险详情", "浙A12345", "平安保险")));

        App.click(review.findViewById(R.id.act_sale_insu_already_examine_tv_share));
        confirm("您确定分享报价？");
        // Sharing encrypts only the BxID, 51, into a shareable string.
        assertEquals("Common/API oalapp_DataEncrypt DataString=51", portal.request("oalapp_DataEncrypt"));

        // paying on behalf: the pay screen with the quoted price, and Alipay's stand-in answers unpaid
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=order-51");
        // The title's right button opens a popup, found below as the top window.
        App.click(review.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "代支付");
        confirm("您确定代支付？");
        // The pay screen is FragSalesNewInsuPay hosted in ActPreInsu, not a screen of its own.
        ActPreInsu pay = (ActPreInsu) App.start(App.nextIntent(review));
        assertTrue(pay.getFragmentManager().findFragmentById(R.id.act_pre_insu_flay_body) instanceof FragSalesNewInsuPay);
        assertTrue(App.texts(pay).toString(), App.texts(pay).containsAll(Arrays.asList("保险支付", "平安保险", "三者险100万", "2800元")));
        App.click(pay.findViewById(R.id.frag_sales_new_insu_pay_btn_bottom));
        // With Alipay, the unpaid answer only shows as a toast after an async step, hence the
        // await.
        Portal.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        String order = portal.request("oaluser_GetOrderIDAliPay3");
        // Unlike WeChat's TotalFee in fen, PayMoney is sent in yuan: 2800.
        assertTrue(order, has(order, "ID=51", "PayMoney=2800"));

        // changing the commercial insurance moves the policy to state 6 and opens its items
        App.click(review.findViewById(R.id.act_sale_insu_already_examine_tv_change));
        confirm("您确定修改商业险？");
        // Confirming moves the policy to state 6 before the item screen opens.
        assertTrue(has(portal.request("oalapp_ChangeBxState3"), "BxID=51", "UserID=5", "State=6"));
        ActPreInsu items = (ActPreInsu) App.start(App.nextIntent(review));
        // The item screen is ActPreInsu hosting FragPreInsuDetailSYX.
        assertTrue(items.getFragmentManager().findFragmentById(R.id.act_pre_insu_flay_body) instanceof FragPreInsuDetailSYX);
        assertTrue(App.texts(items).containsAll(Arrays.asList("车辆损失险", "涉水险")));
    }

    /** Taps the shown part of a row that answers taps and holds this text. */
    private static void tap(Activity activity, String text) throws Exception {
        // Finds the first view showing the text; the loop below climbs to the ancestor that holds
        // the listener, and throws if none does.
        View view = App.withText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        App.click(view);
    }

    /** The first edit box under the view (the price row's box takes its row position as its id). */
    private static EditText editIn(View view) {
        // Depth-first search in child order, so the first box in layout order wins; null when the
        // subtree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A match found in a child ends the search at once, so later siblings are skipped.
                EditText found = editIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pricedPolicyChecksTheEnteredPriceThenSubmitsIt() throws Exception {
        // State 7 is shown as 已核价, with the gift and delete actions for its coupons.
        portal.item("oalapp_SingleBx3", POLICY + "|State=7|ProgressValue=1");
        // One coupon row: SendCount 2 shows as "x2" and Price 30 as "￥30".
        portal.items("oalapp_BxCouponsList3", "Title=洗车券|SendCount=2|Price=30");
        Activity review = review("7");
        assertTrue(App.texts(review).containsAll(Arrays.asList("已核价", "赠送", "删除", "洗车券", "x2", "￥30")));
        // At state 7 the bottom bar is hidden and the single submit text replaces it.
        assertEquals(View.GONE, review.findViewById(R.id.act_sale_insu_already_examine_llay_bottom).getVisibility());
        View submit = review.findViewById(R.id.act_sale_insu_already_examine_tv);
        assertEquals(View.VISIBLE, submit.getVisibility());

        // the plan's row opens its commercial items
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500");
        // The plan row's text is built from AInfo; tapping it opens the commercial items.
        tap(review, "保险A(三者100万)");
        ActPreInsu items = (ActPreInsu) App.start(App.nextIntent(review));
        assertTrue(items.getFragmentManager().findFragmentById(R.id.act_pre_insu_flay_body) instanceof FragPreInsuDetailSYX);
        assertEquals("CenterInsurance/API oalapp_GetSYXDetail BxID=51", portal.request("oalapp_GetSYXDetail"));
        assertTrue(App.texts(items).contains("车辆损失险"));

        // no price entered
        App.click(submit);
        // Submitting with an empty price is stopped after the confirm, with a toast.
        confirm("您确定提交报价?");
        assertEquals("实收价格为必填项！", ShadowToast.getTextOfLatestToast());
        // a price under the quoted one
        EditText price = editIn(review.findViewById(R.id.act_sale_insu_already_examine_listview));
        // An ACTION_UP touch is delivered to the box before typing, as a user's tap would do.
        price.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        price.setText("2700");
        App.click(submit);
        confirm("您确定提交报价?");
        // 2700 is below the 2800 floor, so a dialog refuses it and nothing is sent.
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的实收价格低于底价!"));
        assertNull(portal.request("oalapp_ModifyBx3"));

        price.setText("2900");
        App.click(submit);
        confirm("您确定提交报价?");
        // 2900 meets the floor and goes out as SSMoneyA; SSMoneyB is sent as -1.
        assertTrue(portal.request("oalapp_ModifyBx3"), has(portal.request("oalapp_ModifyBx3"), "BxId=51", "SSMoneyA=2900", "SSMoneyB=-1"));
        // After the price is saved the policy is set to state 1, so the screen reloads as waiting
        // for payment.
        assertTrue(has(portal.request("oalapp_ChangeBxState3"), "BxID=51", "State=1"));
        // reloaded as waiting for payment: the change and share buttons
        assertTrue(App.texts(review).contains("待支付"));
        assertEquals(View.VISIBLE, review.findViewById(R.id.act_sale_insu_already_examine_llay_bottom).getVisibility());

        // the gifts are deleted first, then the give screen opens
        review = review("7");
        // With coupons already given, the first tap asks to give them again.
        App.clickItem(review, "赠送");
        confirm("您确定要重新赠送?");
        // Accepting deletes all of this policy's coupons before anything else.
        assertEquals("CenterInsurance/API oalapp_BxCouponsDelete3 BxID=51", portal.request("oalapp_BxCouponsDelete3"));
        assertTrue(App.texts(review).contains("未赠送"));
        // With no gifts left, the second tap opens the give screen straight away.
        App.clickItem(review, "赠送");
        Intent give = App.nextIntent(review);
        assertEquals(ActSalesGive.class.getName(), give.getComponent().getClassName());
        // The customer's ID comes from the policy's UserID 9, not from the AUID extra.
        assertEquals("9", give.getStringExtra("UserID"));
        assertEquals("51", give.getStringExtra("BxID"));
    }

    @Test
    public void expiredPolicyStartsANewEnquiryAndOtherStatesOnlyShow() throws Exception {
        // State 11 is an expired policy.
        portal.item("oalapp_SingleBx3", POLICY + "|State=11");
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Valid=1|Price=1500");
        Activity review = review("11");
        assertTrue(App.texts(review).contains("已过期"));
        App.clickText(review, "重新询价");
        confirm("您确定重新询价?");
        // The commercial items are fetched before the enquiry screen opens, so the new enquiry can
        // start from them.
        assertEquals("CenterInsurance/API oalapp_GetSYXDetail BxID=51", portal.request("oalapp_GetSYXDetail"));
        Activity enquiry = App.start(App.nextIntent(review));
        assertTrue(enquiry instanceof ActPreInsu);
        // The new enquiry keeps the old policy's ID as OldBxID.
        assertEquals("51", enquiry.getIntent().getStringExtra("OldBxID"));
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).containsAll(Arrays.asList("新增询价", "浙A12345", "平安保险", "已选择", "老客户")));

        // finished: its receipt, no buttons
        portal.item("oalapp_SingleBx3", POLICY + "|State=3");
        review = review("3");
        // Finished policies hide the whole bottom area.
        assertEquals(View.GONE, review.findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom).getVisibility());
        assertFalse(App.texts(review).contains("赠送"));
        App.clickItem(review, "保险回执单");
        Intent receipt = App.nextIntent(review);
        assertEquals(ActInsuReceipt.class.getName(), receipt.getComponent().getClassName());
        // The receipt screen takes the ID under the key BxId, with a lower-case d.
        assertEquals("51", receipt.getStringExtra("BxId"));

        // paid and submitted: no buttons, no gifts, no receipt
        for (String state : new String[]{"2", "6"}) {
            // Each pass rescripts the answer before opening, since the screen loads it as it
            // opens.
            portal.item("oalapp_SingleBx3", POLICY + "|State=" + state);
            review = review(state);
            assertEquals(View.GONE, review.findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom).getVisibility());
            // State 2 shows 已支付 and state 6 shows 已提交; neither has gifts or a receipt.
            assertTrue(App.texts(review).contains(state.equals("2") ? "已支付" : "已提交"));
            assertFalse(App.texts(review).contains("赠送"));
            assertFalse(App.texts(review).contains("保险回执单"));
        }
    }
}
