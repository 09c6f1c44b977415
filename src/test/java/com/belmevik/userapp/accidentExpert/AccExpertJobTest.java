/*
 * Tests the accident-report flow reached from the customer home grid's 车损评估 cell. openExpert stubs
 * three reports and opens the list, where State 6 shows as finished and State 1 is left out.
 * openDetails stubs one report's cars and recommended garages and opens it from its row. A new
 * report starts from 拍照, takes its address from the location client, and needs a valid plate and a
 * camera photo; the photo's upload creates the report, and the submit sends the cars as one
 * AutoInfoList field. A finished report can be rated through a star popup, after which the list
 * comes back.
 */
package com.belmevik.userapp.accidentExpert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belmevik.salesman.ActSalesClaimAccept;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.maintenance.ActMaintenanShop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the accident expert (车损评估 on the customer's home grid): the list, a new report with photos, the details. */
@RunWith(RobolectricTestRunner.class)
public class AccExpertJobTest {
    @Rule public Portal portal = new Portal();

    private Activity openExpert() throws Exception {
        // Three reports with States 6, 2 and 1; only the first two are listed, so the third checks
        // the filter.
        portal.items("oalapp_AccidentListByAU3",
                "AccID=501|AccTime=2024-05-01 10:00:00|State=6|AccAddress=文一路|Feedback=修理|Money=1200",
                "AccID=502|AccTime=2024-06-01 11:00:00|State=2|AccAddress=文二路|Feedback=|Money=0",
                "AccID=503|AccTime=2024-07-01 12:00:00|State=1|AccAddress=文三路|Feedback=|Money=0");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "车损评估");
        return App.next(main);
    }

    private void openDetails(Activity expert) throws Exception {
        // The report's 1200 is split over two cars of 700 and 500, and the second garage has a
        // Logo URL on the test server.
        portal.item("oalapp_AccidentSingle3", "AccID=501|State=6|Money=1200|PUTel=13900000009|PUName=周核损|Feedback=修理"
                + "|AccTime=2024-05-01 10:00:00|AccAddress=文一路");
        portal.items("oalapp_AccidentAutoList3", "AutoID=601|AutoNO=浙A12345|Money=700", "AutoID=602|AutoNO=浙B54321|Money=500");
        portal.items("oalapp_AccidentRecommendGarageList3",
                "GarageID=21|GarageName=甲修理厂|GarageAddr=文四路|GarageTel=0571-3|LAT=30.28|LON=120.15",
                "GarageID=22|GarageName=乙修理厂|GarageAddr=文五路|GarageTel=0571-4|LAT=30.29|LON=120.15|Logo=" + portal.server.url() + "g.png");
        // The row's root view takes the click, found from the row's address text.
        App.click(inRow(expert, "事故地点:文一路", R.id.item_acc_expert_root));
    }

    /**
     * Climbs from the view showing the text until its parent is an AdapterView, which makes that
     * view the row, then finds the id inside the row; if the text is not in a list row, the climb
     * reaches the window root and the cast fails.
     */
    static View inRow(Activity activity, String text, int id) {
        View view = App.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /**
     * The newest dialog's texts joined into one string, for contains checks on its message.
     */
    private String dialogText() {
        return App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void reportsAreListedAndOneIsShownWithItsCarsAndGarages() throws Exception {
        Activity expert = openExpert();
        assertEquals("Accident/API oalapp_AccidentListByAU3 AUID=7", portal.request("oalapp_AccidentListByAU3"));
        // reports still being written (State 1) are left out
        assertEquals(2, ((ListView) expert.findViewById(R.id.frag_acc_expert_listview)).getAdapter().getCount());
        assertTrue(App.texts(expert).containsAll(java.util.Arrays.asList("定损完成", "事故地点:文一路", "定损金额:1200",
                "已提交", "事故地点:文二路")));

        openDetails(expert);
        assertEquals("Accident/API oalapp_AccidentSingle3 AccID=501", portal.request("oalapp_AccidentSingle3"));
        assertTrue(App.texts(expert).containsAll(java.util.Arrays.asList("事故详情", "定损完成", "周核损", "￥1200",
                "浙A12345", "￥700", "浙B54321", "修理", "甲修理厂", "乙修理厂", "满意度评价")));

        portal.items("oalapp_AccidentAutoIMGList3", "IMGURL_N=" + portal.server.url() + "a.jpg", "IMGURL_N=" + portal.server.url() + "b.jpg");
        portal.items("oalapp_AccidentAutoDetailList3", "ID=1|Type=1|Money=300|Remark=左门", "ID=2|Type=2|Money=400|Remark=喷漆");
        App.clickItem(expert, "浙B54321");
        // Tapping a car loads its pictures by AutoID 602 before the assessment screen opens, and
        // that screen then loads the car's items.
        assertEquals("Accident/API oalapp_AccidentAutoIMGList3 AutoID=602", portal.request("oalapp_AccidentAutoIMGList3"));
        Activity assessment = App.next(expert);
        assertTrue(assessment instanceof ActSalesClaimAccept);
        assertEquals("Accident/API oalapp_AccidentAutoDetailList3 AutoID=602", portal.request("oalapp_AccidentAutoDetailList3"));
        // The item of Type 1 is shown as 钣金 with its money.
        assertTrue(App.texts(assessment).containsAll(java.util.Arrays.asList("浙B54321", "钣金", "300")));

        App.clickItem(expert, "乙修理厂");
        Activity shop = App.next(expert);
        assertTrue(shop instanceof ActMaintenanShop);
        // The garage's id and logo go over as extras, and the shop screen lists the products for
        // that id.
        assertEquals("22", shop.getIntent().getStringExtra("BUID"));
        assertEquals(portal.server.url() + "g.png", shop.getIntent().getStringExtra("Logo"));
        assertEquals("Product/API oalapp_ProductList3 BUID=22", portal.request("oalapp_ProductList3"));
    }

    @Test
    public void aFailedRefreshLeavesNoOldReportsShown() throws Exception {
        Activity expert = openExpert();
        ListView list = (ListView) expert.findViewById(R.id.frag_acc_expert_listview);
        // The next list request fails with code 1 and this message.
        portal.error("oalapp_AccidentListByAU3", 1, "查询失败");
        // pulled down (the spinner's end-of-animation call, which Robolectric does not draw)
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(expert.findViewById(R.id.swipe_refresh_layout), "mListener").onRefresh();
        Portal.settle();
        // The failure message is shown in a dialog.
        assertTrue(dialogText().contains("查询失败"));
        // the list is told that its reports went, and shows none of them
        assertEquals(list.getAdapter().getCount(), list.getCount());
        assertFalse(App.texts(list).contains("事故地点:文一路"));
    }

    @Test
    public void aNewReportIsSentWithAPhotoOfMyCar() throws Exception {
        // The camera path needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first photo's upload returns the new report's AccID, AutoID and image id, which the
        // submit uses later.
        portal.item("oalapp_AccidentIMGCreateFirst3", "AccID=555|AutoID=655|IMGID=755");
        Activity expert = openExpert();
        App.clickText(expert, "拍照");
        // A fix with province, city, district and street, which the address field shows joined
        // without spaces.
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        Portal.settle();
        assertTrue(App.texts(expert).containsAll(java.util.Arrays.asList("新增评估", "杭州市西湖区文三路")));
        EditText lpn = (EditText) expert.findViewById(R.id.frag_acc_expert_lpn_et);
        lpn.requestFocus();
        // A lower-case plate is sent upper-cased.
        lpn.setText("浙a12345");
        ((EditText) expert.findViewById(R.id.acc_expert_new_item_remark)).requestFocus();
        ((EditText) expert.findViewById(R.id.acc_expert_new_item_remark)).setText("左前门：凹陷");
        // The remark typed above has a full-width colon, which matters for the submit.
        GridView photos = (GridView) expert.findViewById(R.id.acc_expert_new_item_gridview);
        // The photo grid has six cells.
        assertEquals(6, photos.getAdapter().getCount());

        App.clickItem(photos, 0);
        // Tapping the first cell can start other activities before the capture intent, so the loop
        // skips to it; if no capture intent comes, camera becomes null and the loop throws.
        Intent camera = shadowOf(expert).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = shadowOf(expert).getNextStartedActivity();
        // An 80 by 60 JPEG is written at the path the capture intent asked for, so the result
        // points at a real image file.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // RESULT_OK starts the upload, which ends with the success toast.
        shadowOf(expert).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Portal.await(() -> "上传图片成功".equals(ShadowToast.getTextOfLatestToast()));
        String first = portal.request("oalapp_AccidentIMGCreateFirst3");
        for (String field : new String[]{"AUID=7", "AutoNO=浙A12345", "AutoRemark=左前门：凹陷", "AccAddress=杭州市西湖区文三路",
                "LNG=120.15", "LAT=30.27", "ProvinceName=浙江省", "CityName=杭州市", "DistrictName=西湖区",
                "IMGURL_N=" + portal.server.url() + "uploads/1.jpg"}) {
            // Each field must follow a space, so one field cannot match inside another's value.
            assertTrue(first, first.contains(" " + field));
        }

        App.click(expert.findViewById(R.id.frag_acc_expert_new_submit));
        assertTrue(dialogText().contains("确定提交"));
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_select_btn_right));
        String apply = portal.request("oalapp_AccidentApply3");
        // Cars go as AutoID:plate:remark followed by ';', and the remark's colon comes out as '*'
        // so it cannot be read as a separator.
        assertTrue(apply, apply.contains("AccAddress=杭州市西湖区文三路 AccID=555 AutoInfoList=655:浙A12345:左前门*凹陷;"));
        // sent: back to the list
        Portal.settle();
        assertTrue(App.texts(expert).containsAll(java.util.Arrays.asList("车损评估", "拍照")));
    }

    @Test
    public void aReportNeedsAPlateAndAPhotoFirst() throws Exception {
        Activity expert = openExpert();
        // The location is set after 拍照 opens the new-report form, which is where the address is
        // read.
        App.clickText(expert, "拍照");
        LocationClient.setLocation(new BDLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区", "文三路"));
        Portal.settle();
        // With no plate and no photo, submit is refused.
        App.click(expert.findViewById(R.id.frag_acc_expert_new_submit));
        assertTrue(dialogText().contains("请先输入车牌和照片信息"));

        // Adding a vehicle first needs a photo of one's own car.
        App.click(expert.findViewById(R.id.frag_acc_expert_new_add_vehicle));
        assertTrue(dialogText().contains("请先添加我的车辆照片"));

        EditText lpn = (EditText) expert.findViewById(R.id.frag_acc_expert_lpn_et);
        lpn.requestFocus();
        // A plate one character short is refused when the photo cell is tapped, before any camera
        // or portal call.
        lpn.setText("浙A1234");
        App.clickItem((GridView) expert.findViewById(R.id.acc_expert_new_item_gridview), 0);
        assertTrue(dialogText().contains("请输入正确的车牌号 如:浙A12345"));
        assertNull(portal.request("oalapp_AccidentIMGCreateFirst3"));
        assertNull(portal.request("oalapp_AccidentApply3"));
    }

    @Test
    public void aFinishedAssessmentIsRated() throws Exception {
        Activity expert = openExpert();
        openDetails(expert);
        App.clickText(expert, "满意度评价");
        View popup = App.topWindow();
        View stars = popup.findViewById(R.id.pop_stai_evaluation_rating_bar);
        // a touch on the fourth star (stars of 18 dp, 4 dp apart)
        float x = 3.5f * 22 * stars.getResources().getDisplayMetrics().density;
        // Only ACTION_DOWN is sent, 5 px below the top of the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, 5, 0));
        App.click(popup.findViewById(R.id.pop_sati_evaluation_btn));
        // The fourth star is sent as RateValue 80.0, with an empty description.
        assertEquals("Accident/API oalapp_AccidentRate3 AUID=7 RateValue=80.0 AccID=501 RateDesc=", portal.request("oalapp_AccidentRate3"));
        // rated: back to the list
        assertTrue(App.texts(expert).contains("拍照"));
    }
}
