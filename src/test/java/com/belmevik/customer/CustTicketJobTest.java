/*
 * Checks two customer coupon screens. The first is ActCustTicket, whose three pages each fetch the
 * user's coupons with their own State. The second is ActCustOrderCouponsValid, which lists coupons
 * for one shop, sums the chosen ones and returns them to the order. Tests reach the first through
 * the mine tab and start the second with an intent of their own. They then compare shown texts and
 * recorded request lines, with params matched as whole space-separated tokens.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmevik.general.ActGeneralQrCodePay;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myorder.ActCustOrderCouponsValid;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the customer's coupons (ActCustTicket pages) and the coupons valid for an order. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class CustTicketJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * Passes when the line is not null and every param is a whole token in it; "PUID=" therefore
     * matches only an empty PUID, not "PUID=12".
     */
    static void assertSent(String line, String... params) {
        assertTrue(line, line != null);
        for (String param : params) assertTrue(line, (line + " ").contains(" " + param + " "));
    }

    /** The request of METHOD whose params hold this one. */
    private String request(String method, String param) throws Exception {
        // Several requests share this method, one per page, so the param picks one out. The first
        // match wins, and null means none was sent.
        for (String line : portal.requests()) {
            if (line.split(" ")[1].equals(method) && (line + " ").contains(" " + param + " ")) return line;
        }
        return null;
    }

    /** 我的 tab → 我的优惠券. */
    private Activity tickets() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        // The voucher entry on the mine tab is clicked by its id rather than by its text.
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_voucher));
        return App.next(main);
    }

    @Test
    public void threePagesListTheirCouponsAndTheCursorFollowsTheTab() throws Exception {
        // The first coupon has an OverTime and shows its date as a deadline with the time dropped.
        // The second has ClassValue and MonthsValid and shows its validity in months instead.
        portal.items("oalapp_ListCouponByUser3",
                "UCPID=41|Title=洗车券|Content=满100可用|Price=20|BUName=甲店|OverTime=2024-06-30 10:00:00",
                "UCPID=42|Title=保养券|Content=满300可用|Price=50|BUName=乙店|ClassValue=2|MonthsValid=3");
        Activity tickets = tickets();
        assertTrue(tickets instanceof ActCustTicket);
        // Each of the three pages sends its own request, told apart here by State 0, 1 and 2. Only
        // the first is checked for an empty PUID.
        assertSent(request("oalapp_ListCouponByUser3", "State=0"), "AUID=7", "PUID=");
        assertSent(request("oalapp_ListCouponByUser3", "State=1"), "AUID=7");
        assertSent(request("oalapp_ListCouponByUser3", "State=2"), "AUID=7");
        List<String> texts = App.texts(tickets);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的优惠券", "洗车券", "满100可用", "截止日期：2024-06-30",
                "甲店", "20", "立即使用", "保养券", "有效日期:3个月", "50", "已使用", "已过期")));
        // the title offers no 兑换: ActExchange sends nothing (README)
        assertFalse(texts.contains("兑换"));

        ViewPager pager = tickets.findViewById(R.id.act_cust_ticket_viewpager);
        // Clicking a tab moves the pager to that tab's page, starts the cursor's animation and
        // gives the tab the active colour.
        App.click(tickets.findViewById(R.id.act_cust_ticket_tv_used));
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(tickets.findViewById(R.id.act_cust_ticket_img_cursor).getAnimation());
        assertEquals(tickets.getResources().getColor(R.color.color_active),
                ((android.widget.TextView) tickets.findViewById(R.id.act_cust_ticket_tv_used)).getCurrentTextColor());
        App.click(tickets.findViewById(R.id.act_cust_ticket_tv_expired));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void anUnusedCouponOpensItsCodeAndDeletingAsksFirst() throws Exception {
        portal.items("oalapp_ListCouponByUser3",
                "UCPID=41|Title=洗车券|Content=满100可用|Price=20|BUName=甲店|OverTime=2024-06-30");
        Activity tickets = tickets();
        ListView unused = tickets.findViewById(R.id.frag_cust_ticket_unused_listview);
        // The row's right area opens the code screen with the coupon's UCPID as "ucpid". The
        // caption joins shop, price with 元, and title.
        App.click(unused.getChildAt(0).findViewById(R.id.listlay_ticket_rlay_right));
        Activity code = App.next(tickets);
        assertTrue(code instanceof ActGeneralQrCodePay);
        assertEquals("41", code.getIntent().getStringExtra("ucpid"));
        assertTrue(App.texts(code).toString(), App.texts(code).containsAll(Arrays.asList("扫一扫,使用优惠券", "甲店20元洗车券")));

        // Delete first shows a confirm window. DeleteMyCP, carrying the coupon's UCPID, is sent
        // after 确定 is clicked and not before.
        App.click(unused.getChildAt(0).findViewById(R.id.listlay_ticket_img_delete));
        assertTrue(App.texts(App.topWindow()).contains("确定删除此优惠券？"));
        assertEquals(null, portal.request("oalapp_DeleteMyCP"));
        App.click(App.withText(App.topWindow(), "确定"));
        assertSent(portal.request("oalapp_DeleteMyCP"), "UCPID=41");
    }

    /** ActCustOrderPay opens the coupons valid at the order's shop with its BUID, its coupon sum and any coupons chosen before. */
    private Activity validCoupons(ArrayList<String> chosen, double sum) throws Exception {
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCustOrderCouponsValid.class);
        intent.putExtra("BUID", "12");
        // The sum goes in as a double under YHMoneyStr. With chosen null no selCoupons extra is
        // set, so nothing starts checked.
        intent.putExtra("YHMoneyStr", sum);
        if (chosen != null) intent.putStringArrayListExtra("selCoupons", chosen);
        return App.start(intent);
    }

    @Test
    public void orderCouponsAddUpTheChosenOnesAndHandThemBack() throws Exception {
        portal.items("oalapp_ListCouponByUser3",
                "UCPID=51|Title=洗车券|Content=满100可用|Price=10|OverTime=2024-06-30 10:00:00",
                "UCPID=52|Title=保养券|Content=满300可用|Price=5.5|OverTime=2024-07-31 10:00:00");
        Activity coupons = validCoupons(null, 0);
        // The intent's BUID 12 goes out as PUID.
        assertSent(portal.request("oalapp_ListCouponByUser3"), "AUID=7", "PUID=12", "Type=1", "SourceType=2", "State=0");
        List<String> texts = App.texts(coupons);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("可用优惠券", "￥10", "洗车券", "满100可用",
                "截止日期: 2024-06-30", "￥5.5", "保养券")));

        AdapterView<?> list = coupons.findViewById(R.id.act_cust_order_coupons_valid_listview);
        // Worked sum: checking both gives 10 + 5.5 = 15.5, and unchecking the first leaves 5.5.
        App.clickItem(list, 0);
        App.clickItem(list, 1);
        assertTrue(App.texts(coupons).contains("优惠 ￥15.5"));
        App.clickItem(list, 0);
        assertTrue(App.texts(coupons).contains("优惠 ￥5.5"));
        App.click(coupons.findViewById(R.id.act_cust_order_coupons_valid_bottom_use));
        // Use returns RESULT_OK with the UCPIDs still checked as selCoupons and their sum as
        // accountMoney.
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        Intent result = shadowOf(coupons).getResultIntent();
        assertEquals(Arrays.asList("52"), result.getStringArrayListExtra("selCoupons"));
        assertEquals(5.5, result.getDoubleExtra("accountMoney", 0), 0.001);
    }

    @Test
    public void orderCouponsKeepTheChoiceMadeBefore() throws Exception {
        portal.items("oalapp_ListCouponByUser3",
                "UCPID=51|Title=洗车券|Price=10|OverTime=2024-06-30", "UCPID=52|Title=保养券|Price=5.5|OverTime=2024-07-31");
        // UCPID 51 passed in starts checked, and the passed sum 10 is shown with one decimal as
        // 10.0. Unchecking it leaves nothing chosen, and the screen asks for a coupon to be
        // ticked.
        Activity coupons = validCoupons(new ArrayList<>(Arrays.asList("51")), 10);
        assertTrue(App.texts(coupons).contains("优惠 ￥10.0"));
        AdapterView<?> list = coupons.findViewById(R.id.act_cust_order_coupons_valid_listview);
        App.clickItem(list, 0);
        assertTrue(App.texts(coupons).contains("请勾选优惠券"));
    }
}
