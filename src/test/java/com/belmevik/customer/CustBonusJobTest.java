/*
 * Drives the customer bonus screens end to end under Robolectric. Each test stubs portal replies,
 * walks the app from the main screen or starts ActCustBonus directly, and then checks both the
 * texts shown and the request lines the portal recorded. The mine-tab path lists the general
 * balance and one row per followed shop, opens one shop's log, goes back and opens the general
 * log. The pay-code path reads a scanned code and fills the shop and general point boxes from the
 * fetched balances. After the pay password is checked, it sends the deal. Request lines are
 * matched token by token through assertSent.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belmevik.qrcode.QRcodeAnalysis;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J13: the customer's bonus (ActCustBonus and customer/bonus fragments), from the mine tab and from a shop's pay code. */
@RunWith(RobolectricTestRunner.class)
public class CustBonusJobTest {
    /**
     * Every step of a test shares this rule: replies registered on it before the screens open are
     * what the screens receive, and each request they send is kept for the asserts.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Passes when the request was sent and each param appears as a whole space-separated token.
     * Padding the line with a trailing space lets the last token match too, so "UserID=7" is found
     * at the end of a line but not inside "UserID=70".
     */
    private static void assertSent(String line, String... params) {
        assertTrue(line, line != null);
        for (String param : params) assertTrue(line, (line + " ").contains(" " + param + " "));
    }

    /**
     * The password dialog is the topmost window, so its views are looked up there rather than in
     * the pay activity.
     */
    private static View dialog() {
        return App.topWindow();
    }

