/*
 * Robolectric tests cover the Mine tab and the screens it opens: personal data and its editors for
 * name, head picture and location, the QR card, settings, help and about, feedback, the yellow
 * pages and the phone-contact invite list. Editors hand their result back through App.returnResult
 * to the personal data screen, which then sends UserInfoUpdate; Portal.await polls until that
 * background work has produced the expected request or text. clickRow finds an adapter row by a
 * key in its data map; rowTexts builds every row so rows scrolled out of sight count too;
 * dialogText reads the body of the dialog still showing. jpeg writes a small real picture file for
 * the gallery, camera and cropper results, decode reads a QR bitmap back with ZXing, and Contacts
 * answers contact queries with three fixed rows.
 */
package com.belmevik.userapp.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustShare;
import com.belmevik.dialog.DlgMineQR;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.ActPhoneList;
import com.belmevik.userapp.MyApplication;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActCar;
import com.belmevik.userapp.myauto.ActGetAutoList;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    /**
     * One rule per test: answers are queued on it before the screens ask, and the requests sent
     * are read back as lines.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Each field here is expected back on the personal data rows; LoginName is the account row,
     * which cannot be edited.
     */
    static final String USER = "UserID=7|LoginName=zhang|Tel=13800000000|RealName=张三|Addr=杭州|Roles=cz";

    /** The main screen with the Mine tab chosen in the bottom bar. */
    public static Activity mineTab(Portal portal, String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        // the location permission request that the main screen sends first
        while (shadowOf(main).getNextStartedActivity() != null) ;
        clickTab(main, "我的");
        return main;
    }

    /** Taps the row (or grid cell) whose data holds value under key. */
    public static void clickRow(AdapterView<?> list, String key, String value) throws Exception {
        // Rows are compared by equals on their data maps, the first match is clicked, and value
        // must not be null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(key))) {
                App.clickItem(list, i);
                return;
            }
        }
        // A missing row fails the test, naming the value that was looked for.
        throw new AssertionError("no row " + value);
    }

    /** Taps the tab of the bottom bar that shows this text. */
    static void clickTab(Activity main, String tab) throws Exception {
        // The tab's text is inside the clickable cell, so its parent is clicked.
        App.click((View) App.withText(main.getWindow().getDecorView(), tab).getParent());
    }

    static String startedClass(Activity activity) {
        // Consumes the next started intent; it fails with a NullPointerException when nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabShowsTheUserAndOpensTheCar() throws Exception {
        // no default car yet: the car row opens the car list
        Activity main = mineTab(portal, USER);
        // No default car is queued, so the car row falls back to the car list.
        assertEquals("InsUser/API oalapp_UserAutoDefaultSingle3 UserID=7", portal.request("oalapp_UserAutoDefaultSingle3"));
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_car));
        assertEquals(ActGetAutoList.class.getName(), startedClass(main));

        portal.item("oalapp_UserAutoDefaultSingle3", "LPN=浙A12345|Brand=宝马|Model=X5");
        clickTab(main, "首页");
        // Leaving the tab and coming back reloads it, which picks up the newly queued default car;
        // brand and model are shown joined by a space.
        clickTab(main, "我的");
        assertTrue(App.texts(main).containsAll(Arrays.asList("我的", "zhang", "浙A12345", "宝马 X5")));
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_car));
        assertEquals(ActCar.class.getName(), startedClass(main));
    }

    @Test
    public void sharingAsksForARealNameFirst() throws Exception {
        // This user has no RealName, so sharing is held back behind a dialog.
        Activity main = mineTab(portal, "UserID=7|LoginName=zhang|Roles=cz");
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.frag_main_new_mine_gridview);
        clickRow(grid, "text", "分享有奖");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("请先到个人资料界面填写个人真实姓名再进行分享"));
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
        assertEquals(ActMinePersonalData.class.getName(), startedClass(main));

        // Once a real name is stored in the global user data, the same cell opens the share screen
        // with ACT_TYPE 6.
        GlobalData.setUserData("RealName", "张三");
        clickRow(grid, "text", "分享有奖");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ActCustShare.class.getName(), share.getComponent().getClassName());
        assertEquals(6, share.getIntExtra("ACT_TYPE", 0));
    }

    static Activity personalData(Portal portal) throws Exception {
        Activity main = mineTab(portal, USER);
        // The head picture on the Mine tab opens personal data.
        App.click(main.findViewById(R.id.frag_main_new_mine_img_head));
        return App.next(main);
    }

    /** The texts of every row as the list draws them (also the rows scrolled out of sight). */
    public static List<String> rowTexts(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so
            // off-screen rows are included, in adapter order.
            texts.addAll(App.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    static AdapterView<?> rows(Activity data) {
        return (AdapterView<?>) data.findViewById(R.id.act_mine_personal_data_listview);
    }

    @Test
    public void personalDataShowsTheUserAndSavesAnEditedName() throws Exception {
        Activity data = personalData(portal);
        assertTrue(data instanceof ActMinePersonalData);
        assertTrue(App.texts(data).contains("个人资料"));
        assertTrue(rowTexts(rows(data)).containsAll(Arrays.asList("zhang", "13800000000", "张三", "杭州")));
        // the account name can't be edited
        clickRow(rows(data), "title", "账号");
        assertNull(shadowOf(data).getNextStartedActivity());

        clickRow(rows(data), "title", "姓名");
        Activity edit = App.next(data);
        assertTrue(edit instanceof ActGeneralEditText);
        assertTrue(App.texts(edit).contains("设置姓名"));
        EditText field = (EditText) edit.findViewById(R.id.act_edit_text_edit_body);
        assertEquals("张三", field.getText().toString());
        field.setText("李四");
        // Queues the refreshed user, so the reload after saving shows the new name.
        portal.item("oalapp_UserSingle3", USER.replace("张三", "李四"));
        App.clickText(edit, "保存");
        // Delivers the editor's result to the personal data screen, which then sends the update in
        // the background.
        App.returnResult(data, edit.getIntent(), edit);

        Portal.await(() -> portal.request("oalapp_UserInfoUpdate") != null);
        assertEquals("CarUser/API oalapp_UserInfoUpdate UserID=7 RealName=李四", portal.request("oalapp_UserInfoUpdate"));
        // The list only shows the new name after the update and the reload finish, so the test
        // polls for it.
        Portal.await(() -> rowTexts(rows(data)).contains("李四"));
    }

    @Test
    public void headPictureIsPickedCroppedAndUploaded() throws Exception {
        Activity data = personalData(portal);
        clickRow(rows(data), "title", "头像");
        Activity head = App.next(data);
        assertTrue(head instanceof ActMineChangeHead);
        assertTrue(App.texts(head).contains("设置头像"));

        // saving before a picture is chosen only asks for one
        App.clickText(head, "保存");
        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!head.isFinishing());
        // nor after the gallery was opened and left without a pick
        App.click(head.findViewById(R.id.act_mine_change_head_rlay_Pictures));
        // A cancelled pick returns no data; the screen must still have no picture to save.
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        App.clickText(head, "保存");
        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(!head.isFinishing());

        // the gallery hands back a picture file, the cropper writes its square to the path it was given
        App.click(head.findViewById(R.id.act_mine_change_head_rlay_Pictures));
        Intent pick = shadowOf(head).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = jpeg(new File(head.getCacheDir(), "gallery.jpg"));
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(head).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture.getPath(), crop.getData().getPath());
        // The cropper writes to the path it was given in EXTRA_OUTPUT, so the test writes a JPEG
        // there, after creating its directory.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        jpeg(cropped);
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent());
        App.clickText(head, "保存");
        // Saving returns the cropped file's path under ACT_RES.
        assertEquals(cropped.getPath(), shadowOf(head).getResultIntent().getStringExtra("ACT_RES"));

        // the personal data screen uploads it and stores the address the picture server answers
        App.returnResult(data, head.getIntent(), head);
        Portal.await(() -> portal.request("oalapp_UserInfoUpdate") != null);
        // The upload line carries the file's byte count; the picture server's path is joined to
        // the server URL to form the stored Logo.
        assertTrue(portal.requests().contains("ImgAPI.aspx upload uploads/1.jpg " + cropped.length() + " bytes"));
        assertEquals("CarUser/API oalapp_UserInfoUpdate UserID=7 Logo=" + portal.server.url() + "uploads/1.jpg",
                portal.request("oalapp_UserInfoUpdate"));
    }

    @Test
    public void headPictureFromTheCameraIsCropped() throws Exception {
        Activity data = personalData(portal);
        clickRow(rows(data), "title", "头像");
        Activity head = App.next(data);

        // the camera hands back the address of its photo, which goes to the cropper
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.click(head.findViewById(R.id.act_mine_change_head_rlay_takePhoto));
        Intent camera = shadowOf(head).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = jpeg(new File(head.getCacheDir(), "camera.jpg"));
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(head).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo.getPath(), crop.getData().getPath());

        // a cropper that only writes its file hands back no intent at all
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        jpeg(cropped);
        // A null result intent is still accepted, because the cropped file is found at the path
        // the screen chose itself.
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
        App.clickText(head, "保存");
        assertEquals(cropped.getPath(), shadowOf(head).getResultIntent().getStringExtra("ACT_RES"));
    }

    static File jpeg(File file) throws Exception {
        // 20×20 ARGB pixels, written as a JPEG at quality 90. The file is returned so calls can
        // nest, and its parent directory must already exist.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void locationTakesTheCurrentCity() throws Exception {
        Activity data = personalData(portal);
        clickRow(rows(data), "title", "所在地");
        Activity location = App.next(data);
        assertTrue(location instanceof ActMineChangeLocation);
        EditText field = (EditText) location.findViewById(R.id.act_mine_change_location_flay_body);
        // The field starts from the user's stored Addr.
        assertEquals("杭州", field.getText().toString());

        // the city of the last location fix
        MyApplication.getInstance().mCityName = "宁波市";
        App.click(location.findViewById(R.id.act_mine_change_location_flay_body_btn));
        assertEquals("宁波市", field.getText().toString());
        App.clickText(location, "保存");
        App.returnResult(data, location.getIntent(), location);
        Portal.await(() -> portal.request("oalapp_UserInfoUpdate") != null);
        // Only the changed field is sent, here as Addr.
        assertEquals("CarUser/API oalapp_UserInfoUpdate UserID=7 Addr=宁波市", portal.request("oalapp_UserInfoUpdate"));
    }

    @Test
    public void myQrCodeCarriesTheShareAddress() throws Exception {
        // The share string the QR address is built from.
        portal.item("oalapp_BuildShareInfo", "ShareString=abc123");
        Activity data = personalData(portal);
        clickRow(rows(data), "title", "我的二维码");
        // The dialog appears only after the share request answers, so the test polls for it.
        Portal.await(() -> ShadowDialog.getLatestDialog() instanceof DlgMineQR);
        assertEquals("CarUser/API oalapp_BuildShareInfo AUID=7", portal.request("oalapp_BuildShareInfo"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("张三  (个人名片)"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_mine_qr_img_qr)).getDrawable()).getBitmap();
        // The QR text is the share URL base, then the register path with the share string, then
        // Type=a and the user's id.
        assertEquals(GlobalData.getShareUrl() + "portal/register/abc123?Type=a&UserID=7", decode(qr));
        // sharing it needs WeChat, which this phone lacks
        App.click(dialog.findViewById(R.id.dialog_mine_qr_img_qr_rlay));
        assertEquals("未检测到您的微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat, the shared-value lookup is never requested.
        assertTrue(!portal.requests().contains("DfcmPublic/API oalapp_GetExtendValueByCode CODE=SharedValue"));
    }

    static String decode(Bitmap bitmap) throws Exception {
        // Reads all pixels row by row into one array of width × height for ZXing's luminance
        // source.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The hybrid binarizer turns the pixels into black and white; decode throws when no QR
        // code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void settingsOpenHelpCentreAndAboutUs() throws Exception {
        Activity main = mineTab(portal, USER);
        clickRow((AdapterView<?>) main.findViewById(R.id.frag_main_new_mine_gridview), "text", "设置");
        Activity settings = App.next(main);
        assertTrue(settings instanceof ActMineSettings);

        App.click(settings.findViewById(R.id.act_setting_rlay_help_center));
        Activity help = App.next(settings);
        assertTrue(help instanceof ActHelpCenter);
        assertTrue(App.texts(help).contains("帮助中心"));
        // The help centre loads its fixed page in the WebView.
        assertEquals("http://www.appsite.example/help/index.html",
                shadowOf((WebView) help.findViewById(R.id.act_help_center_webview)).getLastLoadedUrl());

        App.click(settings.findViewById(R.id.act_setting_rlay_about_us));
        Activity about = App.next(settings);
        assertTrue(about instanceof ActMineContactUs);
        assertTrue(App.texts(about).contains("关于我们"));
        // the contact view first; its about line opens the app's name and version
        App.click(about.findViewById(R.id.frag_contact_us_tv));
        assertTrue(App.texts(about).containsAll(Arrays.asList("userapp", "当前版本：1.0")));
        // back returns to the contact view, and from there leaves the screen
        back(about);
        // The first back removes the about view and shows the contact view again, without
        // finishing the screen.
        assertNull(about.findViewById(R.id.frag_about_us_tv_name));
        assertTrue(about.findViewById(R.id.frag_contact_us_tv).isShown());
        assertTrue(!about.isFinishing());
        back(about);
        assertTrue(about.isFinishing());
    }

    static void back(Activity activity) throws Exception {
        // Sends only the key-down event straight to the activity, then settles any posted work.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Portal.settle();
    }

    @Test
    public void contactUsCallsTheServiceLine() throws Exception {
        // as ActMineSettings's 关于我们 row starts it
        Activity about = App.start(new Intent(RuntimeEnvironment.getApplication(), ActMineContactUs.class));
        // The contact row asks first; only the dialog's right button places the call.
        App.click(about.findViewById(R.id.frag_contact_us_tv_contact));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("您确定拨打 4001234567"));
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the service number with ACTION_CALL.
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void feedbackNeedsATypeAndContentThenIsSent() throws Exception {
        portal.items("oalapp_GetItemList", "itemname=功能建议|itemvalue=1", "itemname=使用问题|itemvalue=2", "itemname=其他|itemvalue=9");
        Activity main = mineTab(portal, USER);
        clickRow((AdapterView<?>) main.findViewById(R.id.frag_main_new_mine_gridview), "text", "我要反馈");
        Activity feedback = App.next(main);
        assertTrue(feedback instanceof ActMineFeedback);
        // The type list is asked for by a quoted code.
        assertEquals("DfcmPublic/API oalapp_GetItemList CODE='ComplainType'", portal.request("oalapp_GetItemList"));
        View submit = feedback.findViewById(R.id.act_mine_feeback_tv_bottom);

        // The type is checked before the content, so an empty form reports the missing type first.
        App.click(submit);
        assertEquals("问题类型未选择!", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        App.click(feedback.findViewById(R.id.act_mine_feeback_tv_type));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> types = (AdapterView<?>) popup.findViewById(R.id.pop_new_preinsu_list_listview);
        // All three queued types appear in the popup list.
        assertEquals(3, types.getAdapter().getCount());
        clickRow(types, "itemname", "使用问题");
        App.click(submit);
        assertEquals("反馈内容未填!", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // Neither refusal sends the complaint.
        assertNull(portal.request("oalapp_UserApplyComPlaint3"));

        ((EditText) feedback.findViewById(R.id.act_mine_feeback_edit)).setText("登录太慢");
        ((EditText) feedback.findViewById(R.id.act_mine_feeback_edit_phone)).setText("13900000000");
        App.click(submit);
        Portal.await(() -> "反馈成功!".equals(dialogText()));
        // Type is the chosen item's itemvalue (2), sent with its name, the text and the contact
        // number.
        assertEquals("UserComplaint/API oalapp_UserApplyComPlaint3 Type=2 TypeName=使用问题 UserID=7 Content=登录太慢 Contact=13900000000",
                portal.request("oalapp_UserApplyComPlaint3"));
        // Confirming the success dialog closes the feedback screen.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_check_btn));
        assertTrue(feedback.isFinishing());
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, so polling waits until the expected dialog is
        // up.
        return dialog == null || !dialog.isShowing() ? null
                : ((android.widget.TextView) dialog.findViewById(R.id.dialog_text_check_tv_body)).getText().toString();
    }

    @Test
    public void yellowBookOpensTheDirectory() throws Exception {
        // as MainGridUISet.runGridFunc starts it for the 汽配黄页 cell
        Activity book = App.start(new Intent(RuntimeEnvironment.getApplication(), ActYellowBook.class));
        assertTrue(App.texts(book).contains("汽配黄页"));
        assertEquals("http://directory.example",
                shadowOf((WebView) book.findViewById(R.id.act_help_center_webview)).getLastLoadedUrl());
    }

    /** The phone's contacts: name and number of each. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, and each row holds exactly two
            // values, so queries must ask for two columns: name, then number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"张三", "138 0000 0001"});
            // Numbers are written with spaces, a +86 prefix and dashes, so the screen's
            // normalizing can be checked.
            cursor.addRow(new Object[]{"李四", "+86 139-0000-0002"});
            cursor.addRow(new Object[]{"Bob", "13700000003"});
            return cursor;
        }

        /**
         * Every method other than query is a no-op that returns an empty answer.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void phoneListInvitesAContact() throws Exception {
        // Registers the provider under the contacts authority and grants the read permission, so
        // the list screen can query contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Logs in the user whose id is sent with the invite.
        App.mainScreen(portal, USER);
        // as ActCustShare starts it for sharing by the address book
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPhoneList.class)
                .putExtra("URL", "http://share.example/portal/register/abc");
        Activity phones = App.start(intent);
        AdapterView<?> list = (AdapterView<?>) phones.findViewById(R.id.act_phone_list_listview);
        // Contacts are sorted by initial letter; each letter gets a header row, and each contact
        // row ends in an invite button.
        assertEquals(Arrays.asList("B", "Bob", "邀请", "L", "李四", "邀请", "Z", "张三", "邀请"), rowTexts(list));

        View lisi = null;
        // Only rows currently laid out are searched, which is enough for three contacts.
        for (int i = 0; i < list.getChildCount(); i++) if (App.texts(list.getChildAt(i)).contains("李四")) lisi = list.getChildAt(i);
        App.click(App.withText(lisi, "邀请"));
        Portal.await(() -> portal.request("oaluser_ShareUserSms") != null);
        // The number is sent as 13900000002, with the +86 prefix, spaces and dashes gone; the
        // share URL comes from the URL extra, followed by a trailing space.
        assertEquals("CarUser/API oaluser_ShareUserSms UserID=7 Phone=13900000002 Url=http://share.example/portal/register/abc ",
                portal.request("oaluser_ShareUserSms"));
        // After the SMS request, the invited row's button text changes.
        Portal.await(() -> rowTexts(list).contains("已邀请"));
        assertEquals("邀请短信已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneListWithoutContactsPermissionSaysSo() throws Exception {
        Activity phones = App.start(new Intent(RuntimeEnvironment.getApplication(), ActPhoneList.class));
        // Denying request code 1 for contacts shows a toast and leaves the list empty.
        phones.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未获得读取通讯录权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((AdapterView<?>) phones.findViewById(R.id.act_phone_list_listview)).getAdapter().getCount());
    }
}
