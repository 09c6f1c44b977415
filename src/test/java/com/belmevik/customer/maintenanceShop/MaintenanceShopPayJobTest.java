/*
 * Drives the older shop-and-pay pair end to end under Robolectric. The shop screen, opened with no
 * extras, hands off to the shop list, which asks the portal for nearby shops in the logged-in
 * user's city. Tapping a shop loads its services. Paying first needs a selected service, then
 * creates an order and asks for an Alipay order string. The Portal rule answers each named API
 * call with the rows set before the screens start and records the request each call sent, so every
 * step's parameters are read back afterwards.
 */
package com.belmevik.customer.maintenanceShop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J21, the older shop screens: ActMaintenanceShopList (shops by distance, paged) and ActMaintenanceShop
 * (pick services and pay at once). Nothing in the app starts this pair: it is the older twin of
 * ActMaintenanShop, which every caller opens. It is started here as those callers start theirs, with no extras.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceShopPayJobTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void shopFromTheListThenPayForAService() throws Exception {
        // The location's city is what fills CityName in the shop list request checked below.
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        portal.items("oalapp_GarageListByAU3",
                "ID=11|Name=远修车行|Addr=文一路1号|Lat=30.30|Lon=120.10|LevelGrade=87",
                "ID=12|Name=近修车行|Addr=文二路2号|Lat=30.28|Lon=120.15|LevelGrade=60");
        portal.items("oalapp_GetProductList", "ProductID=51|Title=洗车|YHPrice=30|SCPrice=40|Model=轿车",
                "ProductID=52|Title=打蜡|YHPrice=120|SCPrice=150|Model=SUV");
        portal.item("oalapp_OrderCreateByProduct3", "OrderID=401");
        portal.item("oaluser_GetOrderIDAliPay3", "OrderInfo=signed");
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        // With no extras the shop screen has no shop to show, so it finishes itself and opens the
        // list.
        Activity exclusive = App.start(new Intent(RuntimeEnvironment.getApplication(), ActMaintenanceShop.class));
        // no exclusive shop: the shop list opens in its place
        Activity list = App.awaitNext(exclusive);
        assertTrue(list instanceof ActMaintenanceShopList);
        assertTrue(exclusive.isFinishing());
        // AUID comes from the logged-in UserID 7, and the first page is asked for with 20 rows.
        assertEquals("CarRepaire/API oalapp_GarageListByAU3 AUID=7 PageSize=20 CityName=杭州市 PageIndex=1",
                portal.request("oalapp_GarageListByAU3"));
        ListView shops = (ListView) list.findViewById(R.id.act_maintance_shop_list_lv);
        assertEquals(2, shops.getAdapter().getCount());
        // The first shop lies 0.03° north and 0.05° west of the location, roughly 5.8 km away,
        // which is the distance its row shows.
        assertTrue(App.texts(list).containsAll(java.util.Arrays.asList("远修车行", "5.8km")));
        // Position 1 is the second row as returned, shop ID 12, so BUID=12 is what the following
        // requests carry.
        App.clickItem(shops, 1);

        Activity shop = App.next(list);
        assertEquals("ProductCenter/API oalapp_GetProductList BUID=12", portal.request("oalapp_GetProductList"));
        assertTrue(App.texts(shop).containsAll(java.util.Arrays.asList("近修车行", "文二路2号", "洗车", "￥30", "请至少选择一个服务项目")));
        // Paying with nothing selected only shows the prompt as a toast.
        App.click(shop.findViewById(R.id.act_maintenance_shop_tv_play));
        assertEquals("请至少选择一个服务项目", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_OrderCreateByProduct3"));

        View row = App.withText(shop.getWindow().getDecorView(), "洗车");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        App.click(row.findViewById(R.id.listlay_maintenance_shop_item_img_btn));
        // The total uses YHPrice 30, not SCPrice 40, and is shown as a double.
        assertTrue(App.texts(shop).contains("￥30.0"));
        App.click(shop.findViewById(R.id.act_maintenance_shop_tv_play));
        View pay = App.topWindow();
        assertTrue(App.texts(pay).containsAll(java.util.Arrays.asList("支付宝", "微信支付", "银行卡支付")));
        // No choice is tapped, so confirming pays by Alipay, the first entry.
        App.click(pay.findViewById(R.id.pop_order_play_list_btn_bottom));
        // Order creation and the Alipay request finish asynchronously; the failure toast marks
        // that both have run.
        Portal.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("支付失败"));
        assertEquals("Order/API oalapp_OrderCreateByProduct3 ProductList=51 AUID=7 BUID=12 Money=30.0 UserID=7 Source=2",
                portal.request("oalapp_OrderCreateByProduct3"));
        // The Alipay request carries OrderID 401 from the order creation answer.
        assertTrue(portal.request("oaluser_GetOrderIDAliPay3").contains("ID=401"));
    }
}
