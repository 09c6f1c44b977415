/*
 * Checks the photo upload screens and the insurance company picker, each started with the extras
 * its caller hands it. After an enquiry, the upload screen refuses to upload without a photo, asks
 * before leaving, and links photos the portal already holds for the plate by their URLs. By plate
 * or VIN, a picked bitmap is uploaded and its returned URL is registered against the plate, or
 * against the VIN when the plate is empty. The picker lists the portal's companies and returns the
 * tapped one's name and code, or shows the portal's error message. pickPicture answers a slot's
 * album request with a bitmap.
 */
package com.belmevik.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 licence and ID photos: the rules of ActImgUploadActivity2 (after an enquiry) and ActImgUploadActivity
 * (photos by plate or VIN), and the company picker ActGeneralSelBXCompany.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EnquiryPhotosJobTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void enquiryPhotosNeedAPictureAndLeavingAsksFirst() throws Exception {
        // No earlier photos are answered for the plate, so no slot holds a picture.
        Activity photos = App.start(afterEnquiry());
        App.clickText(photos, "上传");
        assertEquals("请上传证件照片", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any request, so nothing is registered.
        assertNull(portal.request("oalapp_CreateBxImage3"));

        photos.onBackPressed();
        assertEquals("您还没有上传图片，是否返回？", App.dialogText());
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Confirming the dialog leaves with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
        assertTrue(photos.isFinishing());
    }

    @Test
    public void photosTakenEarlierForThePlateAreLinkedWithoutUploadingAgain() throws Exception {
        // The image URL points at the Portal's own server.
        String licence = portal.server.url() + "pics/licence.jpg";
        portal.items("oalapp_AutoImageListByLPN3", "ImageID=71|ImageType=0|Image=" + licence + "|Thumb=" + licence);
        Activity photos = App.start(afterEnquiry());
        // On start the screen looks up photos by the logged-in AUID and the LPN extra.
        portal.assertSent("oalapp_AutoImageListByLPN3", "AUID=7", "LPN=浙B54321");

        App.clickText(photos, "上传");
        Portal.await(() -> "保单已提交".equals(App.dialogText()));
        // The earlier image's URL and thumb are registered for BxID 501 as they stand, with no
        // upload request in between.
        portal.assertSent("oalapp_CreateBxImage3", "BxID=501", "ImageType=0", "Image=" + licence, "Thumb=" + licence);
        for (String line : portal.requests()) assertTrue(line, !line.contains(" upload "));
    }

    @Test
    public void photosByPlateAreUploadedToThePortal() throws Exception {
        // the extras that the salesman's new policy (FragSalesNewInsuNewInsu) hands on for its 证件照片 row
        Activity photos = App.start(byPlateOrVin("浙A12345", "LFV1234"));
        // BxId goes out empty, since these extras carry none.
        portal.assertSent("oalapp_ListBxImage3", "BxId=");
        Portal.await(() -> App.texts(photos).containsAll(Arrays.asList("请上传行驶证正面", "请上传身份证正面")));
        App.clickText(photos, "上传");
        // By plate the refusal message differs from the enquiry screen's.
        assertEquals("请选择完整后再上传", ShadowToast.getTextOfLatestToast());

        // After one picture, in slot 2, the upload goes through.
        pickPicture(photos, 2);
        App.clickText(photos, "上传");
        Portal.await(() -> "上传图片完成".equals(App.dialogText()));
        // Slot 2 gives ImageType 2 and its prompt text as TypeName; the image URL is the one the
        // portal's upload answered.
        portal.assertSent("oalapp_CreateBxImage3", "LPN=浙A12345", "ImageType=2", "TypeName=请上传身份证正面",
                "Image=" + portal.server.url() + "uploads/1.jpg");
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_check_btn));
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
    }

    @Test
    public void aNewCarsPhotosGoUnderItsVin() throws Exception {
        // An empty LPN sends the picture under the VIN through AddBxImage2.
        Activity photos = App.start(byPlateOrVin("", "LFV1234"));
        pickPicture(photos, 0);
        App.clickText(photos, "上传");
        Portal.await(() -> "上传图片完成".equals(App.dialogText()));
        portal.assertSent("oalapp_AddBxImage2", "VIN=LFV1234", "ImageType=0", "Image=" + portal.server.url() + "uploads/1.jpg");
        assertNull(portal.request("oalapp_CreateBxImage3"));
    }

    @Test
    public void companyPickerListsTheCompaniesAndHandsBackNameAndCode() throws Exception {
        portal.items("oalapp_BxComList3", "Name=人保财险|Code=RB", "Name=平安保险|Code=PA", "Name=太平洋保险|Code=TPY");
        Activity picker = App.start(companyPicker());
        Portal.await(() -> App.texts(picker).containsAll(Arrays.asList("设置保险公司", "人保财险", "平安保险", "太平洋保险")));
        ListView list = picker.findViewById(R.id.act_gen_bxco_listview);
        // Position 1 is the second company returned.
        App.clickItem(list, 1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("平安保险", result.getStringExtra("ACT_RES"));
        assertEquals("PA", result.getStringExtra("ACT_CODE"));
        // ACT_NUM comes back as the 3 the picker was started with.
        assertEquals(3, result.getIntExtra("ACT_NUM", 0));
    }

    @Test
    public void companyPickerShowsWhyTheListFailed() throws Exception {
        // Error code 2 with a message: the message is shown in a dialog and the list stays empty.
        portal.error("oalapp_BxComList3", 2, "服务忙");
        Activity picker = App.start(companyPicker());
        Portal.await(() -> "服务忙".equals(App.dialogText()));
        assertEquals(0, ((ListView) picker.findViewById(R.id.act_gen_bxco_listview)).getCount());
    }

    /** The extras that ActCustInsuCheck2 hands the photo page after the enquiry was created, for a logged-in customer. */
    private Intent afterEnquiry() throws Exception {
        // Logging in first gives the screen AUID 7 for its plate lookup.
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActImgUploadActivity2.class);
        intent.putExtra("ISSALES", false);
        intent.putExtra("ENABLE", true);
        intent.putExtra("BxID", "501");
        intent.putExtra("OldBxID", "");
        intent.putExtra("state", 0);
        intent.putExtra("LPN", "浙B54321");
        return intent;
    }

    private Intent byPlateOrVin(String lpn, String vin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActImgUploadActivity.class);
        intent.putExtra("LPN", lpn);
        intent.putExtra("VIN", vin);
        intent.putExtra("ENABLE", true);
        intent.putExtra("ISSALES", true);
        return intent;
    }

    /** The extras that the salesman's pre-insurance (FragPreInsu2) hands the picker for its company row. */
    private Intent companyPicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGeneralSelBXCompany.class);
        intent.putExtra("ACT_TITLE", "设置保险公司");
        intent.putExtra("ACT_VALUE", "");
        intent.putExtra("ACT_NUM", 3);
        return intent;
    }

    /** Answers the picture picker that the slot's album button opens with a small bitmap. */
    public static void pickPicture(Activity photos, int slot) throws Exception {
        ListView slots = photos.findViewById(R.id.act_img_upload_listView);
        // The four slot rows are laid out asynchronously, so wait for them before indexing.
        Portal.await(() -> slots.getChildCount() == 4);
        App.click(slots.getChildAt(slot).findViewById(R.id.act_img_upload_album_Rlay));
        // The album tap starts a picker for a result, and its intent is taken so the result can be
        // answered.
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, data);
        // Settling lets the screen handle the result before the caller continues.
        Portal.settle();
    }

}
