/*
 * Tests the share screens that the Mine tab opens, ActCustShare for role cz and ActSalesShare for
 * role ywy, and the invite record behind them. shareScreen stubs the portal's share string and
 * share value, logs in and taps through to the share screen. channel taps a channel row, which
 * fetches the string and the value and builds the link from the value's Url, a slash and the
 * string. The contact-list channel hands that link to ActPhoneList, the text invite posts it with
 * a phone number, and the WeChat rows only go on when that package is installed. The salesman's
 * invite record is paged in by pulling up at the end of a full page of 20 rows.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.customer.ActCustShare;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: sharing from the Mine tab (audience, channel, the portal's share string and URL) and the invite record. */
@RunWith(RobolectricTestRunner.class)
public class ShareInviteJobTest {
    @Rule public Portal portal = new Portal();

    /** The share screen that the Mine tab's 分享有奖 cell opens for this user. */
    static Activity shareScreen(Portal portal, String user) throws Exception {
        // Stubs given before any tap: the share string abc123, and a share value whose Content
        // holds a %s and a $RealName key; with them the link becomes the Url, a slash and abc123.
        portal.item("oalapp_BuildShareInfo", "ShareString=abc123");
        portal.item("oalapp_GetExtendValueByCode", "Url=http://share.example/reg|Content=%s邀请您注册$RealName");
        Activity main = App.mainScreen(portal, user);
        // the location permission request that the main screen sends first
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The tab's text view sits inside the clickable cell, so its parent takes the click.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.clickItem(main, "分享有奖");
        // The share screen is the next activity the main screen started, which is why the
        // permission request was drained first.
        return App.next(main);
    }

