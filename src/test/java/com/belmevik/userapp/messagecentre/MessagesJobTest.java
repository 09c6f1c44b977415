/*
 * Robolectric tests cover the message centres opened by the home title bar's right button, which
 * depend on the user's role, and the API lines they send through the Portal rule. A customer gets
 * a promotions list and a notifications tab; the tab's unread count comes from its own request,
 * and opening an unread notification first marks it read. A salesman gets received messages, sent
 * records and a send form, each reached through the title bar's menu, and refused loads or sends
 * show a dialog. The last test starts the older ActMessageCenter directly, both with its ACT_TYPE
 * extra and without it. assertSent compares request parameters as whole space-separated tokens, so
 * their order does not matter.
 */
package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmevik.customer.ActCustTicket;
import com.belmevik.salesman.ActSalesmanMessageCenter;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.ActIntegralMallMyIntegral;
import com.belmevik.userapp.main.ActMessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: the message centres that the home title bar's message icon opens, and what they send. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {
    /**
     * One rule per test: answers and errors are queued per API method, and each sent request can
     * be read back as one line.
     */
    @Rule public Portal portal = new Portal();

    static final String CUSTOMER = "UserID=7|RealName=张三|Roles=cz";
    /**
     * UnitID 3 reappears as PUID and BUID in the salesman's requests, and UserID 9 as SID and
     * AUID.
     */
    static final String SALESMAN = "UserID=9|UnitID=3|RealName=李四|Roles=ywy";

    /** The main screen of this user, with the title bar's message icon tapped: the screen it opens. */
    static Activity messageIcon(Portal portal, String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        // the location permission request that the main screen sends first
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click(main.findViewById(R.id.frag_title_ribtn));
        return App.next(main);
    }

    /** The customer's message centre: promotions, then notifications that are marked read and opened. */
    static Activity customerCentre(Portal portal, String... notifications) throws Exception {
        // Two promotions, each with the page address its row opens.
        portal.items("oalapp_UseraActionMessageList3",
                "Title=洗车优惠|Content=五折|Url=http://promo.example/1",
                "Title=保养特价|Content=八折|Url=http://promo.example/2");
        portal.items("oalapp_UserMessageList3", notifications);
        // An unread count of 2 gives the tab label 通知(2).
        portal.item("oalapp_UserMessageNOReadSingle3", "NOReadCount=2");
        return messageIcon(portal, CUSTOMER);
    }

    @Test
    public void customerMessageIconOpensPromotionsAndNotifications() throws Exception {
        Activity centre = customerCentre(portal,
                "ID=31|Title=优惠券到账|Content=一张洗车券|IsRead=0|OperTypeValue=10|OperTargetUser=7|OperTargetValue=3",
                "ID=32|Title=积分变动|Content=加 10 分|IsRead=1|OperTypeValue=8|OperTargetUser=7|OperTargetValue=4");
        assertTrue(centre instanceof ActMessageCenter2);
        List<String> texts = App.texts(centre);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("消息中心", "通知(2)", "洗车优惠", "保养特价")));
        // Promotions load page 1 with 20 items per page.
        assertEquals("UserMessage/API oalapp_UseraActionMessageList3 UserID=7 PageIndex=1 PageItems=20",
                portal.request("oalapp_UseraActionMessageList3"));

        // a promotion opens its page
        App.clickItem(centre, "洗车优惠");
        Activity page = App.next(centre);
        assertTrue(page instanceof ActMessageItemH5);
        // The page screen receives the clicked promotion's own Url.
        assertEquals("http://promo.example/1", page.getIntent().getStringExtra("Url"));

        // the notification tab: an unread one is marked read first, then opens the screen it names
        App.clickText(centre, "通知(2)");
        assertTrue(App.texts(centre).containsAll(java.util.Arrays.asList("优惠券到账", "积分变动")));
        assertEquals("UserMessage/API oalapp_UserMessageList3 UserID=7 PageIndex=1 PageItems=20",
                portal.request("oalapp_UserMessageList3"));
        App.clickItem(centre, "优惠券到账");
        // ID 31 has IsRead=0, so a mark-read request for it is sent before anything opens.
        assertSent("oalapp_ModifyUserMessage3", "UserID=7", "ID=31");
        // OperTypeValue 10 opens the ticket screen, flagged as reached from a notification.
        Activity tickets = App.next(centre);
        assertTrue(tickets instanceof ActCustTicket);
        assertTrue(tickets.getIntent().getBooleanExtra("Notification", false));
        // The tab label drops from 2 to 1 after the mark-read.
        assertTrue(App.texts(centre).contains("通知(1)"));
    }

    @Test
    public void readNotificationsOpenDirectlyAndOthersOnesOpenNothing() throws Exception {
        Activity centre = customerCentre(portal,
                "ID=32|Title=积分变动|Content=加 10 分|IsRead=1|OperTypeValue=8|OperTargetUser=7|OperTargetValue=4",
                "ID=33|Title=别人的消息|Content=不是你的|IsRead=1|OperTypeValue=10|OperTargetUser=8|OperTargetValue=5");
        App.clickText(centre, "通知(2)");

        App.clickItem(centre, "积分变动");
        // A notification already read sends no mark-read request; type 8 opens the points screen
        // directly.
        assertNull(portal.request("oalapp_ModifyUserMessage3"));
        assertTrue(App.next(centre) instanceof ActIntegralMallMyIntegral);

        // a notification addressed to another user
        App.clickItem(centre, "别人的消息");
        // OperTargetUser 8 is not the logged-in user 7, so tapping the notification starts
        // nothing.
        assertNull(App.next(centre));

        // the unread count refused by the portal shows its reason
        portal.error("oalapp_UserMessageNOReadSingle3", 2, "用户不存在");
        centre = App.start(centre.getIntent());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(dialog).containsAll(java.util.Arrays.asList("消息中心", "用户不存在")));
    }

    @Test
    public void salesmanReadsRecordsAndSendsAMessage() throws Exception {
        portal.items("oalapp_GetUserMsgList", "Title=新客户|Content=王五关注了你|SendTime=2020-01-01",
                "Title=新订单|Content=赵六下单|SendTime=2020-01-02");
        portal.items("oalapp_GetMsgList", "Title=普通消息|Content=周末洗车半价|SendTime=2020-02-01",
                "Title=普通消息|Content=新店开业|SendTime=2020-02-02");
        Activity centre = messageIcon(portal, SALESMAN);
        assertTrue(centre instanceof ActSalesmanMessageCenter);
        assertTrue(App.texts(centre).containsAll(java.util.Arrays.asList("普通消息", "新客户", "王五关注了你", "新订单")));
        // Received messages are asked for by the salesman's UserID.
        assertEquals("MessageCenter/API oalapp_GetUserMsgList UserID=9", portal.request("oalapp_GetUserMsgList"));

        menu(centre, "消息记录");
        assertTrue(App.texts(centre).containsAll(java.util.Arrays.asList("已发送消息", "周末洗车半价", "新店开业")));
        // Sent records are asked for by the salesman's unit, sent as PUID.
        assertEquals("MessageCenter/API oalapp_GetMsgList PUID=3", portal.request("oalapp_GetMsgList"));
        // The title bar's left button returns from the records to the received view.
        App.click(centre.findViewById(R.id.frag_title_libtn));
        assertTrue(App.texts(centre).contains("普通消息"));

        menu(centre, "发送消息");
        assertTrue(App.texts(centre).contains("消息发送"));
        // an empty message is refused and nothing is sent
        App.clickText(centre, "发送");
        // An empty text is refused in a dialog before any request goes out.
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送消息内容为空！"));
        assertNull(portal.request("oalapp_SendMsg"));

        ((EditText) centre.findViewById(R.id.frag_sales_message_send_edit)).setText("本周保养八折");
        App.clickText(centre, "发送");
        // The title is always the fixed 普通消息; only the content comes from the field.
        assertSent("oalapp_SendMsg", "PUID=3", "MsgTitle=普通消息", "MsgContent=本周保养八折");
        // back to the message centre
        assertTrue(App.texts(centre).contains("普通消息"));
    }

    @Test
    public void refusedLoadsAndSendsShowTheirMessage() throws Exception {
        // A failed load of received messages shows a dialog as soon as the centre opens.
        portal.error("oalapp_GetUserMsgList", 1, "失败");
        Activity centre = messageIcon(portal, SALESMAN);
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("获取消息失败！"));

        portal.error("oalapp_SendMsg", 1, "失败");
        menu(centre, "发送消息");
        ((EditText) centre.findViewById(R.id.frag_sales_message_send_edit)).setText("本周保养八折");
        App.clickText(centre, "发送");
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送消息失败！"));
        // A refused send keeps the form open so the text can be sent again.
        assertTrue(App.texts(centre).contains("消息发送"));
    }

    /**
     * ActMessageCenter (FragSendMessage, FragSelCust) is kept in the build as an older twin of the
     * salesman message centre: no screen starts it. Started with the ACT_TYPE it reads.
     */
    @Test
    public void olderSendScreenPicksCustomersOrSendsANotice() throws Exception {
        portal.items("oalapp_MyCustomer", "UserID=11|RealName=王五", "UserID=12|RealName=赵六");
        Activity main = App.mainScreen(portal, SALESMAN);
        // TYPE_MESSAGE selects the mode with a recipient picker.
        Intent intent = new Intent(main, ActMessageCenter.class).putExtra("ACT_TYPE", ActMessageCenter.TYPE_MESSAGE);
        Activity send = App.start(intent);
        // The send button starts disabled on this screen.
        assertFalse(send.findViewById(R.id.frag_message_send_btn).isEnabled());

        App.click(send.findViewById(R.id.frag_send_message_img_add));
        assertTrue(App.texts(send).containsAll(java.util.Arrays.asList("选择用户", "王五", "赵六")));
        // The customer picker lists the salesman's unit's customers, page 1 of 20.
        assertEquals("BuUser/API oalapp_MyCustomer BUID=3 PageIndex=1 PageItems=20", portal.request("oalapp_MyCustomer"));
        App.clickItem(send, "王五");
        App.clickText(send, "确定");
        assertTrue(App.texts(send).contains("收件人: 王五"));

        ((EditText) send.findViewById(R.id.frag_send_message_edit)).setText("您的车险快到期了");
        App.clickText(send, "发送");
        // The message goes from the salesman (SID 9) to the picked customer 11, and the screen
        // finishes after sending.
        assertSent("oalapp_SendMessage", "SID=9", "AUIDList=11", "Title=普通消息", "Content=您的车险快到期了", "Type=0");
        assertTrue(send.isFinishing());

        // without ACT_TYPE it sends a notice to all customers
        Activity notice = App.start(new Intent(main, ActMessageCenter.class));
        // Without ACT_TYPE, the recipient row is hidden and the button sends a notice from the
        // salesman's id, sent as AUID.
        assertEquals(View.GONE, notice.findViewById(R.id.frag_send_message_rlay_cust).getVisibility());
        ((EditText) notice.findViewById(R.id.frag_send_message_edit)).setText("免费洗车");
        App.click(notice.findViewById(R.id.frag_message_send_btn));
        assertSent("oalapp_SendNotice", "AUID=9", "Title=通知", "Content=免费洗车", "Type=0");
        assertTrue(notice.isFinishing());
    }

    /** METHOD was sent with each of these Key=value params. */
    private void assertSent(String method, String... params) throws Exception {
        // A method never sent gives a null line and fails with a clear message, not an exception.
        String line = portal.request(method);
        assertTrue(method + " not sent", line != null);
        List<String> sent = java.util.Arrays.asList(line.split(" "));
        // Each expected param must equal a whole token, so a value that contains a space never
        // matches.
        for (String param : params) assertTrue(line, sent.contains(param));
    }

    /** Taps the title bar's more button and the item of its menu that shows this text. */
    private static void menu(Activity centre, String item) throws Exception {
        App.click(centre.findViewById(R.id.frag_title_ribtn));
        // The menu item is found in the top window, where the popup menu opened by the right
        // button sits, and its parent row is clicked.
        App.click((View) App.withText(App.topWindow(), item).getParent());
    }
}
