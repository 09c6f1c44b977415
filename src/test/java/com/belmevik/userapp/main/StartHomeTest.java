/*
 * Checks the home screen each role gets and the screen each grid cell opens, under Robolectric
 * with a scripted Portal. The Roles value in the user record picks the fragment: cz gives
 * FragCustMainHome and ywy gives FragSalesMainHome. Texts on screen are matched against portal
 * items scripted before the main screen starts, and each tap is judged by the class of the
 * activity it starts. drain clears activities started on launch, so open and App.next only see the
 * one a tap starts.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.salesman.ActSalesMyShop;
import com.belmevik.salesman.ActSalesmanMore;
import com.belmevik.salesman.ActSalesmanMyCustomers;
import com.belmevik.salesman.accVehicle.ActSalesAccVehicle;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.ActCustomerMore;
import com.belmevik.userapp.ActEventCenter;
import com.belmevik.userapp.ActSalesShare;
import com.belmevik.userapp.R;
import com.belmevik.userapp.accidentExpert.ActAccExpert;
import com.belmevik.userapp.insucount.ActInsuCount;
import com.belmevik.userapp.maintain.ActAutoMaintain;
import com.belmevik.userapp.maintenance.ActMaintenanShop;
import com.belmevik.userapp.mine.ActYellowBook;
import com.belmevik.userapp.productcenter.ActProductCenterList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the home of each side (chosen by Roles), its grid from MainGridUISet, and the "more" screens. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void customerHomeShowsPortalDataAndEveryCellOpensItsScreen() throws Exception {
        // Scripted before the main screen starts so the home shows these shops and goods on first
        // load.
        portal.items("oalapp_GetExpandUnitByAU3", "ID=1|Name=东风修理厂|Addr=解放路1号", "ID=2|Name=西湖汽修|Addr=湖滨路2号");
        portal.items("oalapp_JFGoodsTopList3", "ID=5|Title=车载香水|JF=100|Type=2", "ID=6|Title=洗车券|JF=50|Price=9|Type=3");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");

        assertTrue(main.getFragmentManager().findFragmentById(R.id.act_main_flay_body) instanceof FragCustMainHome);
        List<String> texts = App.texts(main);
        // Goods prices are expected as JF plus 积分, with "+Price元" appended when a Price is given:
        // JF=50 and Price=9 show as 50积分+9元.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("保险询价", "我的保单", "车损评估", "汽车维修", "更多",
                "车载香水", "100积分", "洗车券", "50积分+9元", "东风修理厂", "解放路1号", "西湖汽修", "湖滨路2号")));
        // CityName is sent empty here because no city has been set in the test.
        assertEquals("CarRepaire/API oalapp_GetExpandUnitByAU3 AUID=7 CityName=", portal.request("oalapp_GetExpandUnitByAU3"));

        // Clears the launch-time activities first; otherwise open would take one of those instead
        // of the cell's screen.
        drain(main);
        assertTrue(open(main, "保险询价") instanceof ActCustInsuCheck2);
        assertTrue(open(main, "我的保单") instanceof ActCustInsuList);
        assertTrue(open(main, "车损评估") instanceof ActAccExpert);
        assertTrue(open(main, "汽车维修") instanceof ActMaintenanShop);
        Activity more = open(main, "更多");
        assertTrue(more instanceof ActCustomerMore);
        // The customer's more screen is expected to hold exactly this title and three cells, in
        // this order.
        assertEquals(Arrays.asList("更多功能", "事故查询", "自助保养", "产品中心"), App.texts(more));
        assertTrue(open(more, "事故查询") instanceof ActEventCenter);
        assertTrue(open(more, "自助保养") instanceof ActAutoMaintain);
        assertTrue(open(more, "产品中心") instanceof ActProductCenterList);
    }

    @Test
    public void customerHomeTappingAPaddedDiscountRowOpensNothing() throws Exception {
        // One discount item with an empty Url.
        portal.items("oalapp_GetExtendValueByCode", "Url=|Content=PAIC");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        portal.assertSent("oalapp_GetExtendValueByCode", "CODE=OwnerBxImage");
        android.widget.ListView discounts = main.findViewById(R.id.frag_cust_main_home_insu_listview);
        // The portal gave one item but the list is expected to reach three rows; index 2 is one of
        // the padded rows.
        Portal.await(() -> discounts.getCount() == 3);
        drain(main);
        // Moves the clock on a second so the tap is not refused for following an earlier one too
        // closely.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        App.clickItem(discounts, 2);
        // A padded row must start no activity.
        assertEquals(null, App.nextIntent(main));
    }

    @Test
    public void salesmanHomeShowsPortalDataAndEveryCellOpensItsScreen() throws Exception {
        // The third item, Type=1 with no Price, is expected to show as plain 10积分.
        portal.items("oalapp_JFGoodsTopList3", "ID=5|Title=车载香水|JF=100|Type=2", "ID=6|Title=洗车券|JF=50|Price=9|Type=3",
                "ID=7|Title=积分抽奖|JF=10|Type=1");
        Activity main = App.mainScreen(portal, "UserID=9|RealName=李四|Roles=ywy");

        assertTrue(main.getFragmentManager().findFragmentById(R.id.act_main_flay_body) instanceof FragSalesMainHome);
        List<String> texts = App.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("保险询价", "我的保单", "车损评估", "汽车维修", "更多",
                "车载香水", "100积分", "洗车券", "50积分+9元", "积分抽奖", "10积分")));
        // The salesman home asks for its share content; the request's line holds service,
        // operation and code.
        assertTrue(portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=HomePageShare"));

        drain(main);
        assertTrue(open(main, "保险询价") instanceof ActPreInsu);
        assertTrue(open(main, "我的保单") instanceof ActPreInsuList);
        assertTrue(open(main, "车损评估") instanceof ActAccExpert);
        assertTrue(open(main, "汽车维修") instanceof ActMaintenanShop);
        Activity more = open(main, "更多");
        assertTrue(more instanceof ActSalesmanMore);
        // the grid scrolls: its cells are read and tapped through the adapter
        GridView grid = more.findViewById(R.id.act_more_grid_body);
        String[] cells = {"事故查询", "我的客户", "我的店铺", "我的保单", "产品中心", "自助保养", "保单统计", "汽配黄页", "理赔服务", "分享"};
        Class<?>[] screens = {ActEventCenter.class, ActSalesmanMyCustomers.class, ActSalesMyShop.class, ActPreInsuList.class,
                ActProductCenterList.class, ActAutoMaintain.class, ActInsuCount.class, ActYellowBook.class,
                ActSalesAccVehicle.class, ActSalesShare.class};
        // The count check makes the loop below cover every cell and no more.
        assertEquals(cells.length, grid.getCount());
        for (int i = 0; i < cells.length; i++) {
            // Each grid item is a map, and its "text" entry holds the label at that position.
            assertEquals(cells[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("text"));
            App.clickItem(grid, i);
            // screens[i] is the class expected for cells[i], so the two arrays must stay in the
            // same order.
            assertEquals(screens[i], App.next(more).getClass());
        }
    }

    /** Drops the screens the activity started before (the location permission request). */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Taps the grid cell until the screen it opens has started (the home grid drops taps within 500 ms of the last), and opens that screen. */
    private static Activity open(Activity from, String cell) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable; it carries the
        // captured intent out of the await.
        Intent[] started = new Intent[1];
        Portal.await(() -> {
            // The click is repeated inside the await so that a tap the grid drops is simply tried
            // again on the next poll.
            App.clickItem(from, cell);
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        // Only the intent of the tap that did start something is launched, and that activity is
        // returned.
        return App.start(started[0]);
    }
}