    @Test
    public void customerSharesTheLinkAndInvitesByText() throws Exception {
        Activity share = shareScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        assertTrue(share instanceof ActCustShare);

        // the contact list gets the portal's share URL with this user's share string
        channel(share, "通讯录");
        // The share string is asked for the logged-in user's id, and the share value under the
        // customer code.
        assertEquals("CarUser/API oalapp_BuildShareInfo AUID=7", portal.request("oalapp_BuildShareInfo"));
        assertTrue(portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=CustomerSharedValue"));
        Activity contacts = App.next(share);
        assertTrue(contacts instanceof ActPhoneList);
        assertEquals("http://share.example/reg/abc123", contacts.getIntent().getStringExtra("URL"));

        // a bad phone number sends nothing
        EditText phone = (EditText) share.findViewById(R.id.act_cust_share_edit_input_phone);
        // Seven digits is not a valid phone number, so no SMS request is made.
        phone.setText("1380000");
        App.clickText(share, "发送邀请短信");
        assertNull(portal.request("oaluser_ShareUserSms"));

        phone.setText("13800000001");
        App.clickText(share, "发送邀请短信");
        // The request carries the user, the phone and the full link; the expected line ends with a
        // space after the Url field.
        assertEquals("CarUser/API oaluser_ShareUserSms UserID=7 Phone=13800000001 Url=http://share.example/reg/abc123 ",
                portal.request("oaluser_ShareUserSms"));
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送成功！"));
        // After a successful send the field is emptied for the next number.
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void weChatSharingNeedsWeChat() throws Exception {
        Activity share = shareScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        // With no WeChat package installed the row only toasts and fetches nothing.
        channel(share, "微信好友");
        assertEquals("未检测到您的微信", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_BuildShareInfo"));

        // with WeChat on the phone the share string and the URL are fetched and handed to WeChat
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under this name in the shadow package manager is enough for the
        // screen's check to pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ShadowToast.reset();
        channel(share, "朋友圈");
        assertEquals("CarUser/API oalapp_BuildShareInfo AUID=7", portal.request("oalapp_BuildShareInfo"));
        assertTrue(portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=CustomerSharedValue"));
        // No toast after the reset shows that the share went on without the warning.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salesmanChoosesTheAudienceOfTheLink() throws Exception {
        Activity share = shareScreen(portal, "UserID=9|UnitID=3|RealName=李四|Roles=ywy");
        assertTrue(share instanceof ActSalesShare);

        // customers by default
        channel(share, "通讯录");
        // The salesman's link to customers uses the SalesmanToOwnerShare value, and choosing
        // 分享给业务员 switches it to SalesmanSharedValue.
        assertTrue(portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=SalesmanToOwnerShare"));
        assertEquals("http://share.example/reg/abc123", App.next(share).getIntent().getStringExtra("URL"));

        App.clickText(share, "分享给业务员");
        channel(share, "通讯录");
        assertTrue(portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=SalesmanSharedValue"));
        assertTrue(App.next(share) instanceof ActPhoneList);
    }

    /** Share content without a "$" and its user-data keys is shared as it is, by both screens. */
    @Test
    public void contentWithoutKeysIsSharedAsItIs() throws Exception {
        // Runs once for each role, so both share screens are checked with the same plain content.
        for (String user : new String[]{"UserID=7|RealName=张三|Roles=cz", "UserID=9|UnitID=3|RealName=李四|Roles=ywy"}) {
            Activity share = shareScreen(portal, user);
            // The value is replaced after the screen is open, which works because it is only
            // fetched when a channel is tapped.
            portal.item("oalapp_GetExtendValueByCode", "Url=http://share.example/reg|Content=欢迎注册");
            channel(share, "通讯录");
            assertEquals("http://share.example/reg/abc123", App.next(share).getIntent().getStringExtra("URL"));
            // Content with no $ key reaches the screen's field unchanged.
            assertEquals("欢迎注册", org.robolectric.util.ReflectionHelpers.getField(share, "tempCotent"));
        }
    }

    @Test
    public void customerSeesTheInviteBonusAndWhoRegistered() throws Exception {
        Activity share = shareScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        portal.item("oalapp_UserSharedMoney3", "ShareMoney=12.5");
        // One row has a UserName and the other only a LoginName, and each is listed under the name
        // it has.
        portal.items("oalapp_UserSharedRegisterList3", "UserName=王五|RegisterTime=2020-01-01|BXCount=2",
                "LoginName=zhaoliu|RegisterTime=2020-01-02|BXCount=0");
        App.clickText(share, "点击查看");
        Activity invites = App.next(share);
        assertTrue(invites instanceof ActInviteSuccess);
        List<String> texts = App.texts(invites);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("成功邀请", "￥ 12.5", "王五", "注册时间:2020-01-01",
                "zhaoliu", "注册时间:2020-01-02")));
        // customers see no policy count
        assertTrue(!texts.contains("已买2单"));
        assertEquals("InsUser/API oalapp_UserSharedMoney3 UserID=7", portal.request("oalapp_UserSharedMoney3"));
        // The customer's list starts at page 1.
        assertTrue(portal.request("oalapp_UserSharedRegisterList3").contains(" PageIndex=1"));
    }

    @Test
    public void salesmanPagesThroughRegistrationsWithTheirPolicies() throws Exception {
        Activity share = shareScreen(portal, "UserID=9|UnitID=3|RealName=李四|Roles=ywy");
        // An empty ShareMoney shows as ￥ 0.
        portal.item("oalapp_UserSharedMoney3", "ShareMoney=");
        String[] page = new String[20];
        // Twenty rows make a full page: row 0 has no policies and shows 未够保险, and every other row
        // has a count of 3.
        for (int i = 0; i < page.length; i++) page[i] = "UserName=客户" + i + "|RegisterTime=2020-01-01|BXCount=" + (i == 0 ? 0 : 3);
        portal.items("oalapp_UserSharedRegisterListByPU3", page);
        App.clickText(share, "点击查看");
        Activity invites = App.next(share);
        List<String> texts = App.texts(invites);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("￥ 0", "客户0", "未够保险")));
        ListView list = (ListView) invites.findViewById(R.id.act_invite_success_listview);
        // The third text of row 1 is its policy count.
        assertEquals("已买3单", App.texts(list.getAdapter().getView(1, null, list)).get(2));

        // pulling up at the end of a full page loads the next one, and a short page is the last
        portal.items("oalapp_UserSharedRegisterListByPU3", "UserName=客户20|RegisterTime=2020-02-01|BXCount=1");
        // Selecting the last of the 20 rows puts the list at its end, where a pull-up loads more.
        list.setSelection(19);
        pullUp(invites);
        // A count of 21 means page 2 was appended to page 1 rather than replacing it.
        Portal.await(() -> list.getAdapter().getCount() == 21);
        assertTrue(portal.requests().toString(), portal.requests().stream().anyMatch(line ->
                line.startsWith("InsUser/API oalapp_UserSharedRegisterListByPU3 ") && line.contains(" PageIndex=2")));
        // A second pull-up at the new end must not ask for page 3, because page 2 held fewer than
        // 20 rows.
        list.setSelection(20);
        pullUp(invites);
        Portal.settle();
        assertTrue(portal.requests().stream().noneMatch(line -> line.contains(" PageIndex=3")));
    }

    /** Taps the share channel row that shows this text. */
    private static void channel(Activity share, String text) throws Exception {
        // Channel rows take clicks on the row, so the parent of the matching text view is clicked.
        App.click((View) App.withText(share.getWindow().getDecorView(), text).getParent());
    }

    /** Pulls the invite list up with a finger, then lets the delayed load run. */
    private static void pullUp(Activity invites) throws Exception {
        // Idling the main looper for 600 ms, past the delay, runs the posted load, and settle then
        // lets its portal reply arrive.
        App.pullUp(invites.findViewById(R.id.act_invite_success_swipe));
        // the load is posted 500 ms later
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        Portal.settle();
    }
}
