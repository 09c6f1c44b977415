/*
 * Walks the loss assessor's screens: the claim centre list, one claim's detail rows, the car
 * assessment and the garage picker, with every call answered by the Portal rule. openClaim sets
 * all the answers a claim needs and opens the first claim. The tests read the detail list's
 * adapter maps as title=value pairs and match recorded request lines. The centre activity is kept
 * in a field so a later step can open a second claim from the same list.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.maintenance.ActMaintenanShop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the loss assessor's claims (车损评估 on the home grid for Roles "dsy"). */
@RunWith(RobolectricTestRunner.class)
public class ClaimCentreJobTest {
    @Rule public Portal portal = new Portal();
    /**
     * Set by openClaim and used again when a second claim is opened from the same centre.
     */
    private Activity centre;

    /** The claim centre, then the first claim of its first tab, answered with this state. */
    private Activity openClaim(String state) throws Exception {
        // The first claim takes the given state; claim 702 has state 6, which the last test opens
        // as a finished claim.
        portal.items("oalapp_AccidentListByPU3",
                "AccID=701|State=" + state + "|AUName=车主甲|AccTime=2024-05-01|AccAddress=文一路",
                "AccID=702|State=6|AUName=车主乙|AccTime=2024-06-01|AccAddress=文二路");
        // AUID 9 and CityName later go into the garage list request; the empty Feedback shows as
        // an empty 处理建议 row.
        portal.item("oalapp_AccidentSingle3", "AccID=701|State=" + state + "|AUID=9|AUName=车主甲|AUTel=13900000001"
                + "|AccTime=2024-05-01|AccAddress=文一路|Feedback=|CityName=杭州市|LAT=30.27|LNG=120.15");
        // Two cars: 801 has detail items shown indented beneath it, and 802 has none.
        portal.items("oalapp_AccidentAutoList3", "AutoID=801|AutoNO=浙A11111|Money=700|Remark=左门", "AutoID=802|AutoNO=浙B22222|Money=300|Remark=");
        portal.items("oalapp_AccidentAutoDetailList3", "ID=1|AutoID=801|Type=1|Name=钣金|Money=300|Remark=左门",
                "ID=2|AutoID=801|Type=2|Name=油漆|Money=400|Remark=喷漆");
        // One garage is already recommended, so the row reads 已推荐1家; its logo URL points at
        // logo.jpg in the portal folder.
        portal.items("oalapp_AccidentRecommendGarageList3", "GarageID=21|GarageName=甲修理厂|GarageAddr=文四路|GarageTel=0571-3"
                + "|Logo=" + portal.server.url() + "logo.jpg|LAT=30.28|LON=120.15");
        portal.items("oalapp_GetItemList", "itemname=推荐修理", "itemname=自行修理");
        Activity main = App.mainScreen(portal, "UserID=8|RealName=李四|Roles=dsy|UnitID=3");
        App.clickItemAfterPause(main, "车损评估");
        centre = App.next(main);
        assertTrue(centre instanceof ActSalesClaimCentre);
        // both tabs load: unaccepted claims (Type 1) and the assessor's own (Type 2)
        assertTrue(portal.requests().contains("Accident/API oalapp_AccidentListByPU3 Type=1 PageSize=20 PUID=8 PageIndex=1"));
        assertTrue(portal.requests().contains("Accident/API oalapp_AccidentListByPU3 Type=2 PageSize=20 PUID=8 PageIndex=1"));
        App.clickItem(centre, "车主姓名:车主甲");
        Activity claim = App.next(centre);
        assertEquals("Accident/API oalapp_AccidentSingle3 AccID=701", portal.request("oalapp_AccidentSingle3"));
        return claim;
    }

    private static ListView rows(Activity claim) {
        return (ListView) claim.findViewById(R.id.act_sales_clain_centre_deails_listview);
    }

