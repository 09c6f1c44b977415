/*
 * Robolectric tests of the salesman's shop bonus and of points given to customers. fromMyShop logs
 * in as SALESMAN and walks the main screen's 更多 grid to 我的店铺, then to a row of the shop list, so
 * most tests start from there. The tests cover the bonus log and a points gift to chosen customers
 * behind a pay password, the checks on a gift, the points receipt with its code, cashing out
 * (binding an account, then listing, cancelling and applying), and a customer's details with bonus
 * log, refresh and a points gift. The salesman's UserID 9 and UnitID 5 come back in requests as
 * AUID/PUID and BUID, which the assertSent checks rely on.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14: the salesman's shop bonus (ActSalesBonus and salesman/bonus) and gifts to customers. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class SalesBonusJobTest {
    /**
     * A new rule per test, so scripted answers and the request log start empty each time.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Session fields for the salesman: UserID 9 is sent as AUID or PUID and UnitID 5 as BUID.
     */
    static final String SALESMAN = "UserID=9|LoginName=li|RealName=李四|Roles=ywy|UnitID=5|IsSetPayPsw=1";

    /**
     * Fails on a null line, meaning the request was never sent, then checks each parameter.
     */
    static void assertSent(String line, String... params) {
        assertTrue(line, line != null);
        // Each parameter must be a whole space-delimited token; adding a space to the end lets the
        // last one match, so "B=2" matches "... B=2" but not "... B=22".
        for (String param : params) assertTrue(line, (line + " ").contains(" " + param + " "));
    }

    /** Taps the cell of a grid or list whose row data holds this text. */
    static void clickRow(AdapterView<?> list, String key, String text) throws Exception {
        // Scans rows by position; each row's data must be a Map, or the cast throws.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(((Map<?, ?>) list.getItemAtPosition(i)).get(key))) {
                // Clicks the first match only, by position.
                App.clickItem(list, i);
                return;
            }
        }
        // Reached only when no row holds the text.
        throw new AssertionError("no row " + text);
    }

    /** Runs the app until the activity (or the window over it, when null) shows this text: some steps chain requests. */
    static void awaitText(Activity activity, String text) throws Exception {
        // Polls until the text appears, so requests chained by one step have time to be answered.
        Portal.await(() -> App.texts(activity == null ? App.topWindow() : activity.getWindow().getDecorView()).contains(text));
    }

    /** 首页 更多 → 我的店铺 (ActSalesMyShop) → the row with this title. */
    public static Activity fromMyShop(Portal portal, String row) throws Exception {
        // Logs in as SALESMAN; each call starts from a new main screen.
        Activity main = App.mainScreen(portal, SALESMAN);
        App.clickItem(main, "更多");
        Activity more = App.next(main);
        // Grid rows hold their label under "text", while shop rows use "title".
        clickRow((AdapterView<?>) more.findViewById(R.id.act_more_grid_body), "text", "我的店铺");
        Activity shop = App.next(more);
        // the rows come after the shop's info and logo have loaded
        Portal.await(() -> ((AdapterView<?>) shop.findViewById(R.id.act_sales_myshop_listview)).getAdapter() != null);
        clickRow((AdapterView<?>) shop.findViewById(R.id.act_sales_myshop_listview), "title", row);
        return App.next(shop);
    }

    @Test
    public void shopBonusShowsItsLogAndGivesPointsToChosenCustomers() throws Exception {
        // Shop bonus 500 is shown at the top of the bonus screen.
        portal.item("oalapp_GetBuInfo", "Name=甲店|Bonus=500");
        // Log amounts -20 and 50 show as "-20" and "+50", each with its Content and ActionName
        // joined by a space.
        portal.items("oalapp_UnitBonusLog", "Content=赠送|ActionName=客户|Amount=-20|Time=2024-03-01",
                "Content=收款|ActionName=洗车|Amount=50|Time=2024-03-02");
        portal.items("oalapp_MyCustomer", "UserID=31|RealName=王五", "UserID=32|RealName=赵六", "UserID=33|RealName=钱七");
        Activity bonus = fromMyShop(portal, "商铺积分");
        assertTrue(bonus instanceof ActSalesBonus);
        // Waits for the bonus value, which arrives after the screen opens.
        awaitText(bonus, "500");
        // The log is requested for the shop, BUID 5 from UnitID.
        assertSent(portal.request("oalapp_UnitBonusLog"), "BUID=5");
        List<String> texts = App.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("商铺积分", "500", "分", "赠送 客户", "-20", "收款 洗车", "+50")));

        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "积分赠送");
        // Opening the customer picker asks for page 1 with 20 customers per page.
        App.click(bonus.findViewById(R.id.frag_sales_bonus_gift_btn_sel));
        assertSent(portal.request("oalapp_MyCustomer"), "BUID=5", "PageIndex=1", "PageItems=20");
        App.clickItem(bonus, "王五");
        App.clickItem(bonus, "钱七");
        App.clickText(bonus, "确定");
        // Chosen names show joined by commas in the order tapped.
        assertTrue(App.texts(bonus).contains("王五,钱七"));

        ((EditText) bonus.findViewById(R.id.frag_sales_bonus_gift_edit_title)).setText("30");
        App.clickText(bonus, "赠送");
        ((EditText) App.topWindow().findViewById(R.id.dialog_pay_password_et_values)).setText("123456");
        // The gift waits for the pay password dialog; accepting it checks the password first.
        App.click(App.topWindow().findViewById(R.id.dialog_pay_password_tv_pay));
        // The success text appears in the top window, so null is passed.
        awaitText(null, "赠送积分成功");
        assertSent(portal.request("oaluser_CheckPPW"), "AUID=9");
        // AUIDList joins the chosen IDs with semicolons: 王五 is 31 and 钱七 is 33.
        assertSent(portal.request("oalapp_BonusGift"), "AUIDList=31;33", "BUID=5", "Amount=30", "Content=赠送");
    }

    /** The title's more button → 积分赠送, then the send button with what the gift view holds. */
    @Test
    public void giftNeedsPointsCustomersAndEnoughShopBonus() throws Exception {
        // Bonus 50 is less than 30 points given to two customers (60), which the last check below
        // refuses.
        portal.item("oalapp_GetBuInfo", "Name=甲店|Bonus=50");
        portal.items("oalapp_MyCustomer", "UserID=31|RealName=王五", "UserID=32|RealName=赵六");
        Activity bonus = fromMyShop(portal, "商铺积分");
        awaitText(bonus, "50");
        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "积分赠送");

        App.clickText(bonus, "赠送");
        // An empty amount is refused before anything else is checked.
        assertTrue(App.texts(App.topWindow()).contains("请填写赠送积分"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        ((EditText) bonus.findViewById(R.id.frag_sales_bonus_gift_edit_title)).setText("30");
        App.clickText(bonus, "赠送");
        // With an amount but no customer, the second check refuses.
        assertTrue(App.texts(App.topWindow()).contains("请选择客户"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));

        App.click(bonus.findViewById(R.id.frag_sales_bonus_gift_btn_sel));
        // Tapping the list's title row picks every customer on it, which gives both names below.
        App.click(bonus.findViewById(R.id.frag_sales_bonus_custlist_rlay_title));
        App.clickText(bonus, "确定");
        assertTrue(App.texts(bonus).contains("王五,赵六"));
        // The typed amount survives the trip through the customer picker.
        assertTrue(App.texts(bonus).contains("30"));
        App.clickText(bonus, "赠送");
        // 30 points to each of 2 customers is 60, more than the 50 left, so the gift is refused.
        assertTrue(App.texts(App.topWindow()).contains("剩余积分不足"));
        // The refusal comes before the password check, so neither the check nor the gift request
        // is sent.
        assertNull(portal.request("oaluser_CheckPPW"));
        assertNull(portal.request("oalapp_BonusGift"));
    }

    @Test
    public void shopPaymentAsksAmountAndProjectThenShowsItsCode() throws Exception {
        Activity recv = fromMyShop(portal, "积分收款");
        // Both amount and project are needed; with neither, a dialog refuses.
        App.click(recv.findViewById(R.id.frag_sales_bouns_receivables_btn_bottom));
        assertTrue(App.texts(App.topWindow()).contains("数据填写不完整"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));

        ((EditText) recv.findViewById(R.id.frag_sales_bouns_receivables_edi_money)).setText("100");
        ((EditText) recv.findViewById(R.id.frag_sales_bouns_receivables_edi_project)).setText("洗车");
        App.click(recv.findViewById(R.id.frag_sales_bouns_receivables_btn_bottom));
        // The code screen states the amount entered, 100 points.
        assertTrue(App.texts(recv).contains("需支付100积分"));
        // A drawable on the code view shows the code image was made.
        assertTrue(((android.widget.ImageView) recv.findViewById(R.id.frag_sales_bouns_receivables_qc_img)).getDrawable() != null);
        // opened from the shop as ACT_TYPE "Shop": back from the form leaves the screen
        App.click(recv.findViewById(R.id.frag_title_libtn));
        // The first back returns from the code to the form and this second one finishes the
        // screen.
        App.click(recv.findViewById(R.id.frag_title_libtn));
        assertTrue(recv.isFinishing());
    }

    /** 积分兑现 without an account: the account form first, then the applications list. */
    @Test
    public void toCashBindsAnAccountFirst() throws Exception {
        portal.item("oalapp_GetBuInfo", "Name=甲店|Bonus=500");
        Activity bonus = fromMyShop(portal, "商铺积分");
        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "积分兑现");
        // No account was scripted for this test, so cashing out opens the account form.
        awaitText(bonus, "绑定提现账号");
        // The account list is asked for the shop and the salesman, BUID 5 and PUID 9.
        assertSent(portal.request("oalapp_GetBonusAcclist"), "BUID=5", "PUID=9");

        ((EditText) bonus.findViewById(R.id.frag_sales_bonus_account_edit_value1)).setText("李四");
        // With only the name filled, the form is refused before any password check.
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_button));
        assertTrue(App.texts(App.topWindow()).contains("信息填写不全"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        assertNull(portal.request("oaluser_CheckPPW"));

        // The first item opens a chooser of account types; its first entry is sent as AccType 1,
        // 支付宝.
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_llay_item0));
        App.clickItem(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
        ((EditText) bonus.findViewById(R.id.frag_sales_bonus_account_edit_value2)).setText("li@pay");
        ((EditText) bonus.findViewById(R.id.frag_sales_bonus_account_edit_value3)).setText("123456");
        // Scripted before the second submit so that, once bound, the reload finds an account and
        // shows the applications.
        portal.item("oalapp_GetBonusAcclist", "AccID=3|AccName=李四|AccTypeName=支付宝|AccCode=li@pay");
        portal.items("oalapp_GetBonusApplylist", "ApplyID=1|Money=100|State=1|ApplyTime=2024-04-01");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_button));
        awaitText(bonus, "申请兑换100积分");
        // The password check comes before the account is added.
        assertSent(portal.request("oaluser_CheckPPW"), "AUID=9");
        assertSent(portal.request("oalapp_AddBonusRedAccount"), "AccType=1", "AccTypeName=支付宝", "AccName=李四",
                "AccCode=li@pay", "BUID=5", "PUID=9");
        assertTrue(App.texts(bonus).containsAll(Arrays.asList("积分提现", "申请兑换100积分", "申请中")));
    }

    /** 积分兑现 with an account: the applications (a pending one can be cancelled) and a new one within the shop's bonus. */
    @Test
    public void toCashListsCancelsAndAppliesWithinTheShopBonus() throws Exception {
        portal.item("oalapp_GetBuInfo", "Name=甲店|Bonus=500");
        portal.item("oalapp_GetBonusAcclist", "AccID=3|AccName=李四|AccTypeName=支付宝|AccCode=li@pay");
        // Three applications in states 1, 2 and 3, each with its time in a different field:
        // ApplyTime, ExchageTime or CancelTime.
        portal.items("oalapp_GetBonusApplylist", "ApplyID=1|Money=100|State=1|ApplyTime=2024-04-01",
                "ApplyID=2|Money=50|State=2|ExchageTime=2024-04-03", "ApplyID=4|Money=80|State=3|CancelTime=2024-04-05");
        Activity bonus = fromMyShop(portal, "商铺积分");
        awaitText(bonus, "500");
        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "积分兑现");
        // Waits for the last row, so all three are laid out before the texts are read.
        awaitText(bonus, "申请兑换80积分");
        List<String> texts = App.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("申请兑换100积分", "申请中", "2024-04-01",
                "申请兑换50积分", "已兑换", "2024-04-03", "申请兑换80积分", "已取消", "2024-04-05")));

        // findViewById returns the first cancel view, which is that of the pending ApplyID 1.
        App.click(bonus.findViewById(R.id.listlay_sales_bonus_tocash_tv_cancel));
        // Cancelling sets the application to state 3, the state shown as 已取消.
        assertSent(portal.request("oalapp_ChangeApplyState"), "ApplyID=1", "State=3");

        // On the list, the title's right button opens a new application with the bound account
        // filled in.
        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        assertTrue(App.texts(bonus).containsAll(Arrays.asList("申请提现", "李四 支付宝", "li@pay")));
        EditText amount = bonus.findViewById(R.id.frag_sales_bonus_apply_num_edit_value);
        // 600 is over the shop's 500, so the form refuses and sends nothing.
        amount.setText("600");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_apply_btn_bottom));
        assertTrue(App.texts(App.topWindow()).contains("超过积分兑换上限"));
        assertNull(portal.request("oalapp_ApplyBonusRedeem"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        amount.setText("200");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_apply_btn_bottom));
        // 200 points go out as Money 200, one to one, with the bound AccID 3.
        assertSent(portal.request("oalapp_ApplyBonusRedeem"), "BUID=5", "PUID=9", "AccID=3", "Point=200", "Money=200");
        // After applying, the screen returns to the cash-out list.
        assertTrue(App.texts(bonus).contains("积分提现"));
    }

    /** ActSalesmanMyCustomers opens a customer's details with the fields of the customer's row. */
    static Activity customerDetails(Portal portal) throws Exception {
        // Logs in first; the extras then mimic the fields of a tapped row of
        // ActSalesmanMyCustomers.
        App.mainScreen(portal, SALESMAN);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActSalesMyCustomerDetails.class);
        intent.putExtra("UserID", "31");
        intent.putExtra("RealName", "王五");
        intent.putExtra("IsActived", "1");
        return App.start(intent);
    }

    @Test
    public void customerDetailsShowTheCustomersShopBonusAndGivePoints() throws Exception {
        // The customer follows two shops; only BUID 5, the salesman's shop, has its bonus 66
        // shown.
        portal.items("oalapp_GetMyFollow", "BUID=4|Bonus=7", "BUID=5|Bonus=66");
        portal.items("oalapp_UserUnitBonusLog", "Content=赠送|Amount=30|Time=2024-05-01", "Content=消费|Amount=-12|Time=2024-05-02");
        portal.item("oalapp_GetBuInfo", "Name=甲店|Bonus=500");
        Activity details = customerDetails(portal);
        // The details list gets its adapter only after loading, so rows are awaited before
        // clicking.
        Portal.await(() -> ((AdapterView<?>) details.findViewById(R.id.act_sales_my_customer_details_listview)).getAdapter() != null);
        clickRow((AdapterView<?>) details.findViewById(R.id.act_sales_my_customer_details_listview), "title", "积分");
        Activity bonusDetail = App.next(details);
        assertTrue(bonusDetail instanceof ActSalesMyCustBonusDetail);
        assertSent(portal.request("oalapp_GetMyFollow"), "UserID=31");
        // The log is asked for this customer (31) in the salesman's shop (5).
        assertSent(portal.request("oalapp_UserUnitBonusLog"), "AUID=31", "BUID=5");
        // Positive log amounts gain a plus sign: 30 shows as "+30".
        assertTrue(App.texts(bonusDetail).containsAll(Arrays.asList("66", "赠送", "+30", "消费", "-12")));
        // pulled down: the spinner stops once the log has come again
        android.support.v4.widget.SwipeRefreshLayout swipe = bonusDetail.findViewById(R.id.act_sales_my_cust_bonus_detail_swipe);
        swipe.setRefreshing(true);
        ((ActSalesMyCustBonusDetail) bonusDetail).onRefresh();
        // Lets the refresh request and its answer run before the counts are read.
        Portal.settle();
        // Two log requests: one as the screen opened and one for the refresh.
        assertEquals(2, portal.requests().stream().filter(r -> r.contains(" oalapp_UserUnitBonusLog ")).count());
        // The spinner set on above is turned off once the new log arrives.
        assertFalse(swipe.isRefreshing());

        App.click(details.findViewById(R.id.act_sales_my_customer_details_tv_send));
        Activity give = App.next(details);
        assertTrue(give instanceof ActSalesGive);
        App.clickText(give, "送积分");
        // The give screen shows the shop's bonus, 500, from oalapp_GetBuInfo.
        assertTrue(App.texts(give).contains("500"));
        EditText amount = give.findViewById(R.id.frag_give_bonus_body_etit_bonus);
        App.click(give.findViewById(R.id.frag_give_bonus_tv_give));
        // An empty amount is refused first.
        assertTrue(App.texts(App.topWindow()).contains("请输入积分"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        amount.setText("600");
        App.click(give.findViewById(R.id.frag_give_bonus_tv_give));
        // 600 is over the shop's 500.
        assertTrue(App.texts(App.topWindow()).contains("您输入及积分大于您当前积分"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        // more digits than an int holds: the same answer, no crash
        amount.setText("99999999999");
        // An amount with more digits than an int holds is refused with the same message rather
        // than throwing.
        App.click(give.findViewById(R.id.frag_give_bonus_tv_give));
        assertTrue(App.texts(App.topWindow()).contains("您输入及积分大于您当前积分"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        // None of the refused attempts sent a gift.
        assertNull(portal.request("oalapp_BonusGift"));

        amount.setText("50");
        App.click(give.findViewById(R.id.frag_give_bonus_tv_give));
        // A single customer goes out as AUIDList 31, with no separator.
        assertSent(portal.request("oalapp_BonusGift"), "AUIDList=31", "BUID=5", "Amount=50", "Content=赠送", "Remark=b");
        assertTrue(App.texts(App.topWindow()).contains("赠送成功"));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
        // Dismissing the success dialog finishes the give screen.
        assertTrue(give.isFinishing());
    }
}
