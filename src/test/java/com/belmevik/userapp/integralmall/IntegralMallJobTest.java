/*
 * Tests the points mall reached from its bottom-bar tab: the home banner and goods grid, a goods
 * page and redeeming it, the rules and points history, and the order details reached from the
 * exchange records. Each test registers canned answers on Portal before the screen that asks for
 * them. It then checks the request lines Portal recorded and the texts, toasts, dialogs and
 * started activities. goods() and orderFromRecords() build the shared paths. orderFromRecords
 * takes the single-order record as an argument, so each order test varies only the state, change
 * type, cash total and stored address of the same order.
 */
package com.belmevik.userapp.integralmall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belmevik.general.ActGeneralReceiptAddressList;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.integralMallDetails.ActIntegralMallOrderDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: the points mall, from its tab: home, rules, my points, redeeming, orders and their address. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class IntegralMallJobTest {
    /**
     * A new rule per test instance, so canned answers and recorded requests never carry over
     * between tests.
     */
    @Rule public Portal portal = new Portal();

    /**
     * JF=1200 is the balance shown as 1200积分 on the home screen and is enough for either canned
     * goods, which cost 100 and 200 points.
     */
    static final String USER = "UserID=7|RealName=张三|Roles=cz|JF=1200";

    /**
     * Counts recorded requests of one method, used to see that a screen asked again after a
     * refresh or a payment.
     */
    private int count(String method) throws Exception {
        int n = 0;
        // A request line is the API path, the method and then its params, separated by spaces, so
        // word 1 is always the method even when a param value contains a space.
        for (String line : portal.requests()) if (line.split(" ")[1].equals(method)) n++;
        return n;
    }

    /** The main screen with the 积分商城 tab chosen in the bottom bar. */
    private Activity mallTab(String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        // The bottom bar's label text view sits inside the clickable tab item, so its parent is
        // clicked.
        App.click((View) App.withText(main.getWindow().getDecorView(), "积分商城").getParent());
        return main;
    }

    private void goods() throws Exception {
        // The banner image URLs point at Portal's own server, so loading them doesn't leave the
        // test.
        portal.items("oalapp_JFGoodsTopList3", "ID=81|IMGTop=" + portal.server.url() + "top81.jpg",
                "ID=82|IMGTop=" + portal.server.url() + "top82.jpg");
        // The row with Type=3 and a Price is expected as points plus cash, 200积分+9.9元; the Type=1
        // row without Price is expected as 100积分.
        portal.items("oalapp_JFGoodsListByHome3", "ID=81|Title=洗车卡|Type=1|JF=100", "ID=82|Title=机油|Type=3|JF=200|Price=9.9");
        // The goods page asks two methods for the same ID, one for the goods record and one for
        // its description, instructions and notice texts.
        portal.item("oalapp_JFGoodsSingle3", "ID=82|Title=机油|Type=3|JF=200|Price=9.9|IMG=");
        portal.item("oalapp_JFGoodsDetailSingle3", "JFGoodsDesc=全合成机油|JFGoodsReadme=到店领取|JFGoodsNotice=限本人");
    }

    @Test
    public void homeShowsPointsBannerAndGoodsThenRedeemsOne() throws Exception {
        goods();
        // The OrderID returned by the create call is passed on as the OrderID extra of the order
        // screen opened after redeeming.
        portal.item("oalapp_JFOrderCreate3", "OrderID=501");
        Activity main = mallTab(USER);
        portal.assertSent("oalapp_JFGoodsListByHome3");
        List<String> texts = App.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("积分商城", "1200积分", "洗车卡", "100积分", "机油", "200积分+9.9元")));
        // The ad view wraps its ViewPager as child 0; the pager has one page per top record, so 2.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.act_integral_mall_home_ad)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());

        // A banner page opens the goods page of its record's ID, passed as a String extra.
        App.click(banner.getChildAt(0));
        Activity fromBanner = App.next(main);
        assertTrue(fromBanner instanceof ActIntegralMallOrderDetails);
        assertEquals("81", fromBanner.getIntent().getStringExtra("ID"));

        // Grid position 1 is the second home record, ID 82, the points-plus-cash goods.
        App.clickItem((AdapterView<?>) main.findViewById(R.id.act_integral_mall_home_grid_view), 1);
        Activity details = App.next(main);
        portal.assertSent("oalapp_JFGoodsSingle3", "ID=82");
        portal.assertSent("oalapp_JFGoodsDetailSingle3", "ID=82");
        texts = App.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("商品详情", "机油", "200积分+9.9元", "全合成机油", "到店领取", "限本人", "立即兑换")));

        App.clickText(details, "立即兑换");
        portal.assertSent("oalapp_JFOrderCreate3", "UserID=7", "JFGoodsID=82");
        Activity order = App.next(details);
        assertTrue(order instanceof ActIntegralMallExchangeOrOrderDetails);
        assertEquals("501", order.getIntent().getStringExtra("OrderID"));
        // The goods page finishes once the order screen opens, so back from the order doesn't
        // return to a goods page that was already redeemed.
        assertTrue(details.isFinishing());
    }

    @Test
    public void tooFewPointsCannotRedeem() throws Exception {
        goods();
        // A balance of 150 is below the 200 points of goods 82, so its page shows 积分不足 with the
        // redeem button disabled, and no order is created.
        Activity main = mallTab("UserID=7|RealName=张三|Roles=cz|JF=150");
        App.clickItem((AdapterView<?>) main.findViewById(R.id.act_integral_mall_home_grid_view), 1);
        Activity details = App.next(main);
        View redeem = details.findViewById(R.id.act_integral_mall_order_details_btn);
        assertTrue(App.texts(details).containsAll(Arrays.asList("机油", "200积分+9.9元", "积分不足")));
        assertFalse(redeem.isEnabled());
        assertNull(portal.request("oalapp_JFOrderCreate3"));
    }

    @Test
    public void rulesAndMyPointsRecords() throws Exception {
        // The rules screen reads its text through this method with CODE=ExchangeValue, as asserted
        // below.
        portal.item("oalapp_GetExtendValueByCode", "Content=每消费1元得1积分");
        // Each CreateTime is expected split into a month-day text and an hour:minute text, with
        // the year and the seconds dropped.
        portal.items("oalapp_UserJFLogList3", "Value=+100|TypeName=签到|CreateTime=2024-05-06 08:30:00",
                "Value=-200|TypeName=兑换机油|CreateTime=2024-05-07 19:05:00");
        Activity main = mallTab(USER);
        App.click(main.findViewById(R.id.act_integral_mall_home_integral_desc));
        Activity rules = App.next(main);
        assertTrue(rules instanceof ActIntegralMallDesc);
        portal.assertSent("oalapp_GetExtendValueByCode", "CODE=ExchangeValue");
        assertTrue(App.texts(rules).containsAll(Arrays.asList("积分规则", "每消费1元得1积分")));

        // The balance text on the home screen opens the points history.
        App.clickText(main, "1200积分");
        Activity mine = App.next(main);
        assertTrue(mine instanceof ActIntegralMallMyIntegral);
        portal.assertSent("oalapp_UserJFLogList3", "UserID=7");
        List<String> texts = App.texts(mine);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的积分", "+100", "签到", "05-06", "08:30",
                "-200", "兑换机油", "05-07", "19:05")));
        SwipeRefreshLayout swipe = mine.findViewById(R.id.act_integral_mall_my_integal_swipe);
        // The refresh listener is read by reflection from SwipeRefreshLayout's mListener field and
        // called directly, as a swipe would; after settle, 2 requests means the first load plus
        // the refresh.
        org.robolectric.util.ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Portal.settle();
        assertEquals(2, count("oalapp_UserJFLogList3"));
    }

    /**
     * An unpaid (State=1), points-only (ChangeType=1) order with no address fields; the tests
     * append Addr fields to give it a stored address.
     */
    private static final String ORDER = "ID=501|State=1|ChangeType=1|Code=JF0501|CreateTime=2024-05-08 10:00:00";

    /** 兑换记录 → an order. */
    private Activity orderFromRecords(String order) throws Exception {
        // The records list is expected to show each state as a label after two spaces behind
        // CreateTime: State=1 as 待支付 and State=4 as 已收货.
        portal.items("oalapp_JFOrderList3", "ID=501|JFGoodsTitle=洗车卡|State=1|CreateTime=2024-05-08 10:00:00",
                "ID=502|JFGoodsTitle=机油|State=4|CreateTime=2024-05-01 09:00:00");
        portal.item("oalapp_JFOrderSingle3", order);
        portal.items("oalapp_JFOrderGoodsList3", "JFGoodsID=81|JFGoodsTitle=洗车卡|JFGoodsJF=100|JFGoodsIMG=");
        Activity main = mallTab(USER);
        App.click(main.findViewById(R.id.act_integral_mall_home_record));
        Activity records = App.next(main);
        assertTrue(records instanceof ActIntegralMallRecord);
        portal.assertSent("oalapp_JFOrderList3", "UserID=7");
        assertTrue(App.texts(records).containsAll(Arrays.asList("兑换记录", "洗车卡", "2024-05-08 10:00:00  待支付",
                "机油", "2024-05-01 09:00:00  已收货")));
        // Row 0 is order 501, so the details ask for ID 501 whichever single-order record the
        // caller passed in.
        App.clickItem((AdapterView<?>) records.findViewById(R.id.act_integral_mall_record_listview), 0);
        Activity details = App.next(records);
        assertTrue(details instanceof ActIntegralMallExchangeOrOrderDetails);
        // The details load after the screen opens, so the test waits until the goods title is
        // shown before checking the requests.
        Portal.await(() -> App.texts(details).contains("洗车卡"));
        portal.assertSent("oalapp_JFOrderSingle3", "ID=501");
        portal.assertSent("oalapp_JFOrderGoodsList3", "OrderID=501");
        return details;
    }

    @Test
    public void anUnpaidOrderNeedsAnAddressThenPaysInPoints() throws Exception {
        Activity order = orderFromRecords(ORDER);
        List<String> texts = App.texts(order);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("洗车卡", "100积分", "JF0501", "2024-05-08 10:00:00")));
        // An unpaid order shows the bottom bar with its pay and cancel actions.
        assertEquals(View.VISIBLE, order.findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom).getVisibility());

        // Paying with no address shows a toast and sends no payment.
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        assertEquals("请选择寄送地址！", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_JFOrderPay3"));

        // the address comes from the receipt address list, which hands the chosen row back
        portal.items("oalapp_AUAddressList3", "ID=11|UserName=张三|Tel=13800000000|Address=杭州市 1号楼",
                "ID=12|UserName=李四|Tel=13900000000|Address=宁波市 2号楼");
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_address));
        // The intent started for a result is peeked before App.next takes the activity, so
        // returnResult can later hand the list's answer back to the order screen against that
        // request.
        Intent request = org.robolectric.Shadows.shadowOf(order).peekNextStartedActivityForResult().intent;
        Activity addresses = App.next(order);
        assertTrue(addresses instanceof ActGeneralReceiptAddressList);
        portal.assertSent("oalapp_AUAddressList3", "AUID=7");
        // Tapping a row's left part and confirming picks that address for the order; it is not
        // made the default, so no default-address request is sent.
        App.click(addresses.findViewById(R.id.listlay_general_receipt_address_item_left_rlay));
        App.click(App.withText(App.topWindow(), "确定"));
        assertNull(portal.request("oalapp_AUAddressDefault3"));
        App.returnResult(order, request, addresses);
        // The returned address is sent to the order first, then shown as name plus phone and
        // address.
        portal.assertSent("oalapp_JFOrderAddrModify3", "OrderID=501", "AddrID=11");
        assertTrue(App.texts(order).containsAll(Arrays.asList("张三 13800000000", "杭州市 1号楼")));

        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        // The confirm dialog states the points to pay, taken from the order goods' JFGoodsJF of
        // 100.
        assertTrue(App.texts(App.topWindow()).contains("您需要支付100积分"));
        App.click(App.withText(App.topWindow(), "确定"));
        // After paying, the order is loaded again, so the test waits for a second single-order
        // request before checking the payment and the toast.
        Portal.await(() -> count("oalapp_JFOrderSingle3") == 2);
        portal.assertSent("oalapp_JFOrderPay3", "UserID=7", "OrderID=501", "AddrID=11");
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingWithTooFewPointsSaysSoAndCancellingCloses() throws Exception {
        // The payment answers with error code 13, which the screen is expected to report as 积分不足！.
        portal.error("oalapp_JFOrderPay3", 13, "");
        // The record already carries address 11, so paying goes straight to the confirm dialog.
        Activity order = orderFromRecords(ORDER + "|AddrID=11|AddrUserName=张三|AddrUserTel=13800000000|AddrValue=杭州市 1号楼");
        assertTrue(App.texts(order).containsAll(Arrays.asList("张三 13800000000", "杭州市 1号楼")));
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        App.click(App.withText(App.topWindow(), "确定"));
        assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());

        // Cancelling asks for confirmation, sends the cancel for the order and then closes the
        // order screen.
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_cancel));
        assertTrue(App.texts(App.topWindow()).contains("您确定取消订单？"));
        App.click(App.withText(App.topWindow(), "确定"));
        portal.assertSent("oalapp_JFOrderCancel3", "OrderID=501");
        assertTrue(order.isFinishing());
    }

    @Test
    public void aRejectedAddressChangeKeepsPayingWithTheOldAddress() throws Exception {
        // The address change is answered with error code 1, so the screen must keep the stored
        // address.
        portal.error("oalapp_JFOrderAddrModify3", 1, "");
        Activity order = orderFromRecords(ORDER + "|AddrID=11|AddrUserName=张三|AddrUserTel=13800000000|AddrValue=杭州市 1号楼");
        portal.items("oalapp_AUAddressList3", "ID=12|UserName=李四|Tel=13900000000|Address=宁波市 2号楼");
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_address));
        Intent request = org.robolectric.Shadows.shadowOf(order).peekNextStartedActivityForResult().intent;
        Activity addresses = App.next(order);
        portal.assertSent("oalapp_AUAddressList3", "AUID=7");
        App.click(addresses.findViewById(R.id.listlay_general_receipt_address_item_left_rlay));
        App.click(App.withText(App.topWindow(), "确定"));
        App.returnResult(order, request, addresses);
        portal.assertSent("oalapp_JFOrderAddrModify3", "OrderID=501", "AddrID=12");
        assertEquals("更新收货地址失败！", ShadowToast.getTextOfLatestToast());
        // After the failure toast, the old address is still shown.
        assertTrue(App.texts(order).containsAll(Arrays.asList("张三 13800000000", "杭州市 1号楼")));

        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        App.click(App.withText(App.topWindow(), "确定"));
        portal.assertSent("oalapp_JFOrderPay3", "OrderID=501");
        // The payment still carries the old AddrID 11, not the rejected 12; the request line is
        // the failure message.
        assertTrue(portal.request("oalapp_JFOrderPay3"), Portal.has(portal.request("oalapp_JFOrderPay3"), "AddrID=11"));
    }

    @Test
    public void aReceivedOrderShowsItsStateAndOpensItsGoods() throws Exception {
        // goods() supplies the goods page answers opened from this order's title.
        goods();
        // State=2 is expected to show the received message and hide the bottom bar; the record's
        // ID 502 differs from the clicked row, which doesn't matter since the row only supplies
        // the request ID.
        Activity order = orderFromRecords("ID=502|State=2|ChangeType=1|Code=JF0502|CreateTime=2024-05-01 09:00:00");
        assertTrue(App.texts(order).contains("商品已成功兑换,请注意查收!"));
        assertEquals(View.GONE, order.findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom).getVisibility());
        assertFalse(App.texts(order).contains("支付"));
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_title));
        Activity goods = App.next(order);
        assertTrue(goods instanceof ActIntegralMallOrderDetails);
        assertEquals("81", goods.getIntent().getStringExtra("ID"));
        // A goods page opened from an order hides its bottom bar, so it can't be redeemed from
        // there.
        assertEquals(View.GONE, goods.findViewById(R.id.act_integral_mall_order_details_bottom).getVisibility());
    }

    @Test
    public void aPointsAndCashOrderShowsTheCashToPay() throws Exception {
        // ChangeType=3 with a Price_Total makes the order points plus cash: 100积分 from the goods
        // plus 12.50元.
        Activity order = orderFromRecords("ID=501|State=3|ChangeType=3|Price_Total=12.50|Code=JF0501|AddrID=11"
                + "|AddrUserName=张三|AddrUserTel=13800000000|AddrValue=杭州市 1号楼");
        assertTrue(App.texts(order).containsAll(Arrays.asList("100积分+12.50元", "需要支付100积分,还需支付", "12.50元")));
        App.click(order.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play));
        // Paying such an order opens a payment-method popup instead of sending the payment.
        assertTrue(App.topWindow().findViewById(R.id.pop_order_play_list_listview) != null);
        assertNull(portal.request("oalapp_JFOrderPay3"));
    }
}
