/*
 * Walks through the orders tab for a customer and for a salesman, the two order-details screens,
 * the shop's map and the evaluation form under Robolectric. Each test queues the portal's answers,
 * logs in with CUSTOMER or SALESMAN, which decides whether the orders tab asks by AUID or by BUID,
 * then taps rows and buttons and checks both the requests sent and the texts shown. rows and inRow
 * read list rows through the adapter, so rows below the visible area count too, and next opens
 * whatever screen the last tap started.
 */
package com.belmevik.userapp.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the orders tab of each side, the order details, the shop's map and the evaluation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersJobTest {
    @Rule public Portal portal = new Portal();

    /** The location fix given here stays in the stand-in (a static) for later tests: take it back. */
    static final String CUSTOMER = "UserID=7|RealName=张三|Roles=cz";
    /**
     * UnitID 55 is sent as BUID=55 on the salesman's list requests, and this login's tab shows
     * today's and all orders.
     */
    static final String SALESMAN = "UserID=9|RealName=李四|Roles=ywy|UnitID=55";

    private static String dialogText() {
        // Joins every text of the latest dialog into one string, so callers test for a substring
        // with contains rather than for one exact text.
        return App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** The texts of every row of the list (also rows below the screen). */
    private static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds a new row for each position, so rows off screen
        // are read as well; a list with no adapter yet gives an empty list, which lets tests check
        // rows before the answers arrive.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(App.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The view of this id in the first row that has one, the list scrolled to that row as a finger would. */
    private static View inRow(Activity activity, int listId, int viewId) throws Exception {
        ListView list = (ListView) activity.findViewById(listId);
        // Rows are probed through the adapter first, since a row out of view has no child view to
        // click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(viewId) == null) continue;
            list.setSelection(i);
            Portal.settle();
            // ListView children cover only the visible rows, so after setSelection and a layout
            // pass the row's child index is its position minus the first visible position; for
            // example, row 7 with row 5 first visible is child 2.
            return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(viewId);
        }
        // Fails the test when no row has the view, rather than returning null to be clicked.
        throw new AssertionError("no row holds the view");
    }

    /** The bottom bar's 订单 tab (the tab is the text's parent). */
    private static void ordersTab(Activity main) throws Exception {
        App.click((View) App.withText(main.getWindow().getDecorView(), "订单").getParent());
    }

    private void maintenanceOrder(String state) throws Exception {
        // State is the only field that varies: 3 leaves the order to pay, and 9 makes it finished
        // with the evaluation offered.
        portal.item("oalapp_ProductOrderSingle3", "OrderID=501|State=" + state + "|Money=120.00|Code=WX501|AppointmentTime=2024-05-02 09:00"
                + "|AutoLPN=浙A12345|BUName=好车店|BUAddr=文三路1号|BULAT=30.28|BULON=120.12|BUID=55|CreateTime=2024-05-01 10:00");
        // SCPrice 260 beside Money 200 on the first item makes both ￥260 and ￥200 show in its row.
        portal.items("oalapp_ProductOrderDetailList3", "PID=1|PName=小保养|Name=机油|Money=200|SCPrice=260",
                "PID=1|PName=小保养|Name=机滤|Money=40", "PID=2|PName=洗车|Name=精洗|Money=30");
    }

    /** Opens the next screen the app started (the main screen's permission requests passed over), or null. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = App.nextIntent(from);
        return intent == null ? null : App.start(intent);
    }

    @Test
    public void customerOrdersOpenTheirDetailsAndTheShopsMap() throws Exception {
        // Money left empty on order 502 still lists as ￥0.00, while 120.00 and 300 are shown as
        // given.
        portal.items("oalapp_OrderListByAuID",
                "ID=501|Type=1|BuName=好车店|Money=120.00|State=3|CreateTime=2024-05-01 10:00|Code=WX501",
                "ID=502|Type=3|BuName=配件城|Money=|State=9|CreateTime=2024-04-20 15:00|Code=CP502",
                "ID=503|Type=2|BuName=救援队|Money=300|State=2|CreateTime=2024-04-02 08:00|Code=JY503");
        Activity main = App.mainScreen(portal, CUSTOMER);
        // The fix set here is the position the map screen measures the 3.0km from.
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        Portal.settle();
        ordersTab(main);
        // The customer's list is paged: page 1 of 20 rows, asked for by AUID 7.
        portal.assertSent("oalapp_OrderListByAuID", "AUID=7", "PageIndex=1", "PageItems=20");
        assertTrue(App.texts(main).containsAll(Arrays.asList("好车店", "￥120.00", "已预约", "WX501",
                "配件城", "￥0.00", "完成", "救援队", "￥300", "已支付")));

        maintenanceOrder("3");
        App.clickItem(main, "好车店");
        Activity details = next(main);
        assertTrue(details instanceof ActCustOrderDetails);
        // Both the order and its items are asked for by OrderID=501, the ID of the tapped row.
        assertEquals("Product/API oalapp_ProductOrderSingle3 OrderID=501", portal.request("oalapp_ProductOrderSingle3"));
        assertEquals("Product/API oalapp_ProductOrderDetailList3 OrderID=501", portal.request("oalapp_ProductOrderDetailList3"));
        List<String> rows = rows(details, R.id.act_cust_order_details_listview);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("订单编号", "WX501", "浙A12345",
                "小保养", "机油", "￥260", "￥200", "机滤", "洗车", "精洗", "好车店", "文三路1号")));
        // an order still to pay shows its amount beside the pay button, not the evaluation
        assertEquals("￥120.00", ((TextView) details.findViewById(R.id.act_cust_order_details_tv_price)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.act_cust_order_details_tv_evaluate).getVisibility());

        // the address row opens the map of the shop with its distance from the user
        App.click(inRow(details, R.id.act_cust_order_details_listview, R.id.listlay_cust_order_maintain_addr_name));
        Activity map = next(details);
        assertTrue(map instanceof ActCustOrderLocation);
        assertTrue(App.texts(map).toString(), App.texts(map).containsAll(Arrays.asList("地图", "好车店", "文三路1号", "3.0km")));

        // a rescue order's contact number carries the tel icon
        portal.item("oalapp_ProductOrderSingle3", "OrderID=503|State=2|Money=300|BuName=救援队|ContactTel=13800000000");
        App.clickItem(main, "救援队");
        details = next(main);
        // The 联系电话 label and its value share a parent row, so the value view is found from the
        // label's parent.
        TextView tel = (TextView) ((View) App.withText(details.getWindow().getDecorView(), "联系电话").getParent())
                .findViewById(R.id.include_list_context_tv_value);
        // The first ImageSpan in the value text must come from the cust_order_tel_detail drawable;
        // a number with no span fails on the [0] index.
        ImageSpan icon = ((Spanned) tel.getText()).getSpans(0, tel.length(), ImageSpan.class)[0];
        assertEquals(R.drawable.cust_order_tel_detail, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void salesmanOrdersOfTodayAndAllOpenADetailThatIsConfirmed() throws Exception {
        // Today's list holds two orders and the full list three, which the tab titles show as
        // 今日订单(2) and 全部订单(3).
        portal.items("oalapp_GetOrderByDay",
                "ID=601|Type=1|Code=WX601|Money=88|State=3|AuName=王五|PayMoney=0|CreateTime=2024-05-01 10:00:00",
                "ID=602|Type=1|Code=WX602|Money=66|State=2|AuName=赵六|PayMoney=66|CreateTime=2024-05-01 11:00:00");
        portal.items("oalapp_GetOrderList",
                "ID=601|Type=1|Code=WX601|Money=88|State=3|AuName=王五|PayMoney=0|CreateTime=2024-05-01 10:00:00",
                "ID=602|Type=1|Code=WX602|Money=66|State=2|AuName=赵六|PayMoney=66|CreateTime=2024-05-01 11:00:00",
                "ID=590|Type=1|Code=WX590|Money=50|State=9|AuName=孙七|PayMoney=50|CreateTime=2024-04-28 09:00:00");
        Activity main = App.mainScreen(portal, SALESMAN);
        ordersTab(main);
        // Today's orders are asked for by BUID alone, while the full list is sent with PageIndex
        // and PageItems.
        assertEquals("Order/API oalapp_GetOrderByDay BUID=55", portal.request("oalapp_GetOrderByDay"));
        portal.assertSent("oalapp_GetOrderList", "BUID=55", "PageIndex=1", "PageItems=20");
        assertTrue(App.texts(main).toString(), App.texts(main).containsAll(Arrays.asList("今日订单(2)", "全部订单(3)",
                "WX601", "客户:王五", "WX602", "WX590", "客户:孙七")));

        portal.item("oalapp_ProductOrderSingle3", "OrderID=601|State=3|AppointmentState=0|Money=88|Code=WX601|AUName=王五|AUTel=13800000000"
                + "|AutoLPN=浙B54321|AppointmentTime=2024-05-02 14:00");
        portal.items("oalapp_ProductOrderDetailList3", "PID=1|PName=小保养|Name=机油|Money=88", "PID=1|PName=小保养|Name=工时|Money=0");
        // Rows show the customer as 客户: followed by the name, so the tap targets that text.
        App.clickItem(main, "客户:王五");
        List<String> rows;
        Activity details = next(main);
        assertTrue(details instanceof ActMyOrderDetail);
        rows = rows(details, R.id.act_my_order_details_listview);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("订单详情", "WX601", "王五", "浙B54321",
                "小保养", "机油", "￥88", "工时")));
        View confirmBar = details.findViewById(R.id.act_my_order_details_rlay_bottom);
        // State 3 with AppointmentState 0 shows the confirm bar.
        assertEquals(View.VISIBLE, confirmBar.getVisibility());
        App.click(details.findViewById(R.id.act_my_order_details_tv_firm_order));
        // Confirming sends only the OrderID and then hides the whole bar, so its button is no
        // longer shown.
        assertEquals("Product/API oalapp_ProductOrderConfirm3 OrderID=601", portal.request("oalapp_ProductOrderConfirm3"));
        assertEquals(View.GONE, confirmBar.getVisibility());
        assertFalse(details.findViewById(R.id.act_my_order_details_tv_firm_order).isShown());
    }

    @Test
    public void orderDetailRowsWaitForBothRequests() throws Exception {
        // the extras that FragMyOrder and FragCustOrder put for a tapped row
        App.mainScreen(portal, SALESMAN);
        // The order itself answers but its item list fails with code 5, so neither details screen
        // may fill its rows from half the data.
        portal.item("oalapp_ProductOrderSingle3", "OrderID=601|State=3|Money=88|Code=WX601|AUName=王五");
        portal.error("oalapp_ProductOrderDetailList3", 5, "查询失败");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMyOrderDetail.class).putExtra("ID", "601").putExtra("Type", "1");
        Activity mine = App.start(intent);
        assertFalse(rows(mine, R.id.act_my_order_details_listview).contains("WX601"));
        // A copy of the same intent with its class swapped gives the customer's screen exactly the
        // same extras.
        Activity customers = App.start(new Intent(intent).setClass(RuntimeEnvironment.getApplication(), ActCustOrderDetails.class));
        assertFalse(rows(customers, R.id.act_cust_order_details_listview).contains("WX601"));

        portal.items("oalapp_ProductOrderDetailList3", "PID=1|PName=小保养|Name=机油|Money=88");
        // Once the item list answers, a new screen from the same intent shows the order.
        assertTrue(rows(App.start(intent), R.id.act_my_order_details_listview).contains("WX601"));
    }

    @Test
    public void anEvaluationNeedsARatingAndATag() throws Exception {
        App.mainScreen(portal, CUSTOMER);
        maintenanceOrder("9");
        // the extras that FragCustOrder puts for a tapped row of a finished order
        Activity details = App.start(new Intent(RuntimeEnvironment.getApplication(), ActCustOrderDetails.class)
                .putExtra("ID", "501").putExtra("Type", "1"));
        // a finished order offers its evaluation, not 支付
        assertFalse(details.findViewById(R.id.act_cust_order_details_tv_play).isShown());
        portal.items("oalapp_GetItemList", "itemvalue=服务热情", "itemvalue=技术专业", "itemvalue=环境整洁");
        App.click(details.findViewById(R.id.act_cust_order_details_tv_evaluate));
        Activity evaluate = next(details);
        assertTrue(evaluate instanceof ActMyCustOrderEvaluate);
        // The tag choices come from the portal's item list for the EvalMarks code.
        assertEquals("DfcmPublic/API oalapp_GetItemList CODE='EvalMarks'", portal.request("oalapp_GetItemList"));
        assertTrue(App.texts(evaluate).containsAll(Arrays.asList("评价", "服务热情", "技术专业", "环境整洁")));

        View submit = evaluate.findViewById(R.id.act_cust_order_evaluate_tv_submit);
        App.click(submit);
        // Submitting with no stars stops at a dialog before the tags are checked.
        assertTrue(dialogText().contains("请先打分"));
        View stars = evaluate.findViewById(R.id.act_cust_order_evaluate_body_rating_bar);
        float star = 22 * evaluate.getResources().getDisplayMetrics().density;  // a star and its gap
        long now = SystemClock.uptimeMillis();
        // A press at 3.5 star widths lands inside the fourth star, which the request below reads
        // as FinalScore=4.0; a DOWN event alone is enough for the rating bar to take the value.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3.5f * star, 5, 0));
        App.click(submit);
        assertTrue(dialogText().contains("还未进行服务评价"));
        // A rating with no tag still stops at a dialog and sends nothing.
        assertNull(portal.request("oalapp_ProductOrderEvalCreate3"));

        App.clickText(evaluate, "服务热情");
        App.clickText(evaluate, "环境整洁");
        ((EditText) evaluate.findViewById(R.id.act_cust_order_evaluate_body_et)).setText("下次再来");
        App.click(submit);
        // The two tapped tags are sent joined by a comma, with the typed text as Content.
        portal.assertSent("oalapp_ProductOrderEvalCreate3", "OrderID=501", "FinalScore=4.0", "Content=下次再来", "UserID=7",
                "EvalMarks=服务热情,环境整洁");
        Activity back = next(evaluate);
        assertTrue(back instanceof MainActivity);
        // After the evaluation is sent, the app returns to MainActivity with ACT_TYPE 5 in its
        // intent.
        assertEquals(5, back.getIntent().getIntExtra("ACT_TYPE", 0));
    }
}
