/*
 * Robolectric tests that walk a salesman through the shop-coupon screen and the coupon-claim
 * screen, checking what the screens show and the exact requests they send. Each test first stores
 * the portal's answers for the API calls it expects, then opens a screen through a helper and taps
 * through it with App's click helpers. The portal records every request, so each test checks those
 * fields afterwards. Validation paths are checked by dismissing each prompt with okDialog and
 * asserting that the create, modify or send request was never recorded. The screen helpers
 * fromMyShop, awaitText, assertSent and clickRow are shared with SalesBonusJobTest.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.qrcode.QRcodeAnalysis;
import com.belmevik.salesman.ticket.ActSalesTicketRecv;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.belmevik.salesman.SalesBonusJobTest.assertSent;
import static com.belmevik.salesman.SalesBonusJobTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J16: the salesman's shop coupons (ActSalesTicket and salesman/ticket) and claiming a customer's coupon. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class SalesTicketJobTest {
    /**
     * JUnit makes a new test instance, and so a new Portal, for each test; answers stored with
     * item, items or error are set before the screen that calls them opens.
     */
    @Rule public Portal portal = new Portal();

    /**
     * One coupon row in the portal's Field=value|... form. The shop's coupon list and, in the
     * modify test, the sending records both use it. The shown values come from it: price 20, 3
     * months, 2 sent and 1 used.
     */
    static final String COUPONS = "CPMID=61|Title=洗车券|Content=满100可用|Price=20|Type=1|ClassValue=2|MonthsValid=3|LineMoney=100"
            + "|IsPublish=1|BUName=甲店|SentCount=2|UsedCount=1";

    /**
     * Expects the top window to show this text, then presses its check button so the next tap
     * reaches the screen again; the assertion message lists every text found, so a different
     * prompt is visible on failure.
     */
    private static void okDialog(String text) throws Exception {
        assertTrue(App.texts(App.topWindow()).toString(), App.texts(App.topWindow()).contains(text));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
    }

    /**
     * Reaches the coupon screen through the shop entry of SalesBonusJobTest.fromMyShop and fails
     * if that entry started any other activity.
     */
    private Activity shopTickets() throws Exception {
        Activity tickets = SalesBonusJobTest.fromMyShop(portal, "商铺优惠券");
        assertTrue(tickets instanceof ActSalesTicket);
        return tickets;
    }

    @Test
    public void newCouponIsCheckedCreatedAndShownForSending() throws Exception {
        // Answers for every call this flow makes: the list loaded on opening, the shop info and
        // the create call.
        portal.items("oalapp_CouponsList3", COUPONS);
        portal.item("oalapp_GetBuInfo", "Name=甲店");
        portal.item("oalapp_CouponsCreate3", "CPMID=77");
        Activity tickets = shopTickets();
        // The title's right button opens a menu; its item text carries trailing spaces, and
        // clickItem matches text exactly, so they are part of the string.
        App.click(tickets.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "新增券   ");
        assertTrue(App.texts(tickets).contains("添加优惠券"));

        // Each submit of the incomplete form shows only the first unmet check, in the order date,
        // type, name, price, so the fields are filled one per round.
        View submit = tickets.findViewById(R.id.frag_sales_ticket_new_btn_sel);
        App.click(submit);
        okDialog("请填写有效日期！");
        ((EditText) tickets.findViewById(R.id.edittext_dur_date)).setText("3");
        App.click(submit);
        okDialog("请选择优惠券类型！");
        App.click(tickets.findViewById(R.id.frag_sales_ticket_new_type_more));
        // The type picker is a popup, so its cash-coupon option is looked up in the top window;
        // the form then shows the chosen type's name.
        App.click(App.topWindow().findViewById(R.id.xianjinquan));
        assertTrue(App.texts(tickets).contains("现金券"));
        App.click(submit);
        okDialog("请填写优惠券名称！");
        ((EditText) tickets.findViewById(R.id.frag_sales_ticket_new_name_edit_title)).setText("保养券");
        App.click(submit);
        okDialog("请填写优惠金额！");
        // No create request has been recorded while any check failed.
        assertNull(portal.request("oalapp_CouponsCreate3"));

        ((EditText) tickets.findViewById(R.id.frag_sales_ticket_new_price_edit_title)).setText("50");
        ((EditText) tickets.findViewById(R.id.frag_sales_ticket_new_desc_edit_title)).setText("仅限周末");
        App.click(submit);
        // StartTime is sent as today's date, so the expected value is formatted the same way,
        // yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The price typed goes out as Price=50; the threshold, never typed, goes out as
        // LineMoney=0, and the new coupon is sent with IsPublish=0.
        assertSent(portal.request("oalapp_CouponsCreate3"), "BUID=5", "Title=保养券", "Content=仅限周末", "ClassValue=2",
                "MonthsValid=3", "StartTime=" + today, "OverTime=", "Price=50", "LineMoney=0", "Type=1", "IsPublish=0");
        // After creating, the screen shows the send view for the new coupon with its title, the
        // months typed and the price.
        List<String> texts = App.texts(tickets);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("赠送优惠券", "保养券", "有效日期:3个月", "甲店", "50")));
    }

    @Test
    public void aCouponIsSentToTheCustomersChosenFromTheList() throws Exception {
        // Picking the first and third of three customers makes the sent id list 31;33, which shows
        // that only the chosen rows are sent.
        portal.items("oalapp_CouponsList3", COUPONS);
        portal.items("oalapp_MyCustomer", "UserID=31|RealName=王五", "UserID=32|RealName=赵六", "UserID=33|RealName=钱七");
        Activity tickets = shopTickets();
        // The list loads after the screen opens, so the test waits for the coupon title before
        // checking the request.
        SalesBonusJobTest.awaitText(tickets, "洗车券");
        assertSent(portal.request("oalapp_CouponsList3"), "BUID=5");
        List<String> texts = App.texts(tickets);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("商铺优惠券", "洗车券", "满100可用", "有效日期:3个月", "甲店", "20")));

        // Selecting the coupon row and pressing send opens the send form; sending there with no
        // customer chosen prompts and records no SendCP request.
        App.click(tickets.findViewById(R.id.listlay_ticket_rlay_word));
        App.click(tickets.findViewById(R.id.frag_sales_ticket_send_btn_sel));
        App.clickText(tickets, "赠送");
        okDialog("请选择客户");
        assertNull(portal.request("oalapp_SendCP"));

        // The add-client button loads the salesman's customers, the first page of 20.
        App.click(tickets.findViewById(R.id.frag_sales_ticket_add_client_btn_sel));
        assertSent(portal.request("oalapp_MyCustomer"), "BUID=5", "PageIndex=1", "PageItems=20");
        App.clickItem(tickets, "王五");
        App.clickItem(tickets, "钱七");
        // Confirming writes the chosen names into the form joined by a comma.
        App.clickText(tickets, "确定");
        assertTrue(App.texts(tickets).contains("王五,钱七"));
        App.click(tickets.findViewById(R.id.frag_sales_ticket_add_client_check_send));
        App.clickText(tickets, "赠送");
        // Sending completes asynchronously, so the test waits until the message request is
        // recorded; both requests carry the chosen ids joined by a semicolon.
        Portal.await(() -> portal.request("oalapp_SendMessage") != null);
        assertSent(portal.request("oalapp_SendCP"), "CPMID=61", "AUIDList=31;33");
        // The message points at coupon 61 through its URL, with type 8.
        assertSent(portal.request("oalapp_SendMessage"), "SID=9", "Title=洗车券", "Type=8", "URL=dfcmapp://cpid=61", "AUIDList=31;33");
        assertEquals("赠送成功！", ShadowToast.getTextOfLatestToast());
        // A successful send leaves a toast and brings back the coupon list title.
        assertTrue(App.texts(tickets).contains("商铺优惠券"));
    }

    @Test
    public void aCouponIsModifiedDeletedAndItsSendingsListed() throws Exception {
        portal.items("oalapp_CouponsList3", COUPONS);
        portal.items("oalapp_SentCPList", COUPONS);
        Activity tickets = shopTickets();
        SalesBonusJobTest.awaitText(tickets, "洗车券");
        // The first row's edit icon fills the modify form from that row: title, price, type name,
        // threshold, content and months.
        App.click(tickets.findViewById(R.id.listlay_ticket_img_edit));
        assertTrue(App.texts(tickets).containsAll(Arrays.asList("修改优惠券", "洗车券", "20", "现金券", "100", "满100可用", "3")));
        EditText title = tickets.findViewById(R.id.frag_sales_ticket_new_name_edit_title);
        // A blanked name gets its own prompt, and no modify request is recorded.
        title.setText("");
        App.click(tickets.findViewById(R.id.frag_sales_ticket_new_btn_sel));
        okDialog("优惠券名称不能为空！");
        assertNull(portal.request("oalapp_CouponsModify3"));
        title.setText("精洗券");
        App.click(tickets.findViewById(R.id.frag_sales_ticket_new_btn_sel));
        // Only the title changed; every other field is sent as loaded from the row, with CPMID=61
        // naming the coupon.
        assertSent(portal.request("oalapp_CouponsModify3"), "CPMID=61", "BUID=5", "Title=精洗券", "Content=满100可用",
                "ClassValue=2", "MonthsValid=3", "Price=20", "LineMoney=100", "Type=1", "IsPublish=1");
        // The list reloads from the same stored answer, so the old title shows again.
        SalesBonusJobTest.awaitText(tickets, "洗车券");
        assertTrue(App.texts(tickets).contains("商铺优惠券"));

        // Delete asks for confirmation in a dialog; confirming sends DeleteCP with the row's id.
        App.click(tickets.findViewById(R.id.listlay_ticket_img_delete));
        assertTrue(App.texts(App.topWindow()).contains("确定删除此优惠券？"));
        App.click(App.withText(App.topWindow(), "确定"));
        assertSent(portal.request("oalapp_DeleteCP"), "CPMID=61");

        // The sending records come from the same coupon text, so the count line is built from
        // SentCount=2 and UsedCount=1.
        App.click(tickets.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "赠送记录");
        assertSent(portal.request("oalapp_SentCPList"), "BUID=5");
        assertTrue(App.texts(tickets).containsAll(Arrays.asList("赠送记录", "洗车券", "已赠送2张，已使用1张")));
    }

    /** A customer's coupon code read by 扫一扫 (CaptureActivity hands its text to QRcodeAnalysis) opens the claim. */
    private Activity claim() throws Exception {
        // Starts the app on the main screen with a stored salesman login, so the scan and the
        // claim run as that user.
        Activity main = App.mainScreen(portal, SalesBonusJobTest.SALESMAN);
        // The tab's label is found by its text; its parent is the tappable tab view.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        // clickRow picks the grid cell whose "text" value is the scan entry, which starts the
        // capture screen.
        clickRow((AdapterView<?>) main.findViewById(R.id.frag_main_new_mine_gridview), "text", "扫一扫");
        Activity capture = App.next(main);
        // Instead of a camera scan, the code text goes straight to QRcodeAnalysis on the capture
        // screen. It must accept the text and start the claim screen. The trailing 88 becomes the
        // UCPID that the claim screen asks for.
        assertTrue(QRcodeAnalysis.run(capture, "http://www.qrc.example/q/88", -1));
        Activity recv = App.next(capture);
        assertTrue(recv instanceof ActSalesTicketRecv);
        return recv;
    }

    @Test
    public void aScannedCouponIsShownAndClaimed() throws Exception {
        // The coupon info answer supplies the title and the price in yuan that the claim screen
        // shows.
        portal.item("oalapp_GetCPInfo", "Title=洗车券|Price=20");
        Activity recv = claim();
        assertSent(portal.request("oalapp_GetCPInfo"), "UCPID=88");
        assertTrue(App.texts(recv).containsAll(Arrays.asList("收取优惠券", "优惠券类型：洗车券", "优惠券金额：20元")));
        App.click(recv.findViewById(R.id.act_sales_ticket_recv_btn_recv));
        // Claiming sends the coupon id with the salesman's own id and name and an empty remark;
        // after the success dialog the screen finishes.
        assertSent(portal.request("oalapp_UseCP2"), "UCPID=88", "PUID=9", "PUNAME=李四", "Remark=");
        okDialog("您已经成功收取一张优惠券");
        assertTrue(recv.isFinishing());
    }

    @Test
    public void aCouponTheServerRefusesIsNotClaimed() throws Exception {
        portal.item("oalapp_GetCPInfo", "Title=洗车券|Price=20");
        // The claim call fails with error code 4; the screen then shows its no-permission prompt
        // and stays open.
        portal.error("oalapp_UseCP2", 4, "not yours");
        Activity recv = claim();
        App.click(recv.findViewById(R.id.act_sales_ticket_recv_btn_recv));
        okDialog("您没有权限收取这张优惠券");
        assertTrue(!recv.isFinishing());
    }
}
