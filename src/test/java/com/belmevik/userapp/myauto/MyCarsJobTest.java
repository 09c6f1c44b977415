/*
 * Tests the car section on Robolectric. It covers the car list (setting a default car, deleting a
 * car), adding a car through brand, series, year and model screens, typing in a missing brand or
 * model, editing a car's details, uploading certificate photos, and the default-car screen with
 * its policy renewal. myCarRow enters from the mine tab and waits until the chosen screen has
 * loaded. editAndSave drives the shared text-editor screen and hands its result back to the
 * parent. count tallies recorded requests by method name. Child screens return results only when
 * the test calls App.returnResult, so multi-screen flows pass results back by hand, innermost
 * first.
 */
package com.belmevik.userapp.myauto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.general.ActAutoImgUploadActivity;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.general.EnquiryPhotosJobTest;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 My cars: the car list (default car, delete), adding a car, its details and certificate photos, ActCar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyCarsJobTest {
    /**
     * A rule field, so answers and recorded requests start empty in each test.
     */
    @Rule public Portal portal = new Portal();

    /**
     * CAR1 is the default car (IsDefault=1) and carries the VIN and mileage that the detail test
     * reads. CAR2 is not a default car, so its row offers the set-default label.
     */
    static final String CAR1 = "AutoID=11|LPN=浙A12345|Brand=奥迪|ModelInfo=2015款2.0T|IsDefault=1|VIN=LFV1234|MileAge=30000";
    static final String CAR2 = "AutoID=12|LPN=浙B54321|Brand=宝马|ModelInfo=2016款1.5T|IsDefault=0";

    @Test
    public void carListSetsTheDefaultCarAndDeletesACar() throws Exception {
        portal.items("oalapp_ListAutoByAU3", CAR1, CAR2);
        Activity list = myCarRow();
        assertTrue(list instanceof ActGetAutoList);
        assertTrue(App.texts(list).containsAll(Arrays.asList("浙A12345", "2015款2.0T", "已默认", "浙B54321", "2016款1.5T", "默认")));

        ListView rows = list.findViewById(R.id.act_get_auto_list_listview);
        // Taps the second row's default label and confirms. The request names that car (ID=12) and
        // the user (AuID=7), and after the success toast the two labels have swapped.
        App.click(rows.getChildAt(1).findViewById(R.id.listlay_get_auto_list_item_img_right));
        dialogButton("确定");
        portal.assertSent("oalapp_SetAutoDefaultByID3", "ID=12", "AuID=7");
        Portal.await(() -> "设置默认车辆成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("默认", "已默认"), Arrays.asList(defaultText(rows, 0), defaultText(rows, 1)));

        App.click(rows.getChildAt(0).findViewById(R.id.listlay_get_auto_list_item_tv_delete));
        dialogButton("确定");
        portal.assertSent("oalapp_deleteUserAuto", "UserID=7", "AutoID=11");
        // Counts 2 because the list loads once on opening and once more after a successful delete.
        Portal.await(() -> count("oalapp_ListAutoByAU3") == 2);
    }

    @Test
    public void deleteAsksFirstAndReportsAFailure() throws Exception {
        portal.items("oalapp_ListAutoByAU3", CAR1, CAR2);
        // Registers a failure for the delete call. The failure toast appears and the list is not
        // reloaded, so its request count stays at 1.
        portal.error("oalapp_deleteUserAuto", 3, "车辆有保单");
        Activity list = myCarRow();
        ListView rows = list.findViewById(R.id.act_get_auto_list_listview);

        App.click(rows.getChildAt(0).findViewById(R.id.listlay_get_auto_list_item_tv_delete));
        // Cancelling the confirmation sends no delete request at all.
        dialogButton("取消");
        assertNull(portal.request("oalapp_deleteUserAuto"));

        App.click(rows.getChildAt(0).findViewById(R.id.listlay_get_auto_list_item_tv_delete));
        dialogButton("确定");
        portal.assertSent("oalapp_deleteUserAuto", "AutoID=11");
        Portal.await(() -> "删除车辆信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("oalapp_ListAutoByAU3"));
    }

    @Test
    public void addsACarThroughBrandSeriesYearAndModel() throws Exception {
        // Two series share one group name and the third has another. The series screen shows the
        // group header as well as the series names.
        portal.items("oalapp_GetAutoCate", "CateId=21|CateName=宝马X1|BrandName=华晨宝马",
                "CateId=22|CateName=宝马3系|BrandName=华晨宝马", "CateId=23|CateName=宝马X5|BrandName=宝马进口");
        // Two 2016 models and one 2014 model. The year screen lists both years, and after picking
        // 2016 only the 2016 models appear. A model label is Year + 款 + PL + T + ModelName, e.g.
        // 2016, 1.5 and sDrive18Li give 2016款1.5TsDrive18Li. Remark is shown beside it.
        portal.items("oalapp_GetAutoModel", "ModelId=31|ModelName=sDrive18Li|PL=1.5|Year=2016|Remark=手动",
                "ModelId=32|ModelName=xDrive25Li|PL=2.0|Year=2016|Remark=自动", "ModelId=33|ModelName=sDrive20i|PL=2.0|Year=2014|Remark=自动");
        portal.item("oalapp_CreateUserAuto3", "AutoID=13");
        Activity list = myCarRow();
        App.click(list.findViewById(R.id.frag_title_ribtn));

        Activity brand = App.next(list);
        assertTrue(brand instanceof ActGetAutoBrand);
        // the letter index over assets/AutoBrand.xml: a header row per first letter, and the side bar
        assertTrue(App.texts(brand).containsAll(Arrays.asList("A", "奥迪", "B", "宝马", "奔驰", "D", "F", "W")));
        App.clickItem(brand, "宝马");

        Activity cate = App.next(brand);
        portal.assertSent("oalapp_GetAutoCate", "QueryCode=00010002");
        Portal.await(() -> App.texts(cate).containsAll(Arrays.asList("华晨宝马", "宝马X1", "宝马3系")));
        App.clickItem(cate, "宝马X1");

        Activity year = App.next(cate);
        portal.assertSent("oalapp_GetAutoModel", "CateId=21");
        Portal.await(() -> App.texts(year).containsAll(Arrays.asList("2014", "2016")));
        App.clickItem(year, "2016");

        Activity model = App.next(year);
        List<String> models = App.texts(model);
        assertTrue(models.containsAll(Arrays.asList("2016款1.5TsDrive18Li", "手动", "2016款2.0TxDrive25Li")));
        assertTrue(!models.contains("2014款2.0TsDrive20i"));
        // turning the phone builds the screen anew, and it still lists the models
        ActivityController<ActGetAutoModel> turned = Robolectric.buildActivity(ActGetAutoModel.class, model.getIntent()).setup();
        turned.recreate();
        assertTrue(App.texts(turned.get()).contains("2016款1.5TsDrive18Li"));
        App.clickItem(model, "2016款1.5TsDrive18Li");

        Activity detail = App.next(model);
        App.clickText(detail, "保存");
        // Saving with neither a plate nor a VIN shows this dialog and sends no create request.
        assertEquals("车牌号或车架号信息不全", App.dialogText());
        assertNull(portal.request("oalapp_CreateUserAuto3"));

        App.clickItem(detail, "车牌号码");
        // The plate typed as "浙c 88888" is sent as LPN=浙C88888, with the space removed and the
        // letter upper-cased.
        editAndSave(detail, "浙c 88888");
        App.clickText(detail, "保存");
        portal.assertSent("oalapp_CreateUserAuto3", "UserID=7", "Brand=宝马", "CateID=21", "ModelID=31",
                "ModelInfo=2016款1.5TsDrive18Li", "Remark=手动", "LPN=浙C88888");

        // the OK result climbs back through model, year, series and brand to the list, which reloads
        App.returnResult(model, detail.getIntent(), detail);
        App.returnResult(year, model.getIntent(), model);
        App.returnResult(cate, year.getIntent(), year);
        App.returnResult(brand, cate.getIntent(), cate);
        App.returnResult(list, brand.getIntent(), brand);
        Portal.await(() -> count("oalapp_ListAutoByAU3") == 2);
    }

    @Test
    public void aMissingBrandIsTypedInAndTheYearIsOptional() throws Exception {
        // No car answers are registered, so the list opens empty and the test goes straight to the
        // add button.
        Activity list = myCarRow();
        App.click(list.findViewById(R.id.frag_title_ribtn));
        Activity brand = App.next(list);
        App.clickText(brand, "缺少品牌");
        Activity add = App.next(brand);
        assertTrue(add instanceof ActAutoAddCarInfo);

        App.clickItem(add, "车辆品牌");
        editAndSave(add, "奥迪");
        App.clickText(add, "保存");
        // With only the brand filled in, saving shows the incomplete dialog and opens nothing.
        assertEquals("您填写的信息不完整", App.dialogText());
        assertNull(App.next(add));

        App.clickItem(add, "车辆车系");
        editAndSave(add, "奥迪A4");
        App.clickItem(add, "车辆车型");
        editAndSave(add, "2.0自动挡");
        // The year is never entered, yet saving still opens the detail screen.
        App.clickText(add, "保存");
        Activity detail = App.next(add);
        assertTrue(detail instanceof ActGetAutoDetail);
        assertTrue(App.texts(detail).containsAll(Arrays.asList("奥迪", "2.0自动挡")));
    }

    @Test
    public void aMissingModelIsTypedInUnderTheChosenSeries() throws Exception {
        // the extras that ActGetAutoModel's "缺少车型" button hands on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActAutoAddCarInfo.class);
        intent.putExtra("ACTIVE_TYPE", 3);
        intent.putExtra("ADD_AUTO", "true");
        intent.putExtra("Brand", "宝马");
        intent.putExtra("CateID", "21");
        intent.putExtra("logo", R.drawable.volvo);
        intent.putExtra("year", "2016");
        intent.putExtra("CateName", "宝马X1");
        intent.putExtra("UserID", "7");
        intent.putExtra("backStr", "");
        // The screen shows the passed brand, series and year; only the model is left to type.
        Activity add = App.start(intent);
        assertTrue(App.texts(add).containsAll(Arrays.asList("缺少车型", "宝马", "宝马X1", "2016")));

        App.clickItem(add, "车辆车型");
        editAndSave(add, "1.5T手动");
        App.clickText(add, "保存");
        Activity detail = App.next(add);
        // The typed model is joined to the year: "2016" + 款 + "1.5T手动".
        assertTrue(App.texts(detail).contains("2016款1.5T手动"));
        App.clickItem(detail, "车牌号码");
        editAndSave(detail, "浙A66666");
        App.clickText(detail, "保存");
        // ModelID=-1 marks a model typed in rather than picked from the list.
        portal.assertSent("oalapp_CreateUserAuto3", "Brand=宝马", "ModelInfo=2016款1.5T手动", "CateID=21", "ModelID=-1", "LPN=浙A66666");
    }

    @Test
    public void carDetailsAreChangedOrReportedAsAlreadyAdded() throws Exception {
        portal.items("oalapp_ListAutoByAU3", CAR1, CAR2);
        Activity list = myCarRow();
        ListView rows = list.findViewById(R.id.act_get_auto_list_listview);
        App.click(rows.getChildAt(0).findViewById(R.id.listlay_get_auto_list_item_left_rlay));
        Activity detail = App.next(list);
        assertTrue(App.texts(detail).containsAll(Arrays.asList("奥迪", "2015款2.0T", "浙A12345", "LFV1234", "30000", "证件照片")));

        // Only the mileage changes. The modify request still carries the unchanged plate and VIN,
        // and the screen sets RESULT_OK for its caller.
        App.clickItem(detail, "当前里程");
        editAndSave(detail, "35000");
        App.clickText(detail, "保存");
        portal.assertSent("oalapp_modifyAuto", "AutoID=11", "LPN=浙A12345", "VIN=LFV1234", "MileAge=35000");
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // the caller ActGetAutoModel hands these extras to a new car's details
        portal.item("oalapp_CreateUserAuto3", "AutoID=-1");
        Intent intent = new Intent(list, ActGetAutoDetail.class);
        intent.putExtra("ADD_AUTO", "true");
        intent.putExtra("Brand", "宝马");
        intent.putExtra("ModelInfo", "2016款1.5TsDrive18Li");
        intent.putExtra("CateID", "21");
        intent.putExtra("ModelID", "31");
        intent.putExtra("logo", R.drawable.volvo);
        intent.putExtra("UserID", "7");
        intent.putExtra("LPN", "浙B54321");
        Activity again = App.start(intent);
        App.clickText(again, "保存");
        Portal.await(() -> "该车辆已被添加".equals(App.dialogText()));
        assertTrue(!again.isFinishing());
    }

    @Test
    public void aNewCarWithoutAPlateNeedsItsVin() throws Exception {
        // the extras that ActGetAutoModel hands a picked model's details
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGetAutoDetail.class);
        intent.putExtra("ADD_AUTO", "true");
        intent.putExtra("Brand", "宝马");
        intent.putExtra("ModelInfo", "2016款1.5TsDrive18Li");
        intent.putExtra("Remark", "手动");
        intent.putExtra("CateID", "21");
        intent.putExtra("ModelID", "31");
        intent.putExtra("logo", R.drawable.volvo);
        intent.putExtra("UserID", "7");
        Activity detail = App.start(intent);

        App.clickItem(detail, "车牌号码");
        Activity edit = App.next(detail);
        // The new-car-unregistered option leaves the plate empty. Saving is then refused until a
        // VIN is given, after which the create request goes out with an empty LPN.
        App.clickText(edit, "新车未上牌");
        App.clickText(edit, "保存");
        App.returnResult(detail, edit.getIntent(), edit);
        App.clickText(detail, "保存");
        assertEquals("车牌号或车架号信息不全", App.dialogText());
        assertNull(portal.request("oalapp_CreateUserAuto3"));

        App.clickItem(detail, "车架号码");
        editAndSave(detail, "LFV9876");
        App.clickText(detail, "保存");
        portal.assertSent("oalapp_CreateUserAuto3", "LPN=", "VIN=LFV9876", "ModelID=31");
    }

    @Test
    public void certificatePhotosAreUploadedToThePortal() throws Exception {
        portal.items("oalapp_ListAutoByAU3", CAR1, CAR2);
        Activity list = myCarRow();
        ListView rows = list.findViewById(R.id.act_get_auto_list_listview);
        App.click(rows.getChildAt(0).findViewById(R.id.listlay_get_auto_list_item_left_rlay));
        Activity detail = App.next(list);
        App.clickItem(detail, "证件照片");

        Activity photos = App.next(detail);
        assertTrue(photos instanceof ActAutoImgUploadActivity);
        // The photo screen asks for the car's existing images, by AutoID 11, as it opens.
        portal.assertSent("oalapp_ListAutoImage3", "AutoID=11");
        Portal.await(() -> App.texts(photos).containsAll(Arrays.asList("请上传行驶证正面", "请上传行驶证反面")));
        App.clickText(photos, "上传");
        // Uploading with no picture chosen only shows a toast.
        assertEquals("请上传至少一张图片", ShadowToast.getTextOfLatestToast());

        // A picture placed at index 1 is sent as ImageType=1 with the reverse-side prompt as its
        // TypeName.
        EnquiryPhotosJobTest.pickPicture(photos, 1);
        App.clickText(photos, "上传");
        Portal.await(() -> "上传图片完成".equals(App.dialogText()));
        // The upload request line carries the byte length of the file saved in the portal folder,
        // so the expected line is built from that file's real size.
        assertTrue(portal.requests().contains("ImgAPI.aspx upload uploads/1.jpg " + new File(portal.folder, "uploads/1.jpg").length() + " bytes"));
        portal.assertSent("oalapp_CreateAutoImage3", "ID=11", "ImageType=1", "TypeName=请上传行驶证反面",
                "Image=" + portal.server.url() + "uploads/1.jpg");
    }

    @Test
    public void myCarShowsTheDefaultCarAndRenewsItsPolicy() throws Exception {
        // An end date 30 days from now in yyyy-MM-dd form. The 30L keeps the product in long:
        // 30*24*3600*1000 = 2,592,000,000, which is more than int's 2,147,483,647.
        String soon = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        portal.items("oalapp_BxComList3", "Name=人保财险|Code=RB", "Name=平安保险|Code=PA");
        portal.item("oalapp_UserAutoDefaultSingle3", "AutoID=11|LPN=浙A12345|Brand=奥迪|Model=A4L");
        portal.item("oalapp_AutoBxLastSingle3", "BXID=91|BXComName=平安保险|EndTime=" + soon + "|State=2");
        portal.items("oalapp_UIDictList3", "Code=dljy|Title=道路救援", "Code=clsp|Title=车辆上牌", "Code=qcgh|Title=汽车过户");
        // The renewal's check screen and create request use the remark after the semicolon, 续保.
        portal.item("oalapp_SingleBx3", "BXID=91|LPN=浙A12345|BXComName=平安保险|Remark=旧单;续保");
        portal.items("oalapp_GetSYXDetail", "TypeID=1|Content=投保|Valid=1|Price=1200", "TypeID=3|Content=50万|Valid=1|Price=800");
        // The BxID 92 returned here is the one the follow-up item request carries.
        portal.item("oalapp_CreateBxByAU3", "BxID=92");
        Activity car = myCarRow();
        assertTrue(car instanceof ActCar);
        portal.assertSent("oalapp_AutoBxLastSingle3", "AutoID=11");
        Portal.await(() -> App.texts(car).containsAll(Arrays.asList("浙A12345", "奥迪 A4L", "平安保险", "投保状态:已投保", "我要投保")));
        assertTrue(App.texts(car).containsAll(Arrays.asList("道路救援", "车辆上牌", "汽车过户")));

        App.clickText(car, "我要投保");
        // awaitNext, because the check screen opens only after the policy answer arrives.
        Activity check = App.awaitNext(car);
        assertTrue(check instanceof ActCustInsuCheck2);
        portal.assertSent("oalapp_SingleBx3", "BxID=91");
        assertTrue(App.texts(check).containsAll(Arrays.asList("浙A12345", "平安保险", "续保")));
        App.clickText(check, "提交");
        Activity upload = App.awaitNext(check);
        assertTrue(upload instanceof ActImgUploadActivity2);
        // The company code PA is not in the policy answer. It matches the policy's company name in
        // the oalapp_BxComList3 list.
        portal.assertSent("oalapp_CreateBxByAU3", "AUID=7", "LPN=浙A12345", "BXComCode=PA", "Remark=续保");
        // Only the item with TypeID=1 and its price 1200 is asserted as sent.
        portal.assertSent("oalapp_ModifySYXItem", "BxID=92", "TypeID=1", "Price=1200");
        // the renewal takes the old policy's photos over
        portal.assertSent("oalapp_ListBxImage3", "BxID=91");

        // the car row leads to the car list
        App.click(car.findViewById(R.id.listlay_my_car_one_llay));
        assertTrue(App.next(car) instanceof ActGetAutoList);
    }

    @Test
    public void myCarWithoutAPolicyStartsAnEnquiryForItsPlate() throws Exception {
        portal.item("oalapp_UserAutoDefaultSingle3", "AutoID=11|LPN=浙A12345|Brand=奥迪|Model=A4L");
        Activity car = myCarRow();
        // With no policy answer the screen shows the not-insured state. Tapping buy starts a check
        // for the plate without requesting a policy.
        Portal.await(() -> App.texts(car).containsAll(Arrays.asList("浙A12345", "未投保")));
        App.clickText(car, "我要投保");
        Activity check = App.next(car);
        assertTrue(check instanceof ActCustInsuCheck2);
        assertTrue(App.texts(check).contains("浙A12345"));
        assertNull(portal.request("oalapp_SingleBx3"));
    }

    /** From the start: the mine tab's car row (ActCar when there is a default car, else the car list). */
    private Activity myCarRow() throws Exception {
        // Clicks the parent of the view that shows the tab's text, not the text view itself.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        // the row takes taps only once the default-car answer is in
        View carRow = main.findViewById(R.id.frag_main_new_mine_rlay_car);
        // A one-element array lets the lambda store the started intent for use after the wait.
        Intent[] started = new Intent[1];
        // Repeats the tap until a start shows up, because the row ignores taps until the
        // default-car answer is in.
        Portal.await(() -> {
            App.assertTappable(carRow);
            carRow.performClick();
            // Skips started intents that have no component, keeping the first one that names an
            // activity.
            do {
                started[0] = shadowOf(main).getNextStartedActivity();
            } while (started[0] != null && started[0].getComponent() == null);
            return started[0] != null;
        });
        Activity screen = App.start(started[0]);
        if (screen instanceof ActGetAutoList) {
            // For the list screen, waits until its request is recorded and mAsyncFlg is cleared.
            // It then settles, so the rows exist before tests call getChildAt.
            Portal.await(() -> portal.request("oalapp_ListAutoByAU3") != null && !((ActGetAutoList) screen).mAsyncFlg);
            Portal.settle();
        }
        return screen;
    }

    /** Types the text into ActGeneralEditText, which the parent opened, saves and hands the result back. */
    static void editAndSave(Activity parent, String text) throws Exception {
        // The parent must already have started the editor screen, for example through clickItem on
        // a row.
        Activity edit = App.next(parent);
        ((EditText) edit.findViewById(R.id.act_edit_text_edit_body)).setText(text);
        App.clickText(edit, "保存");
        App.returnResult(parent, edit.getIntent(), edit);
    }

    static void dialogButton(String text) throws Exception {
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    static String defaultText(ListView rows, int row) {
        // The default label is read as a TextView, and its text is either the set or the
        // already-set label.
        return ((android.widget.TextView) rows.getChildAt(row).findViewById(R.id.listlay_get_auto_list_item_img_right)).getText().toString();
    }

    private int count(String method) throws Exception {
        int n = 0;
        // The method name is the second space-separated word of a request line. For
        // "UserAccount/API oalapp_X ..." that is oalapp_X.
        for (String line : portal.requests()) if (line.split(" ")[1].equals(method)) n++;
        return n;
    }

}
