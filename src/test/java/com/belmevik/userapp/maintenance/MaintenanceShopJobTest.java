/*
 * Robolectric tests drive the repair-shop flow end to end against the Portal rule, which answers
 * API methods with queued pipe-separated records and records each request as one text line. Each
 * test queues answers, opens the main screen as a user of a given role, taps the maintenance entry
 * and then checks the request lines, the texts on screen and the next started activity. The shop
 * screen waits for a LocationClient fix, asks for the user's exclusive shop, and without one asks
 * for the city's shop list in pages of 20. Ticked services set a running total and then pass to an
 * order screen, which creates the order. inRow and tap find a view inside one adapter row and
 * click it a second after the last tap.
 */
package com.belmevik.userapp.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myorder.ActCustOrderDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: repair shops (the list by distance, the exclusive shop, a given shop) and booking a service. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceShopJobTest {
    /**
     * One rule per test: answers are queued on it before the screens ask, and request(method)
     * returns the line sent for that method, or null when it was never sent (as the assertNull
     * checks rely on).
     */
    @Rule public Portal portal = new Portal();

    /** The view with this id in the list row that shows the text. */
    static View inRow(Activity activity, String text, int id) {
        // Climbs from the view showing the text until its parent is an AdapterView, so the loop
        // stops at the row view itself.
        View view = App.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // The search is limited to that row, so the same id in other rows is never picked.
        return view.findViewById(id);
    }

    static void tap(View view) throws Exception {
        // Moves the system clock one second forward before each click, so taps made through this
        // helper are spaced apart for any code that reads the clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        App.click(view);
    }

    private void twoServices() throws Exception {
        // Two plain services, each with three prices: the customer role is shown B2C and SC (120
        // and 150 for the wax), and the salesman role is shown B2B (25 and 100).
        portal.items("oalapp_ProductList3",
                "ProductID=51|ProductName=洗车|ProductDesc=普洗|IsCombo=0|B2CPrice=30|B2BPrice=25|SCPrice=40",
                "ProductID=52|ProductName=打蜡|ProductDesc=全车打蜡|IsCombo=0|B2CPrice=120|B2BPrice=100|SCPrice=150");
    }

    @Test
    public void shopListByDistanceThenBookAService() throws Exception {
        // Listed far shop first. From the fix at 30.27,120.15, shop 12 is 0.01° of latitude away
        // (about 1.11 km), while shop 11 is 0.03° and 0.05° off, so the screen must reorder them.
        portal.items("oalapp_GarageListByAU3",
                "ID=11|Name=远修车行|Addr=文一路1号|Lat=30.30|Lon=120.10|LevelGrade=87",
                "ID=12|Name=近修车行|Addr=文二路2号|Lat=30.28|Lon=120.15|LevelGrade=60");
        twoServices();
        portal.item("oalapp_UserAutoDefaultSingle3", "AutoID=9|LPN=浙A12345|Brand=奥迪");
        portal.item("oalapp_ProductOrderCreate3", "OrderID=301");
        // Logs in as user 7 with role cz, which selects customer prices and the C price code
        // below.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        // the device has no fix yet: the shop screen waits for one before it asks for anything
        assertNull(portal.request("oalapp_BU02ByAUSingle3"));
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        // Runs the work posted by the fix, which starts the exclusive-shop request and then the
        // list request.
        Portal.settle();
        // No exclusive shop is queued, so the screen goes on to the list: page 1 of 20 for the
        // city taken from the fix.
        assertEquals("BuCarUser/API oalapp_BU02ByAUSingle3 AUID=7", portal.request("oalapp_BU02ByAUSingle3"));
        assertEquals("CarRepaire/API oalapp_GarageListByAU3 AUID=7 PageSize=20 CityName=杭州市 PageIndex=1",
                portal.request("oalapp_GarageListByAU3"));
        ListView list = (ListView) shop.findViewById(R.id.frag_maintenan_list_listview);
        assertEquals(2, list.getAdapter().getCount());
        // the nearer shop comes first
        assertEquals("近修车行", ((Map<?, ?>) list.getAdapter().getItem(0)).get("Name"));
        assertEquals("远修车行", ((Map<?, ?>) list.getAdapter().getItem(1)).get("Name"));
        // 1.11Km is the near shop's 0.01° latitude offset at about 111 km per degree, shown to two
        // decimals.
        assertTrue(App.texts(shop).contains("1.11Km"));

        App.clickItemAfterPause(shop, "近修车行");
        // Tapping a shop asks for its services by that shop's ID, sent as BUID.
        assertEquals("Product/API oalapp_ProductList3 BUID=12", portal.request("oalapp_ProductList3"));
        assertTrue(App.texts(shop).containsAll(java.util.Arrays.asList("洗车", "打蜡", "￥ 120", "￥ 150")));
        // Ticking only the wax makes the total its B2C price, 120.
        tap(inRow(shop, "全车打蜡[更多详情]", R.id.listlay_maintentan_details_item_wash_img_sel));
        assertTrue(App.texts(shop).contains("￥120.0"));
        // two quick taps on 洗车 tick it and untick it: the total follows each
        tap(inRow(shop, "普洗[更多详情]", R.id.listlay_maintentan_details_item_wash_img_sel));
        // 120 for the wax plus 30 for the wash gives 150.
        assertTrue(App.texts(shop).contains("￥150.0"));
        // A plain click right after a tap, with no clock step, is still taken: the wash is
        // unticked and the total drops back to 120.
        App.click(inRow(shop, "普洗[更多详情]", R.id.listlay_maintentan_details_item_wash_img_sel));
        assertTrue(App.texts(shop).contains("￥120.0"));
        // The bottom button passes the ticked services on to the order screen.
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));

        Activity order = App.next(shop);
        assertTrue(order instanceof ActMaintenanOrder);
        // The order screen loads the user's default car, whose AutoID and plate are used below.
        assertEquals("InsUser/API oalapp_UserAutoDefaultSingle3 UserID=7", portal.request("oalapp_UserAutoDefaultSingle3"));
        assertTrue(App.texts(order).containsAll(java.util.Arrays.asList("打蜡", "浙A12345", "近修车行", "请选择预约时间")));
        // the car's logo is found by its brand in AutoBrand.xml (奥迪 is CateId 1)
        ListView rows = (ListView) order.findViewById(R.id.act_maintenan_order_listview);
        // Scans every row, so car stays null when no row has that title, and the icon check then
        // fails.
        Map<?, ?> car = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("选择车辆".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("title"))) car = (Map<?, ?>) rows.getAdapter().getItem(i);
        }
        assertEquals(R.drawable.autologo_1, car.get("icon"));
        App.clickItemAfterPause(order, "请选择预约时间");
        // The time picker is the latest AlertDialog; its positive button accepts the preset date
        // and time.
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        App.click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // The appointment time is read back from the texts that follow the two labels, so the
        // expected request matches whatever the picker preset.
        String time = App.texts(order).get(App.texts(order).indexOf("预约时间") + 1)
                + " " + App.texts(order).get(App.texts(order).indexOf("具体时间") + 1);
        tap(order.findViewById(R.id.act_maintenan_order_tv_play));
        // ProductList entries read product:item:choice:price code, here wax 52 with no item or
        // choice at customer price C. Money is the 120 total, AutoID 9 comes from the default car,
        // and Source is 2 for a customer.
        assertEquals("Product/API oalapp_ProductOrderCreate3 ProductList=52:0:0:C AUID=7 BUID=12 Money=120.0 UserID=7"
                + " AppointmentTime=" + time + " AutoID=9 Source=2", portal.request("oalapp_ProductOrderCreate3"));
        assertEquals("提交订单成功", ShadowToast.getTextOfLatestToast());
        // After the success toast, the created OrderID 301 is handed to the order details screen
        // as its ID extra, and the order screen finishes.
        Activity details = App.next(order);
        assertTrue(details instanceof ActCustOrderDetails);
        assertEquals("301", details.getIntent().getStringExtra("ID"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void aFullPageScrollsToEachShopsGradeAndAFailedNextPageIsAskedForAgain() throws Exception {
        // Exactly 20 rows, equal to PageSize, so the list counts as full and lets a next page be
        // pulled.
        String[] page = new String[20];
        for (int i = 0; i < 19; i++) page[i] = "ID=" + (100 + i) + "|Name=车行" + i + "|Addr=路" + i;
        // Only the last shop has a grade title, so its row must show a grade that the reused row
        // did not show before.
        page[19] = "ID=119|Name=一类车行|Addr=路19|ServiceAptitudeTitle=一类";
        portal.items("oalapp_GarageListByAU3", page);
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        Portal.settle();
        ListView list = (ListView) shop.findViewById(R.id.frag_maintenan_list_listview);
        // the last shop is drawn in a row that showed a shop without grade
        list.setSelection(19);
        Portal.settle();
        assertTrue(App.texts(list).contains("一类"));

        // Queues a failure (code 1) for the next list request.
        portal.error("oalapp_GarageListByAU3", 1, "查询失败");
        // Pulling up asks for page 2, which fails.
        App.pullUp(shop.findViewById(R.id.frag_maintenan_list_swipe));
        Portal.settle();
        portal.items("oalapp_GarageListByAU3", "ID=120|Name=新车行|Addr=路20");
        // After the failure, a second pull must ask for page 2 again, not page 3; counting exactly
        // two page-2 list requests proves the index did not move on.
        App.pullUp(shop.findViewById(R.id.frag_maintenan_list_swipe));
        Portal.settle();
        assertEquals(portal.requests().toString(), 2,
                portal.requests().stream().filter(r -> r.contains(" oalapp_GarageListByAU3 ") && r.endsWith(" PageIndex=2")).count());
    }

    @Test
    public void theShopListOpenedWithoutNetworkStopsItsSpinner() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        // the network goes right after the fix has asked for the exclusive shop, before the list opens
        new Handler(Looper.getMainLooper()).post(() ->
                shadowOf((ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
        Portal.settle();
        assertEquals("BuCarUser/API oalapp_BU02ByAUSingle3 AUID=7", portal.request("oalapp_BU02ByAUSingle3"));
        assertNull(portal.request("oalapp_GarageListByAU3"));
        // With no network, the list request is skipped, and the refresh spinner must still be
        // stopped.
        assertFalse(((SwipeRefreshLayout) shop.findViewById(R.id.frag_maintenan_list_swipe)).isRefreshing());
    }

    @Test
    public void exclusiveShopOrAGivenShopOpensItsServices() throws Exception {
        // Setting the fix before the screen opens makes it available at once, so the exclusive
        // shop is asked for without waiting.
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        // The exclusive shop's record uses BUID and upper-case LAT/LON, unlike the list's
        // ID/Lat/Lon; its 0.01° latitude gives the same 1.11Km.
        portal.item("oalapp_BU02ByAUSingle3", "BUID=21|Name=专属车行|Addr=文三路3号|LAT=30.28|LON=120.15");
        // Recommended shops for the home screen; one of them is opened from main below.
        portal.items("oalapp_GetExpandUnitByAU3", "ID=22|Name=推荐车行|Addr=文四路4号|Lat=30.29|Lon=120.15",
                "ID=23|Name=另一车行|Addr=文五路5号|Lat=30.31|Lon=120.15");
        twoServices();
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity exclusive = App.next(main);
        Portal.settle();
        // the user's exclusive shop opens at once, marked as such; no shop list is asked for
        assertTrue(App.texts(exclusive).containsAll(java.util.Arrays.asList("专属", "专属车行", "1.11Km", "洗车", "打蜡")));
        assertEquals("Product/API oalapp_ProductList3 BUID=21", portal.request("oalapp_ProductList3"));
        assertNull(portal.request("oalapp_GarageListByAU3"));

        // a shop recommended on the home screen is handed over and opens without asking for the exclusive one
        App.clickItemAfterPause(main, "推荐车行");
        Activity given = App.next(main);
        assertTrue(App.texts(given).containsAll(java.util.Arrays.asList("推荐车行", "文四路4号", "洗车", "打蜡")));
        // Across both screens, the exclusive shop is asked for only once: the given shop skips
        // that request.
        assertEquals(1, portal.requests().stream().filter(r -> r.contains("oalapp_BU02ByAUSingle3")).count());
        assertTrue(portal.requests().contains("Product/API oalapp_ProductList3 BUID=22"));
    }

    @Test
    public void aServiceAndATimeMustBeChosen_salesmanPaysTradePrices() throws Exception {
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        portal.item("oalapp_BU02ByAUSingle3", "BUID=21|Name=专属车行|Addr=文三路3号|LAT=30.28|LON=120.15");
        twoServices();
        // Role ywy is the salesman, who is shown the B2B prices 25 and 100.
        Activity main = App.mainScreen(portal, "UserID=8|RealName=李四|Roles=ywy");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        assertTrue(App.texts(shop).containsAll(java.util.Arrays.asList("￥ 25", "￥ 100")));
        // With nothing ticked, the button only shows a toast, and no activity is started.
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));
        assertEquals("请选择有效的套餐", ShadowToast.getTextOfLatestToast());
        assertNull(App.next(shop));

        tap(inRow(shop, "普洗[更多详情]", R.id.listlay_maintentan_details_item_wash_img_sel));
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));
        Activity order = App.next(shop);
        // Submitting without an appointment time is refused before any order request is sent.
        tap(order.findViewById(R.id.act_maintenan_order_tv_play));
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_ProductOrderCreate3"));

        // The detailed-time row opens the same kind of picker; accepting it is enough to submit.
        App.clickItemAfterPause(order, "请选择具体时间");
        App.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        tap(order.findViewById(R.id.act_maintenan_order_tv_play));
        String create = portal.request("oalapp_ProductOrderCreate3");
        // A salesman order carries price code B with the B2B money of 25. AutoID is 0 because no
        // default car was queued, and Source is 1 instead of the customer's 2.
        assertTrue(create, create.contains("ProductList=51:0:0:B ") && create.contains("Money=25.0") && create.endsWith("AutoID=0 Source=1"));
    }

    @Test
    public void aComboNeedsOneChoiceForEachRequiredItem() throws Exception {
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        portal.item("oalapp_BU02ByAUSingle3", "BUID=21|Name=专属车行|Addr=文三路3号|LAT=30.28|LON=120.15");
        // A combo with price 0: its cost comes only from its items.
        portal.items("oalapp_ProductList3", "ProductID=61|ProductName=保养套餐|ProductDesc=小保养|IsCombo=1|B2CPrice=0");
        // Item 71 needs a choice from a select list (IsConfig=1); item 73 is fixed with its own
        // prices. Both are required (IsMust=1).
        portal.items("oalapp_ProductDetailList3", "ID=71|ProductID=61|Name=机油|IsConfig=1|IsMust=1",
                "ID=73|ProductID=61|Name=工时费|IsConfig=0|IsMust=1|B2CPrice=50|SCPrice=60");
        portal.items("oalapp_ProductDetailSelectList3", "ID=81|ProductID=61|ProductItemID=71|Name=壳牌|B2CPrice=200|SCPrice=260",
                "ID=82|ProductID=61|ProductItemID=71|Name=美孚|B2CPrice=220|SCPrice=280");
        portal.item("oalapp_UserAutoDefaultSingle3", "AutoID=9|LPN=浙A12345|Brand=奥迪");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        // The combo's items are loaded by product, then choices are loaded for the configurable
        // item 71 only.
        assertEquals("Product/API oalapp_ProductDetailList3 ProductID=61", portal.request("oalapp_ProductDetailList3"));
        assertEquals("Product/API oalapp_ProductDetailSelectList3 ProductDetailID=71", portal.request("oalapp_ProductDetailSelectList3"));
        assertTrue(App.texts(shop).containsAll(java.util.Arrays.asList("保养套餐", "壳牌", "美孚", "工时费")));

        // the fixed item alone is not enough: one oil must be chosen too
        tap(inRow(shop, "工时费", R.id.listlay_maintentan_details_item_img_sel));
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));
        assertEquals("请选择保养套餐的机油", ShadowToast.getTextOfLatestToast());
        assertNull(App.next(shop));

        // Choosing the second oil gives 220 B2C plus the fixed item's 50, so 270.
        tap(inRow(shop, "美孚", R.id.listlay_maintentan_details_item_img_sel));
        assertTrue(App.texts(shop).contains("￥270.0"));
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));
        Activity order = App.next(shop);
        assertTrue(App.texts(order).containsAll(java.util.Arrays.asList("保养套餐", "工时费", "￥270")));
        App.clickItemAfterPause(order, "请选择预约时间");
        App.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        tap(order.findViewById(R.id.act_maintenan_order_tv_play));
        // Each combo line is product:item:choice:code, joined by commas: the chosen oil 82 under
        // item 71, and the fixed item 73 with choice 0.
        assertTrue(portal.request("oalapp_ProductOrderCreate3").contains("ProductList=61:71:82:C,61:73:0:C "));
    }

    @Test
    public void aCombosOptionalItemsShareOneMoreRow() throws Exception {
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        portal.item("oalapp_BU02ByAUSingle3", "BUID=21|Name=专属车行|Addr=文三路3号|LAT=30.28|LON=120.15");
        portal.items("oalapp_ProductList3", "ProductID=61|ProductName=保养套餐|ProductDesc=小保养|IsCombo=1|B2CPrice=0");
        // Both items are optional (IsMust=0), so they are grouped behind a single expandable row.
        portal.items("oalapp_ProductDetailList3", "ID=74|ProductID=61|Name=玻璃水|IsConfig=0|IsMust=0|B2CPrice=20|SCPrice=25",
                "ID=75|ProductID=61|Name=雨刮|IsConfig=0|IsMust=0|B2CPrice=30|SCPrice=35");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "汽车维修");
        Activity shop = App.next(main);
        assertEquals(1, java.util.Collections.frequency(App.texts(shop), "更多"));
        // The tap goes to the parent of the 更多 text, which is the row that expands the optional
        // items.
        tap((View) App.withText(shop.getWindow().getDecorView(), "更多").getParent());
        assertTrue(App.texts(shop).containsAll(java.util.Arrays.asList("玻璃水", "雨刮")));
        tap(inRow(shop, "雨刮", R.id.listlay_maintentan_details_item_img_sel));
        tap(shop.findViewById(R.id.frag_maintenan_details_tv_play));
        // The order screen's Data extra must hold the ticked optional item 75 exactly once.
        java.util.List<?> data = (java.util.List<?>) App.nextIntent(shop).getSerializableExtra("Data");
        assertEquals(data.toString(), 1, data.stream().filter(row -> "75".equals(((Map<?, ?>) row).get("ID"))).count());
    }
}
