/*
 * Covers the merchants a customer follows: the list reached from the 我的 tab, a merchant's details
 * with its remark editor, pull to refresh, and unfollowing from the list or the details menu. It
 * also covers following a new merchant through the search screen or a scanned card. Each test
 * queues portal answers per method before the step that asks for them. A later call for the same
 * method overwrites that method's answer file, so tests requeue between steps to change what
 * reloads return. Requests are checked through the log: request() gives the first line of a
 * method, and count() gives how many were sent.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.qrcode.QrCodeJobTest;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.productcenter.ActProductCenterList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J28: the merchants a user follows (ActMyFollow), their details and remarks, and following by search or scan. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * The customer every test logs in as. UserID 7 reappears as UserID or AUID in the logged
     * requests.
     */
    static final String CUSTOMER = "UserID=7|RealName=张三|Roles=cz";
    /**
     * This merchant has 30 points and the remark 常去. Both show up later: in the unfollow prompt
     * and as the remark editor's starting text.
     */
    static final String JIA = "BUID=5|BUName=甲店|Bonus=30|AURemark=常去";
    /**
     * With Bonus=0 the unfollow prompt names no points and asks only the bare question.
     */
    static final String YI = "BUID=6|BUName=乙店|Bonus=0";

    /** 我的 tab → 我的关注. */
    private Activity follows() throws Exception {
        Activity main = App.mainScreen(portal, CUSTOMER);
        // The click goes to the parent of the text view that withText finds, that is, the tab
        // around the label.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_follow));
        Activity follows = App.next(main);
        assertTrue(follows instanceof ActMyFollow);
        return follows;
    }

    private static View row(Activity activity, String text) {
        View view = App.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    private Activity details(Activity follows, String name) throws Exception {
        // The row's own layout is clicked, not its unfollow text view, to open the merchant's
        // details.
        App.click(row(follows, name).findViewById(R.id.listlay_my_follow_item_rlay));
        Activity details = App.next(follows);
        assertTrue(details instanceof ActMyFollowSalesDetail);
        return details;
    }

    private static void okDialog(String text) throws Exception {
        // The top window's texts go into the failure message, so a wrong dialog shows what it did
        // hold.
        assertTrue(App.texts(App.topWindow()).toString(), App.texts(App.topWindow()).contains(text));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
    }

    private int count(String method) throws Exception {
        int n = 0;
        // Field 1 of each logged "path METHOD ..." line is the method, so this counts every
        // request of that method since the test began.
        for (String line : portal.requests()) if (line.split(" ")[1].equals(method)) n++;
        return n;
    }

    @Test
    public void followsAreListedAndAMerchantShownAndRemarked() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA, YI);
        portal.item("oalapp_GetBuInfo", "Name=甲店|ContactTel=0571-1234|Info=洗车保养");
        Activity follows = follows();
        // Logged line order is path, then method, then params. The list is asked for by the
        // customer's UserID.
        assertEquals("CarUser/API oalapp_GetMyFollow UserID=7", portal.request("oalapp_GetMyFollow"));
        assertTrue(App.texts(follows).containsAll(Arrays.asList("我的关注", "甲店", "乙店")));

        Activity details = details(follows, "甲店");
        // The details screen asks for the merchant by the BUID of the tapped row, 5 for 甲店.
        assertEquals("BuCarUser/API oalapp_GetBuInfo BUID=5", portal.request("oalapp_GetBuInfo"));
        List<String> texts = App.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("商家详情", "商铺积分", "产品中心", "备注", "甲店",
                "0571-1234", "甲店简介:", "洗车保养")));

        // 备注 opens the remark editor, prefilled with the AURemark of the list item, 常去.
        App.clickItem(details, "备注");
        EditText remark = details.findViewById(R.id.frag_my_follow_sales_remark_edit);
        assertEquals("常去", remark.getText().toString());
        remark.setText("很好");
        App.clickText(details, "完成");
        // The params are logged in this order: BUID, UserID, then the edited AURemark.
        assertEquals("CarUser/API oalapp_RemarkMyFollow BUID=5 UserID=7 AURemark=很好", portal.request("oalapp_RemarkMyFollow"));
        // On success the details view comes back, and reopening the editor shows the new remark.
        assertTrue(App.texts(details).contains("商家详情"));
        App.clickItem(details, "备注");
        assertEquals("很好", ((EditText) details.findViewById(R.id.frag_my_follow_sales_remark_edit)).getText().toString());
    }

    @Test
    public void aRemarkTheServerRefusesKeepsTheRemarkView() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA);
        // Code 3 refuses the remark. Its ErrorInfo is the text the dialog must show.
        portal.error("oalapp_RemarkMyFollow", 3, "备注过长");
        Activity details = details(follows(), "甲店");
        App.clickItem(details, "备注");
        ((EditText) details.findViewById(R.id.frag_my_follow_sales_remark_edit)).setText("很好");
        App.clickText(details, "完成");
        // The refusal shows the server's ErrorInfo in a dialog. The editor stays open, since its
        // 完成 button is still shown.
        okDialog("备注过长");
        assertTrue(App.texts(details).contains("完成"));
        // The back key is sent through onKeyDown directly. settle then lets the switch back to the
        // details view run.
        details.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Portal.settle();
        assertTrue(App.texts(details).contains("商家详情"));
        App.clickItem(details, "备注");
        // The refused text is not kept: the editor shows the old remark 常去 again.
        assertEquals("常去", ((EditText) details.findViewById(R.id.frag_my_follow_sales_remark_edit)).getText().toString());
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA);
        Activity follows = follows();
        SwipeRefreshLayout swipe = follows.findViewById(R.id.act_my_follow_SwipeRefreshLayout);
        // The refresh listener is read from the layout's private field, so a pull can be fired
        // without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");

        // Requeued after the first load, so the pull gets both merchants.
        portal.items("oalapp_GetMyFollow", JIA, YI);
        pull.onRefresh();
        Portal.settle();
        // One list request comes from opening the screen and one from the pull.
        assertEquals(2, count("oalapp_GetMyFollow"));
        assertTrue(App.texts(follows).containsAll(Arrays.asList("甲店", "乙店")));
        // After the answer arrives, the spinner is turned off.
        assertFalse(swipe.isRefreshing());

        // With no items, the answer has count 0 and no Item element, and the empty-list image is
        // shown.
        portal.items("oalapp_GetMyFollow");
        pull.onRefresh();
        Portal.settle();
        assertEquals(View.VISIBLE, follows.findViewById(R.id.act_my_follow_imageview).getVisibility());

        // A failing answer with code 1 shows the other placeholder image,
        // act_my_follow_net_imageview.
        portal.error("oalapp_GetMyFollow", 1, "失败");
        pull.onRefresh();
        Portal.settle();
        assertEquals(View.VISIBLE, follows.findViewById(R.id.act_my_follow_net_imageview).getVisibility());
    }

    /** 取消关注 in the list names the points left with that merchant. */
    @Test
    public void unfollowingAsksWithThePointsLeft() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA, YI);
        Activity follows = follows();
        // 乙店 has no points, so the prompt is the bare question. 取消 then sends no delete request.
        App.click(row(follows, "乙店").findViewById(R.id.listlay_my_follow_item_tv_unremark));
        assertTrue(App.texts(App.topWindow()).contains("确定取消关注？"));
        App.click(App.withText(App.topWindow(), "取消"));
        assertNull(portal.request("oalapp_DelAuBu"));

        App.click(row(follows, "甲店").findViewById(R.id.listlay_my_follow_item_tv_unremark));
        // 甲店's Bonus=30 is worked into the prompt text.
        assertTrue(App.texts(App.topWindow()).contains("您在该商户还剩30积分，确定取消关注？"));
        // Requeued before confirming, so the reload that follows the delete returns only 乙店.
        portal.items("oalapp_GetMyFollow", YI);
        App.click(App.withText(App.topWindow(), "确定"));
        // The delete is logged with AUID, the user's 7, then BUID 5.
        assertEquals("BuCarUser/API oalapp_DelAuBu AUID=7 BUID=5", portal.request("oalapp_DelAuBu"));
        // The second list request is the reload that follows a successful delete.
        assertEquals(2, count("oalapp_GetMyFollow"));
        assertFalse(App.texts(follows).contains("甲店"));
    }

    @Test
    public void unfollowingTheLastMerchantEmptiesTheList() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA);
        Activity follows = follows();
        App.click(row(follows, "甲店").findViewById(R.id.listlay_my_follow_item_tv_unremark));
        // An empty answer is queued for the reload, so removing the only merchant leaves no rows.
        portal.items("oalapp_GetMyFollow");
        App.click(App.withText(App.topWindow(), "确定"));
        assertEquals("BuCarUser/API oalapp_DelAuBu AUID=7 BUID=5", portal.request("oalapp_DelAuBu"));
        assertEquals(2, count("oalapp_GetMyFollow"));
        assertFalse(App.texts(follows).contains("甲店"));
        // The list has no rows left, and the empty-list image is shown in their place.
        assertEquals(0, ((AdapterView<?>) follows.findViewById(R.id.act_my_follow_listview)).getCount());
        assertEquals(View.VISIBLE, follows.findViewById(R.id.act_my_follow_imageview).getVisibility());
    }

    @Test
    public void theMerchantsRowsAndMenuLeadOn() throws Exception {
        portal.items("oalapp_GetMyFollow", JIA);
        Activity details = details(follows(), "甲店");
        App.clickItem(details, "商铺积分");
        Intent bonus = App.nextIntent(details);
        assertEquals(ActCustBonus.class.getName(), bonus.getComponent().getClassName());
        // BONUS_TYPE 2, plus BUID and Bonus taken from the followed item. The default 0 in
        // getIntExtra shows the type was really put.
        assertEquals(2, bonus.getIntExtra("BONUS_TYPE", 0));
        assertEquals("5", bonus.getStringExtra("BUID"));
        assertEquals("30", bonus.getStringExtra("Bonus"));
        App.clickItem(details, "产品中心");
        Intent products = App.nextIntent(details);
        assertEquals(ActProductCenterList.class.getName(), products.getComponent().getClassName());
        assertEquals("5", products.getStringExtra("BUID"));
        // The product list is told it was opened from the follow screen.
        assertEquals("myfollow", products.getStringExtra("fromSource"));

        // The delete is refused first, with code 2.
        portal.error("oalapp_DelAuBu", 2, "请先用完积分");
        // The title's right button opens a menu, and 取消关注 in it brings up the same prompt as the
        // list's button.
        App.click(details.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "取消关注");
        assertTrue(App.texts(App.topWindow()).contains("您在该商户还剩30积分，确定取消关注？"));
        App.click(App.withText(App.topWindow(), "确定"));
        assertEquals("BuCarUser/API oalapp_DelAuBu AUID=7 BUID=5", portal.request("oalapp_DelAuBu"));
        okDialog("请先用完积分");
        // After a refused delete, the server's message is shown and the details screen stays open.
        assertFalse(details.isFinishing());

        // Then an empty successful answer is queued: the screen finishes and goes back to the
        // list.
        portal.items("oalapp_DelAuBu");
        App.click(details.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "取消关注");
        App.click(App.withText(App.topWindow(), "确定"));
        assertTrue(details.isFinishing());
        assertTrue(App.next(details) instanceof ActMyFollow);
    }

    /** The title's add button → 添加关注 → search: the search the opening screen's class names (ActMyFollow: merchants). */
    @Test
    public void aMerchantFoundBySearchIsFollowed() throws Exception {
        portal.items("oalapp_GetMyFollow", YI);
        // Search results carry LoginName, which the rows show. BUID 8 is what the intro screen
        // asks for.
        portal.items("oalcenter_AccountFindBu", "BUID=8|LoginName=丙店", "BUID=9|LoginName=丁店");
        // The empty ContactTel is shown as 电话：暂无 on the intro screen.
        portal.item("oalapp_GetBuInfo", "Name=丙店|ContactTel=|Info=轮胎");
        Activity follows = follows();
        App.click(follows.findViewById(R.id.frag_title_ribtn));
        Activity add = App.next(follows);
        assertTrue(add instanceof ActMyFollowAddFollow);
        App.click(add.findViewById(R.id.act_my_follow_add_follow_rlay_search));
        Activity search = App.next(add);
        assertTrue(search instanceof ActSearchUser);
        ((EditText) search.findViewById(R.id.frag_search_edit)).setText("丙");
        App.clickText(search, "搜索");
        // The typed text is sent under the param name String.
        assertEquals("UserSearch/API oalcenter_AccountFindBu String=丙", portal.request("oalcenter_AccountFindBu"));
        assertTrue(App.texts(search).containsAll(Arrays.asList("丙店", "丁店")));

        App.clickItem(search, "丙店");
        Activity intro = App.next(search);
        assertTrue(intro instanceof ActMyFollowSalesIntro);
        assertEquals("BuCarUser/API oalapp_GetBuInfo BUID=8", portal.request("oalapp_GetBuInfo"));
        // An exact list: the intro shows only these texts, in this order.
        assertEquals(Arrays.asList("商家详情", "丙店", "电话：暂无", "轮胎", "关注"), App.texts(intro));
        App.clickText(intro, "关注");
        // Following is logged with AUID, the user's 7, and the found merchant's BUID 8.
        assertEquals("BuCarUser/API oalapp_AddAuBu AUID=7 BUID=8", portal.request("oalapp_AddAuBu"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // On success the intro toasts 关注成功, closes, and returns to the follow list.
        assertTrue(intro.isFinishing());
        assertTrue(App.next(intro) instanceof ActMyFollow);
    }

    @Test
    public void aSearchThatFindsNoneOrFailsSaysSo() throws Exception {
        portal.items("oalapp_GetMyFollow", YI);
        Activity follows = follows();
        App.click(follows.findViewById(R.id.frag_title_ribtn));
        Activity add = App.next(follows);
        App.click(add.findViewById(R.id.act_my_follow_add_follow_rlay_search));
        Activity search = App.next(add);
        ((EditText) search.findViewById(R.id.frag_search_edit)).setText("戊");
        App.clickText(search, "搜索");
        okDialog("暂无用户");
        // A failing answer with code 4 is shown as a toast of its ErrorInfo, not in a dialog.
        portal.error("oalcenter_AccountFindBu", 4, "搜索太频繁");
        App.clickText(search, "搜索");
        assertEquals("搜索太频繁", ShadowToast.getTextOfLatestToast());
        // Both searches reached the portal, the failing one included.
        assertEquals(2, count("oalcenter_AccountFindBu"));
    }

    /** 添加关注 → 扫一扫 (merchants' codes only): the shop's card, picked from the gallery, is followed. */
    @Test
    public void aMerchantIsFollowedByScanningItsCard() throws Exception {
        portal.items("oalapp_GetMyFollow", YI);
        portal.item("oalapp_GetBuInfo", "Name=甲店|ContactTel=0571-1234|Info=洗车保养");
        // The follow request will be refused with code 5.
        portal.error("oalapp_AddAuBu", 5, "已关注该商户");
        Activity follows = follows();
        App.click(follows.findViewById(R.id.frag_title_ribtn));
        Activity add = App.next(follows);
        App.click(add.findViewById(R.id.act_my_follow_add_follow_rlay_textview));
        Activity capture = App.next(add);
        assertTrue(capture instanceof CaptureActivity);
        // The code's UnitID=5 reappears as BUID=5 in the info request checked below.
        QrCodeJobTest.pick(capture, QrCodeJobTest.card(GlobalData.getShareUrl() + "portal/register/k9?Type=b&UnitID=5"));
        Activity intro = App.next(capture);
        assertTrue(intro instanceof ActMyFollowSalesIntro);
        assertEquals("BuCarUser/API oalapp_GetBuInfo BUID=5", portal.request("oalapp_GetBuInfo"));
        App.clickText(intro, "关注");
        assertEquals("BuCarUser/API oalapp_AddAuBu AUID=7 BUID=5", portal.request("oalapp_AddAuBu"));
        okDialog("已关注该商户");
        // On refusal the intro stays open and its follow button stays enabled, so the user can try
        // again.
        assertFalse(intro.isFinishing());
        assertTrue(intro.findViewById(R.id.act_my_follow_sales_intro_btn_follow).isEnabled());
    }
}