    /** Runs the app until the activity (or the window over it, when null) shows this text: some steps chain requests. */
    private static void awaitText(Activity activity, String text) throws Exception {
        // Portal.await polls the condition. A null activity is passed after paying, when the
        // success message sits in a window over the screen.
        Portal.await(() -> App.texts(activity == null ? App.topWindow() : activity.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void myBonusListsUnitsThenUnitAndGeneralDetails() throws Exception {
        // The stubbed replies are the general balance, two followed shops with their own balances,
        // a shop log and a general log. The sign of Amount decides whether a row shows "+5" or
        // "-3".
        portal.item("oalapp_UserInfo", "Bonus=350");
        portal.items("oalapp_GetMyFollow", "BUID=21|BUName=甲店|Bonus=120", "BUID=22|BUName=乙店|Bonus=40");
        portal.items("oalapp_UserUnitBonusLog", "Content=洗车|Amount=5|Time=2024-01-02", "Content=保养|Amount=-3|Time=2024-01-03");
        portal.items("oalapp_UserBonusLog", "ActionName=签到|Content=每日|Amount=2|Time=2024-02-01",
                "ActionName=兑换|Content=礼品|Amount=-10|Time=2024-02-02");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        // The mine tab is clicked through the parent of its label, the view that takes the click.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        android.widget.AdapterView<?> grid = main.findViewById(R.id.frag_main_new_mine_gridview);
        // The grid's items are maps whose "text" is the cell label. The loop clicks the cell
        // labelled 我的积分, so the next activity started from main is the bonus screen.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("我的积分".equals(((java.util.Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) App.clickItem(grid, i);
        }

        Activity bonus = App.next(main);
        assertTrue(bonus instanceof ActCustBonus);
        // The followed shops come from their own request, so the wait is for the last shop row
        // rather than for the screen to appear.
        awaitText(bonus, "乙店专用积分");
        List<String> texts = App.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("我的积分", "350", "当前专用积分",
                "甲店专用积分", "120分", "乙店专用积分", "40分")));
        assertSent(portal.request("oalapp_UserInfo"), "UserID=7");

        // Opening the second shop asks for its log with the user as AUID and that shop's BUID 22.
        // The detail then shows the same 40 the list row had.
        App.clickItem(bonus, "乙店专用积分");
        awaitText(bonus, "洗车");
        assertSent(portal.request("oalapp_UserUnitBonusLog"), "AUID=7", "BUID=22");
        texts = App.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("专用积分", "40", "洗车", "+5", "保养", "-3")));

        // The back key leaves the shop log for the list. Settling lets that change finish before
        // the title view, which opens the general log, is clicked.
        bonus.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Portal.settle();
        App.click(bonus.findViewById(R.id.frag_bonus_detail_flay_title));
        // General log rows join ActionName and Content with a space, so 签到 and 每日 show as "签到 每日".
        awaitText(bonus, "签到 每日");
        assertSent(portal.request("oalapp_UserBonusLog"), "UserID=7");
        texts = App.texts(bonus);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("通用积分", "350", "签到 每日", "+2", "兑换 礼品", "-10")));
    }

    /** A shop's pay code read by 扫一扫 (CaptureActivity hands its text to QRcodeAnalysis) opens the bonus payment. */
    private Activity payScreen(String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        android.widget.AdapterView<?> grid = main.findViewById(R.id.frag_main_new_mine_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("扫一扫".equals(((java.util.Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) App.clickItem(grid, i);
        }
        Activity capture = App.next(main);
        // The assertions below show how the scanned text is used: 12 goes out as the BUID, 50 is
        // shown as the price in yuan and 洗车 as the service item.
        assertTrue(QRcodeAnalysis.run(capture, "http://www.qrc.example/z/12&50&洗车", -1));
        Activity pay = App.next(capture);
        awaitText(pay, "服务项目：洗车");
        return pay;
    }

    @Test
    public void payCodeSpendsUnitThenGeneralBonusAfterThePayPassword() throws Exception {
        // Worked numbers: the price is 50, the shop balance 20 and the general balance 30. Both
        // boxes start full, and 50 - 20 - 30 leaves 0 in cash.
        portal.item("oalapp_UserInfo", "Bonus=30");
        portal.item("oalapp_GetBuInfo", "Name=甲店");
        portal.item("oalapp_GetMyBuBonus", "Bonus=20");
        Activity pay = payScreen("UserID=7|LoginName=zhang|RealName=张三|Roles=cz|IsSetPayPsw=1");
        assertTrue(pay instanceof ActCustBonus);
        assertSent(portal.request("oalapp_GetBuInfo"), "BUID=12");
        assertSent(portal.request("oalapp_GetMyBuBonus"), "AUID=7", "BUID=12");
        List<String> texts = App.texts(pay);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("服务项目：洗车", "收款方:甲店", "50元",
                "甲店专用积分剩余20", "通用积分剩余30", "还需支付现金0元")));
        assertEquals("20", ((EditText) pay.findViewById(R.id.frag_cust_bonus_pay_unit_edit_cash)).getText().toString());
        assertEquals("30", ((EditText) pay.findViewById(R.id.frag_cust_bonus_pay_general_edit_cash)).getText().toString());

        // Confirm opens the password dialog because the login carried IsSetPayPsw=1. The typed
        // password is checked before any deal is sent.
        App.click(pay.findViewById(R.id.frag_cust_bonus_pay_btn_cofirm));
        ((EditText) dialog().findViewById(R.id.dialog_pay_password_et_values)).setText("123456");
        App.click(dialog().findViewById(R.id.dialog_pay_password_tv_pay));
        awaitText(null, "支付积分成功！");
        // The check sends an MD5 of the login name, the typed password and a fixed suffix joined
        // with no separator, not the password itself.
        assertSent(portal.request("oaluser_CheckPPW"), "AUID=7", "PayPassword=" + com.belmevik.comlib.MD5.getMD5("zhang123456DFCM"));
        // The deal carries the general points as DfcmAmount and the shop points as UnitAmount,
        // with the service item as both TypeInfo and Content.
        assertSent(portal.request("oalapp_BonusDeal"), "AUID=7", "BUID=12", "TypeInfo=洗车", "DfcmAmount=30", "UnitAmount=20", "Content=洗车");
    }

    @Test
    public void payRefusesTooManyPointsAndAWrongPayPassword() throws Exception {
        portal.item("oalapp_UserInfo", "Bonus=30");
        portal.item("oalapp_GetBuInfo", "Name=甲店");
        portal.item("oalapp_GetMyBuBonus", "Bonus=20");
        // CheckPPW is made to fail with this message, which the screen shows as a toast.
        portal.error("oaluser_CheckPPW", 1, "支付密码错误");
        Activity pay = payScreen("UserID=7|LoginName=zhang|RealName=张三|Roles=cz|IsSetPayPsw=1");

        EditText unit = pay.findViewById(R.id.frag_cust_bonus_pay_unit_edit_cash);
        // Typing 25, above the shop balance of 20, is refused at once with a toast, and the box
        // falls back to 20.
        unit.setText("25");
        assertEquals("专用积分数值过大", ShadowToast.getTextOfLatestToast());
        assertEquals("20", unit.getText().toString());
        ((EditText) pay.findViewById(R.id.frag_cust_bonus_pay_general_edit_cash)).setText("10");
        assertTrue(App.texts(pay).contains("还需支付现金20元"));

        App.click(pay.findViewById(R.id.frag_cust_bonus_pay_btn_cofirm));
        ((EditText) dialog().findViewById(R.id.dialog_pay_password_et_values)).setText("000000");
        App.click(dialog().findViewById(R.id.dialog_pay_password_tv_pay));
        Portal.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed password check ends the flow before BonusDeal is sent.
        assertNull(portal.request("oalapp_BonusDeal"));
    }

    @Test
    public void payWithoutAPayPasswordOffersToSetOneAndSendsNothing() throws Exception {
        portal.item("oalapp_UserInfo", "Bonus=30");
        portal.item("oalapp_GetMyBuBonus", "Bonus=20");
        // IsSetPayPsw=0 makes confirm offer to set a password instead of opening the password
        // dialog, so neither the check nor the deal is sent.
        Activity pay = payScreen("UserID=7|LoginName=zhang|RealName=张三|Roles=cz|IsSetPayPsw=0");
        App.click(pay.findViewById(R.id.frag_cust_bonus_pay_btn_cofirm));
        assertTrue(App.texts(dialog()).contains("您还未设置支付密码"));
        assertNull(portal.request("oaluser_CheckPPW"));
        assertNull(portal.request("oalapp_BonusDeal"));
    }

    /** ActMyFollowSalesDetail's "商铺积分" opens one shop's bonus with ACT_BACK: its balance is fetched again and back leaves. */
    @Test
    public void unitBonusFromAFollowedShopFetchesItsBalanceAndBackLeaves() throws Exception {
        portal.item("oalapp_GetMyBuBonus", "Bonus=88");
        portal.items("oalapp_UserUnitBonusLog", "Content=洗车|Amount=5|Time=2024-01-02", "Content=保养|Amount=-3|Time=2024-01-03");
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActCustBonus.class);
        // These extras stand for the follow screen's launch. The Bonus of 60 passed here is
        // replaced by the fetched 88, which is what awaitText waits on.
        intent.putExtra("BONUS_TYPE", 2);
        intent.putExtra("Bonus", "60");
        intent.putExtra("ACT_BACK", "ActMyFollowSalesDetail");
        intent.putExtra("BUID", "21");
        Activity bonus = App.start(intent);
        awaitText(bonus, "88");
        assertSent(portal.request("oalapp_GetMyBuBonus"), "AUID=7", "BUID=21");
        assertSent(portal.request("oalapp_UserUnitBonusLog"), "AUID=7", "BUID=21");
        assertTrue(App.texts(bonus).containsAll(java.util.Arrays.asList("88", "洗车", "+5", "保养", "-3")));
        // With ACT_BACK set, the title's back button finishes the activity.
        App.click(bonus.findViewById(R.id.frag_title_libtn));
        assertTrue(bonus.isFinishing());
    }
}
