/*
 * Tests the user's account screen, the withdrawal form and the withdrawal records, on Robolectric.
 * Each test first registers answers with portal for the method names the screens call. It then
 * drives the views by id and checks two things: the texts shown, and the request lines portal
 * recorded. The helpers build the usual starting points: the account screen through the mine tab,
 * or the withdrawal form started directly with its extras. Answers must be registered before a
 * screen opens, because the screens ask for their data as they start.
 */
package com.belmevik.userapp.mine.myAccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActMineAccountGetMoney;
import com.belmevik.userapp.mine.ActMineAccountGetMoneyRecord;
import com.belmevik.userapp.realNameAuthentication.ActAuthentication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.belmevik.userapp.mine.MineJobTest.clickRow;
import static com.belmevik.userapp.mine.MineJobTest.dialogText;
import static com.belmevik.userapp.mine.MineJobTest.mineTab;
import static com.belmevik.userapp.mine.MineJobTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: my account, withdrawing money and the withdrawal records. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest {
    /**
     * A rule field, so each test gets its own portal with its own answers and its own recorded
     * requests.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Pipe-separated key=value pairs for the logged-in user. Callers append RealnameAuthState so
     * each test picks its authentication state. UserID=7 comes back in the recorded requests as
     * AUID=7, UserID=7 and ID=7.
     */
    static final String USER = "UserID=7|LoginName=zhang|RealName=张三|Roles=cz|RealnameAuthRealname=张三";

    /**
     * Registers the account answer first. cl_ID=5 reappears as ID=5 in the detail-list request,
     * and the balance 88.50 is shown as ￥88.50. Then it taps the account row on the mine tab and
     * returns the screen that opens, which must be an ActMyAccount.
     */
    Activity myAccount(String authState) throws Exception {
        portal.item("oalapp_GetAccountDetails3", "cl_ID=5|cl_Money=88.50");
        portal.items("oalapp_AccountDetailsListByAcid3",
                "cl_Money=+20.00|TypeName=红包转入|cl_Time=2024-05-01 10:30:00",
                "cl_Money=-10.00|TypeName=提现|cl_Time=2024-05-03 08:05:00");
        Activity main = mineTab(portal, USER + "|RealnameAuthState=" + authState);
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_account));
        Activity account = App.next(main);
        assertTrue(account instanceof ActMyAccount);
        return account;
    }

    /** The withdrawal form as FragAccountDetail opens it for the user logged in. */
    Activity getMoney(String money) throws Exception {
        // Logs in through the main screen only when nobody is logged in yet. A second call in the
        // same test, as in the balance-check test, therefore reuses the session.
        if (!com.belmevik.comlib.GlobalData.isLogin()) App.mainScreen(portal, USER + "|RealnameAuthState=2");
        // The "money" extra is the balance the form checks amounts against: "30" allows amounts up
        // to 30, and "0" allows none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMineAccountGetMoney.class)
                .putExtra("money", money).putExtra("authName", "张三");
        return App.start(intent);
    }

    /**
     * Taps the account-type row, then takes the content of the latest popup window and clicks the
     * row whose itemname equals the name. The rows come from the oalapp_GetItemList answers, so
     * the tests register those before opening the form.
     */
    void pickType(Activity form, String name) throws Exception {
        App.click(form.findViewById(R.id.act_mine_account_get_money_llay_item0));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow((AdapterView<?>) popup.findViewById(R.id.pop_new_preinsu_list_listview), "itemname", name);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void myAccountShowsTheBalanceAndWithdraws() throws Exception {
        portal.items("oalapp_GetItemList", "itemname=支付宝|itemvalue=1", "itemname=银行卡|itemvalue=2");
        Activity account = myAccount("2");
        assertTrue(App.texts(account).containsAll(Arrays.asList("我的账户", "￥88.50")));
        assertEquals("UserAccount/API oalapp_GetAccountDetails3 AUID=7", portal.request("oalapp_GetAccountDetails3"));
        assertEquals("UserAccount/API oalapp_AccountDetailsListByAcid3 ID=5 PageIndex=1 PageItems=20",
                portal.request("oalapp_AccountDetailsListByAcid3"));
        // Each timestamp is split into a date with slashes and an hours:minutes time with the
        // seconds dropped. The sign stays on the amount.
        assertTrue(rowTexts((AdapterView<?>) account.findViewById(R.id.frag_my_account_detail_listview)).containsAll(
                Arrays.asList("+20.00", "2024/05/01", "10:30", "红包转入", "-10.00", "2024/05/03", "08:05", "提现")));

        App.click(account.findViewById(R.id.frag_my_account_detail_tv_withdraw));
        Activity form = App.next(account);
        assertTrue(form instanceof ActMineAccountGetMoney);
        assertTrue(App.texts(form).containsAll(Arrays.asList("申请提现", "张三", "目前账户余额88.50元")));
        // The form asks for its payment types as soon as it opens, with the fixed code
        // PayMentType.
        assertEquals("DfcmPublic/API oalapp_GetItemList CODE='PayMentType'", portal.request("oalapp_GetItemList"));

        pickType(form, "支付宝");
        type(form, R.id.act_mine_account_get_money_edit_value2, "zhang@pay.example");
        type(form, R.id.act_mine_account_get_money_edit_value3, "50");
        App.click(form.findViewById(R.id.act_mine_account_get_money_tv_bot));
        // Submitting is asynchronous, so the test polls until the success dialog text appears.
        Portal.await(() -> "申请已提交!".equals(dialogText()));
        // AccType is the picked row's itemvalue (1 for the first type), and AccName is the
        // authName extra. ApplyMoney is the amount exactly as typed. PUID and Remark go out empty.
        assertEquals("UserAccount/API oalapp_UserApplyMoneyByAccount3 AccTypeName=支付宝 AccName=张三 AccType=1 "
                        + "ApplyMoney=50 PUID= UserID=7 AccCode=zhang@pay.example AccExt=-1 Remark=",
                portal.request("oalapp_UserApplyMoneyByAccount3"));
        // Confirming the success dialog closes the form.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_check_btn));
        assertTrue(form.isFinishing());
    }

    @Test
    public void withdrawingNeedsRealNameAuthentication() throws Exception {
        // With state "0", tapping withdraw shows a dialog asking for authentication instead of
        // opening the form.
        Activity account = myAccount("0");
        App.click(account.findViewById(R.id.frag_my_account_detail_tv_withdraw));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("请先进行实名认证"));
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(ActAuthentication.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing "state" extra fail the check; the authentication screen
        // receives 0.
        assertEquals(0, next.getIntExtra("state", -1));

        // while the authentication is being reviewed
        portal.item("oalapp_UserSingle3", USER + "|RealnameAuthState=1");
        // A freshly started account screen picks up state 1 from the oalapp_UserSingle3 answer. It
        // then shows the under-review message and starts nothing.
        Activity again = App.start(new Intent(RuntimeEnvironment.getApplication(), ActMyAccount.class));
        App.click(again.findViewById(R.id.frag_my_account_detail_tv_withdraw));
        assertEquals("您的实名认证正在审核中，请稍等", dialogText());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void withdrawalFormChecksItsFieldsAndTheBalance() throws Exception {
        portal.items("oalapp_GetItemList", "itemname=支付宝|itemvalue=1", "itemname=银行卡|itemvalue=2");
        Activity form = getMoney("30");
        View submit = form.findViewById(R.id.act_mine_account_get_money_tv_bot);
        // The checks run in a fixed order: account type, account number, then amount. Each click
        // stops at the first gap, so the test fills one field per click to reach each message.
        App.click(submit);
        assertEquals("账户类型未选!", dialogText());
        pickType(form, "银行卡");
        App.click(submit);
        assertEquals("账户账号未填!", dialogText());
        type(form, R.id.act_mine_account_get_money_edit_value2, "6222000011112222");
        App.click(submit);
        assertEquals("提现金额未填!", dialogText());
        // 30.01 is one cent over the balance of 30. It is rejected with a toast, not a dialog.
        type(form, R.id.act_mine_account_get_money_edit_value3, "30.01");
        App.click(submit);
        assertEquals("您的余额不足！", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is no amount
        type(form, R.id.act_mine_account_get_money_edit_value3, ".");
        // "." passes the empty check but fails the format check, which reports through a dialog.
        App.click(submit);
        assertEquals("提现金额格式不正确!", dialogText());

        // nothing to withdraw at all
        Activity empty = getMoney("0");
        pickType(empty, "银行卡");
        type(empty, R.id.act_mine_account_get_money_edit_value2, "6222000011112222");
        type(empty, R.id.act_mine_account_get_money_edit_value3, "1");
        App.click(empty.findViewById(R.id.act_mine_account_get_money_tv_bot));
        // With a zero balance the toast has no trailing exclamation mark, unlike the over-balance
        // toast above. No withdrawal request is sent.
        assertEquals("您的余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_UserApplyMoneyByAccount3"));
    }

    @Test
    public void withdrawalRecordsLoadPageByPage() throws Exception {
        // Twenty rows make exactly one page of the PageItems=20 the screen asks for; the test then
        // pulls up for a second page.
        String[] page = new String[20];
        for (int i = 0; i < 20; i++) {
            // For i=0 the AccCode becomes 622200000 and Money becomes 1, which the first row shows
            // as ￥1. State=1 is shown as the not-yet-reviewed label.
            page[i] = "AccCode=62220000" + i + "|AccName=张三|State=1|AccTypeName=银行卡|Money=" + (i + 1) + "|ApplyTime=2024-05-01";
        }
        portal.items("oalapp_UserApplylistById3", page);
        Activity form = getMoney("30");
        App.clickText(form, "提现记录");
        Activity records = App.next(form);
        assertTrue(records instanceof ActMineAccountGetMoneyRecord);
        assertEquals("UserAccount/API oalapp_UserApplylistById3 ID=7 PageIndex=1 PageItems=20",
                portal.request("oalapp_UserApplylistById3"));
        ListView list = (ListView) records.findViewById(R.id.act_mine_get_money_record_listview);
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(rowTexts(list).containsAll(Arrays.asList("622200000", "未审核", "银行卡", "￥1", "2024-05-01")));

        // pulling up at the end of the list asks for the next page and adds it
        portal.items("oalapp_UserApplylistById3",
                "AccCode=1|State=5|Money=7", "AccCode=2|State=2|Money=8", "AccCode=3|State=3|Money=9");
        // Replaces the answer before the pull, so the page-2 request receives these three rows: 20
        // + 3 = 23. The states 5, 2 and 3 map to the paid, approved and rejected labels.
        list.setSelection(19);
        Portal.settle();
        // to the end of the last row, which is taller than the list here
        list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom());
        Portal.settle();
        App.pullUp(records.findViewById(R.id.act_mine_get_money_record_swipe));
        Portal.await(() -> list.getAdapter().getCount() == 23);
        // The second request asks for PageIndex=2 with the same page size.
        assertTrue(portal.requests().contains("UserAccount/API oalapp_UserApplylistById3 ID=7 PageIndex=2 PageItems=20"));
        assertTrue(rowTexts(list).containsAll(Arrays.asList("已打款", "审核通过", "审核不通过", "￥9")));
    }
}