    /** The titles and values of the claim's rows. */
    private static List<String> shown(Activity claim) {
        List<String> shown = new ArrayList<>();
        ListView list = rows(claim);
        // Reads the adapter rather than the row views, so rows that are not laid out are included
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            shown.add(row.get("title") + "=" + row.get("value"));
        }
        return shown;
    }

    private static void tapRow(Activity claim, String title) throws Exception {
        tapRow(claim, "title", title);
    }

    /** Scrolls the claim's list to the row whose field holds this value and taps it. */
    private static void tapRow(Activity claim, String field, String value) throws Exception {
        ListView list = rows(claim);
        int position = 0;
        while (!value.equals(((Map<?, ?>) list.getAdapter().getItem(position)).get(field))) position++;
        App.clickItem(list, position);
    }

    @Test
    public void anAssessedClaimIsSentWithItsAdvice() throws Exception {
        Activity claim = openClaim("4");
        // Detail items are requested for the first car, 801.
        assertEquals("Accident/API oalapp_AccidentAutoDetailList3 AutoID=801", portal.request("oalapp_AccidentAutoDetailList3"));
        // The first car lists its 钣金 and 油漆 items under its total; the second car only offers
        // 定损该车.
        assertTrue(shown(claim).toString(), shown(claim).containsAll(java.util.Arrays.asList("车主姓名=车主甲", "联系电话=13900000001",
                "事故地点=文一路", "浙A11111=定损该车", "定损总价=￥700", "    钣金=￥300", "    油漆=￥400", "浙B22222=定损该车",
                "处理建议=", "推荐维修厂=已推荐1家")));

        // Submitting with no advice chosen only toasts, and no loss request is sent.
        App.click(claim.findViewById(R.id.act_sales_clain_centre_deails_rlay));
        assertEquals("请选择处理意见", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_AccidentLoss3"));

        tapRow(claim, "处理建议");
        // The advice choices come from GetItemList with the code AccidentProcessType.
        assertEquals("DfcmPublic/API oalapp_GetItemList CODE='AccidentProcessType'", portal.request("oalapp_GetItemList"));
        App.clickItem(App.topWindow(), "推荐修理");
        assertTrue(shown(claim).contains("处理建议=推荐修理"));
        App.click(claim.findViewById(R.id.act_sales_clain_centre_deails_rlay));
        // The loss request sends the chosen advice as Feedback for claim 701.
        assertEquals("Accident/API oalapp_AccidentLoss3 PUID=8 Feedback=推荐修理 AccID=701", portal.request("oalapp_AccidentLoss3"));
        assertTrue(claim.isFinishing());
    }

    @Test
    public void atMostTwoGaragesAreRecommended() throws Exception {
        Activity claim = openClaim("4");
        // Three candidates, of which garage 21 is already recommended to this claim.
        portal.items("oalapp_GarageListByAU3", "ID=21|Name=甲修理厂|Addr=文四路|Lat=30.28|Lon=120.15|LevelGrade=80",
                "ID=22|Name=乙修理厂|Addr=文五路|Lat=30.29|Lon=120.15|LevelGrade=60",
                "ID=23|Name=丙修理厂|Addr=文六路|Lat=30.30|Lon=120.15|LevelGrade=40");
        tapRow(claim, "推荐维修厂");
        Intent request = shadowOf(claim).peekNextStartedActivity();
        Activity garages = App.next(claim);
        assertTrue(garages instanceof ActSalesSelMaintenanceShop);
        // AUID and CityName come from the claim's detail answer; the picker pages 10 at a time.
        assertEquals("CarRepaire/API oalapp_GarageListByAU3 AUID=9 PageSize=10 CityName=杭州市 PageIndex=1",
                portal.request("oalapp_GarageListByAU3"));
        ListView list = (ListView) garages.findViewById(R.id.act_sales_sel_maintenance_shop_listview);
        assertEquals(3, list.getAdapter().getCount());
        // 甲 is already recommended; 乙 makes two, and a third is refused
        App.click(row(list, 1).findViewById(R.id.listlay_sel_maintenance_shop_img_select));
        App.click(row(list, 2).findViewById(R.id.listlay_sel_maintenance_shop_img_select));
        App.click(garages.findViewById(R.id.act_sales_sel_maintenance_shop_tv_submit));
        String recommended = portal.request("oalapp_AccidentRecommendGarageCreate3");
        assertTrue(recommended, recommended.endsWith(" PUID=8 AccID=701"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("21", "22")),
                new java.util.HashSet<>(java.util.Arrays.asList(recommended.split(" ")[2].substring("GarageList=".length()).split(";"))));
        App.returnResult(claim, request, garages);
        assertTrue(shown(claim).contains("推荐维修厂=已推荐2家"));
    }

    /** The shown row at this position, scrolled to. */
    static View row(ListView list, int position) throws Exception {
        // setSelection scrolls, settle lays out the rows, and the child index is offset by the
        // first visible position.
        list.setSelection(position);
        Portal.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void aCarIsAssessedItemByItem() throws Exception {
        Activity claim = openClaim("4");
        portal.items("oalapp_AccidentAutoIMGList3", "IMGURL_N=" + portal.server.url() + "a.jpg", "IMGURL_N=" + portal.server.url() + "b.jpg");
        // a remark holding both separators, escaped by the server (':' as '*', ';' as '#')
        portal.items("oalapp_AccidentAutoDetailList3", "ID=1|AutoID=801|Type=1|Name=钣金|Money=300|Remark=左门",
                "ID=2|AutoID=801|Type=2|Name=油漆|Money=400|Remark=右前门*凹陷#需钣金");
        tapRow(claim, "浙A11111");
        assertEquals("Accident/API oalapp_AccidentAutoIMGList3 AutoID=801", portal.request("oalapp_AccidentAutoIMGList3"));
        Activity assessment = App.next(claim);
        assertTrue(assessment instanceof ActSalesClaimAccept);
        assertTrue(App.texts(assessment).containsAll(java.util.Arrays.asList("浙A11111", "联系车主", "钣金", "300", "左门")));
        // Item 1 is the 油漆 entry, and its context shows the restored ':' and ';'.
        assertEquals("右前门:凹陷;需钣金", ((Map<?, ?>) ((ListView) assessment.findViewById(R.id.act_sales_claim_accept_listview)).getAdapter().getItem(1)).get("context"));
        // The price field is found by its text 300 and focused before editing, as a user would do.
        EditText price = (EditText) App.withText(assessment.getWindow().getDecorView(), "300");
        price.requestFocus();
        price.setText("350");
        App.click(assessment.findViewById(R.id.act_sales_claim_accept_tv_conserve));
        // The total is the new 350 plus the unchanged 400, sent as the double 750.0.
        assertEquals("Accident/API oalapp_AccidentAutoLoss3 AutoLossMoney=750.0 PUID=8 AutoID=801"
                + " AutoDetailList=1:350:左门;2:400:右前门*凹陷#需钣金 AccID=701", portal.request("oalapp_AccidentAutoLoss3"));
        assertTrue(assessment.isFinishing());
    }

    /** The car's items fail to load on the assessment screen: saving sends nothing. */
    @Test
    public void aCarWhoseItemsFailedToLoadIsNotSaved() throws Exception {
        Activity claim = openClaim("4");
        // A failure code for the detail list leaves the assessment screen without items.
        portal.error("oalapp_AccidentAutoDetailList3", 2, "查询失败");
        tapRow(claim, "浙A11111");
        Activity assessment = App.next(claim);
        assertTrue(assessment instanceof ActSalesClaimAccept);
        App.click(assessment.findViewById(R.id.act_sales_claim_accept_tv_conserve));
        assertNull(portal.request("oalapp_AccidentAutoLoss3"));
        // With nothing loaded, saving sends no request and the screen stays open.
        assertTrue(!assessment.isFinishing());
    }

    @Test
    public void aNewClaimIsAcceptedFirst_aFinishedOneListsItsGarages() throws Exception {
        // State 3 is a new claim, which opens with an accept popup.
        Activity claim = openClaim("3");
        View popup = App.topWindow();
        App.click(popup.findViewById(R.id.pop_claim_centre_detail_ok));
        assertEquals("Accident/API oalapp_AccidentAccept3 PUID=8 AccID=701", portal.request("oalapp_AccidentAccept3"));
        // After acceptance the submit bar is shown and the claim stays open.
        assertEquals(View.VISIBLE, claim.findViewById(R.id.act_sales_clain_centre_deails_rlay).getVisibility());
        assertTrue(!claim.isFinishing());

        // a finished claim shows the totals, and the garages recommended to its owner
        java.io.File logo = new java.io.File(portal.folder, "logo.jpg");
        // Writes the 40x30 JPEG that the garage's Logo URL from openClaim points to.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", logo);
        // Replaces the single-claim answer so the next claim opened is 702, finished, with
        // Feedback 自行修理.
        portal.item("oalapp_AccidentSingle3", "AccID=702|State=6|AUID=9|AUName=车主乙|AUTel=13900000002|AccTime=2024-06-01"
                + "|AccAddress=文二路|Feedback=自行修理|CityName=杭州市|LAT=30.27|LNG=120.15");
        ListView claims = (ListView) centre.findViewById(R.id.lay_sales_claim_centre_listview);
        // Row 1 of the centre's list is claim 702.
        App.clickItem(claims, 1);
        Activity finished = App.next(centre);
        // 定损总价 is the sum of both cars, 700 + 300 = 1000.0, and each car now shows its amount
        // instead of a prompt.
        assertTrue(shown(finished).toString(), shown(finished).containsAll(java.util.Arrays.asList("定损总价=￥1000.0", "浙A11111=￥700",
                "处理建议=自行修理")));
        // A finished claim hides the submit bar.
        assertEquals(View.GONE, finished.findViewById(R.id.act_sales_clain_centre_deails_rlay).getVisibility());
        ListView list = rows(finished);
        // Scrolls to the last row, where the recommended garage is listed.
        list.setSelection(list.getAdapter().getCount() - 1);
        Portal.settle();
        android.widget.ImageView picture = (android.widget.ImageView) list.findViewById(R.id.listlay_cust_main_home_shop_img);
        // the garage's logo, fetched from the portal and rounded, fades in over the placeholder
        Portal.await(() -> picture.getDrawable() instanceof android.graphics.drawable.TransitionDrawable
                && ((android.graphics.drawable.TransitionDrawable) picture.getDrawable()).getDrawable(1)
                instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        tapRow(finished, "GarageName", "甲修理厂");
        Activity shop = App.next(finished);
        assertTrue(shop instanceof ActMaintenanShop);
        // The garage's ID, 21, is passed to the shop screen as BUID.
        assertEquals("21", shop.getIntent().getStringExtra("BUID"));
    }
}
