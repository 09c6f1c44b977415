/*
 * Checks the QR path from end to end: QR.createQRImage draws codes, CaptureActivity.decode reads
 * them, and QRcodeAnalysis.run maps a code to a screen and intent extras according to the
 * scanner's login type. Codes reach the capture screen the way a user sends them, through the 相册
 * button and a gallery image registered on the content resolver. Codes that the app draws on its
 * own screens are taken from their ImageViews and fed back through the same path.
 */
package com.belmevik.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.salesman.SalesBonusJobTest;
import com.belmevik.salesman.ticket.ActSalesTicketRecv;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.ActMyFollowSalesIntro;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: codes drawn by QR.createQRImage, read by CaptureActivity and opened by QRcodeAnalysis. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * A salesman (role ywy, unit 5) and a customer (role cz); they are allowed to scan different
     * kinds of code.
     */
    static final String SALESMAN = "UserID=9|LoginName=li|RealName=李四|Roles=ywy|UnitID=5";
    static final String CUSTOMER = "UserID=7|RealName=张三|Roles=cz";

    /** A code as the app draws it on a card: 400 x 400 with the qr_logo in its middle. */
    public static Bitmap card(String text) {
        // The logo in the middle covers part of the code; aCodeIsDrawnSoThatItIsReadBack shows
        // that the code still decodes.
        return QR.createQRImage(text, 400, 400, BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.qr_logo));
    }

    /** 扫一扫's 相册: the user picks this picture from the gallery and CaptureActivity reads it. */
    public static void pick(Activity capture, Bitmap picture) throws Exception {
        App.clickText(capture, "相册");
        Intent pick;
        // Skips any other started activities until the ACTION_PICK intent; if none is found, pick
        // ends as null and getType throws.
        do pick = shadowOf(capture).getNextStartedActivity(); while (pick != null && !Intent.ACTION_PICK.equals(pick.getAction()));
        assertEquals("image/*", pick.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the code's pixels reach the decoder unchanged.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // nanoTime makes each URI new, so a second pick never reads a stream registered earlier.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the result as a gallery would, with the picked URI as the intent's data.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Portal.settle();
    }

    /** 我的 tab → 扫一扫. */
    private Activity scanFromMine(String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        AdapterView<?> grid = main.findViewById(R.id.frag_main_new_mine_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid is searched by text, so the position of 扫一扫 does not matter.
            if ("扫一扫".equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) App.clickItem(grid, i);
        }
        Activity capture = App.next(main);
        assertTrue(capture instanceof CaptureActivity);
        return capture;
    }

    @Test
    public void aMerchantsCodePickedFromTheGalleryOpensTheMerchant() throws Exception {
        portal.item("oalapp_GetBuInfo", "Name=甲店|ContactTel=0571-1234|Info=洗车保养");
        Activity capture = scanFromMine(CUSTOMER);
        // A blank 200x200 bitmap holds no code: a toast is shown, and the capture screen stays
        // open for another pick.
        pick(capture, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        // A /b/ code names a merchant; the number 5 becomes BUID=5 in the info request.
        pick(capture, card("http://www.qrc.example/b/5"));
        assertTrue(capture.isFinishing());
        Activity intro = App.next(capture);
        assertTrue(intro instanceof ActMyFollowSalesIntro);
        assertEquals("BuCarUser/API oalapp_GetBuInfo BUID=5", portal.request("oalapp_GetBuInfo"));
        // The intro shows the shop's name, phone, info and the follow button, in this exact order.
        assertEquals(Arrays.asList("商家详情", "甲店", "电话：0571-1234", "洗车保养", "关注"), App.texts(intro));
    }

    @Test
    public void aCodeIsDrawnSoThatItIsReadBack() throws Exception {
        // One text has & and Chinese characters, the other is the shared register address; each is
        // drawn at 400 with the logo and at 100 without it.
        for (String text : Arrays.asList("http://www.qrc.example/z/12&50&洗车保养", GlobalData.getShareUrl() + "portal/register/k9?Type=a&UserID=35")) {
            assertEquals(text, CaptureActivity.decode(card(text)));
            assertEquals(text, CaptureActivity.decode(QR.createQRImage(text, 100, 100, null)));
        }
        // 3000 characters are more than one QR code can hold, so createQRImage returns null
        // instead of a bitmap.
        char[] tooLong = new char[3000];
        Arrays.fill(tooLong, 'x');
        assertNull(QR.createQRImage(new String(tooLong), 400, 400, null));
    }

    /** The code that an ImageView of the app shows. */
    private static Bitmap shown(Activity activity, int id) {
        // This assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** A customer's 我的 tab → this row → a tap on this part of the first item of its list: the code the screen then shows. */
    private Bitmap codeFromMine(int row, int list, int part, int image) throws Exception {
        Activity main = App.mainScreen(portal, CUSTOMER);
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        // row is a view on the 我的 tab; list, part and image are ids on the two screens that open
        // after it.
        App.click(main.findViewById(row));
        Activity screen = App.next(main);
        App.click(((android.widget.ListView) screen.findViewById(list)).getChildAt(0).findViewById(part));
        return shown(App.next(screen), image);
    }

    /** The codes that the app draws itself are read back by its own 扫一扫 and open the screens they name. */
    @Test
    public void theAppsOwnCodesOpenTheirScreens() throws Exception {
        // the salesman's 我的店铺 → 积分收款 code, scanned by a customer: the points payment to that shop
        Activity recv = SalesBonusJobTest.fromMyShop(portal, "积分收款");
        ((android.widget.EditText) recv.findViewById(R.id.frag_sales_bouns_receivables_edi_money)).setText("85");
        ((android.widget.EditText) recv.findViewById(R.id.frag_sales_bouns_receivables_edi_project)).setText("抛光");
        // The bottom button draws the payment code for 85 and 抛光 into the screen's image.
        App.click(recv.findViewById(R.id.frag_sales_bouns_receivables_btn_bottom));
        Bitmap code = shown(recv, R.id.frag_sales_bouns_receivables_qc_img);
        // The shop name the payment screen shows after the scan comes from this answer.
        portal.item("oalapp_GetBuInfo", "Name=甲店");
        Activity capture = scanFromMine(CUSTOMER);
        pick(capture, code);
        Activity pay = App.next(capture);
        assertTrue(pay instanceof ActCustBonus);
        portal.assertSent("oalapp_GetBuInfo", "BUID=5");
        // The payment screen shows the project and amount from the code, and the payee from
        // GetBuInfo.
        Portal.await(() -> App.texts(pay).containsAll(Arrays.asList("服务项目：抛光", "收款方:甲店", "85元")));

        // a customer's coupon (我的优惠券 → the coupon), scanned by a salesman: the claim of that coupon
        portal.items("oalapp_ListCouponByUser3", "UCPID=41|Title=洗车券|Price=20|BUName=甲店|OverTime=2024-06-30");
        // The coupon's code is shown on the general QR display screen.
        code = codeFromMine(R.id.frag_main_new_mine_rlay_voucher, R.id.frag_cust_ticket_unused_listview,
                R.id.listlay_ticket_rlay_right, R.id.act_general_qr_coder_play_img_qc);
        capture = scanFromMine(SALESMAN);
        pick(capture, code);
        // The salesman's scan opens the coupon claim screen, which loads coupon 41.
        assertTrue(App.next(capture) instanceof ActSalesTicketRecv);
        portal.assertSent("oalapp_GetCPInfo", "UCPID=41");

        // a merchant's card (我的关注 → the merchant's details), scanned by a customer: that merchant with 关注
        portal.items("oalapp_GetMyFollow", "BUID=6|BUName=乙店");
        portal.item("oalapp_GetBuInfo", "Name=乙店");
        code = codeFromMine(R.id.frag_main_new_mine_rlay_follow, R.id.act_my_follow_listview,
                R.id.listlay_my_follow_item_rlay, R.id.frag_my_follow_sales_detail1_img_qc);
        capture = scanFromMine(CUSTOMER);
        pick(capture, code);
        Activity intro = App.next(capture);
        assertTrue(intro instanceof ActMyFollowSalesIntro);
        portal.assertSent("oalapp_GetBuInfo", "BUID=6");
        assertTrue(App.texts(intro).containsAll(Arrays.asList("乙店", "关注")));
    }

    private static void assertOpens(Activity capture, String code, Class<?> screen, String... extras) {
        // -1 is the salesman's general scan; run returns true when it starts a screen.
        assertTrue(code, QRcodeAnalysis.run(capture, code, -1));
        Intent intent = App.nextIntent(capture);
        // The target is checked by its activity class name.
        assertEquals(code, screen.getName(), intent.getComponent().getClassName());
        for (String extra : extras) {
            // Each expected extra is written key=value and split at the first '='; String.valueOf
            // lets numeric extras match their text.
            String key = extra.substring(0, extra.indexOf('='));
            assertEquals(code + " " + key, extra.substring(key.length() + 1), String.valueOf(intent.getExtras().get(key)));
        }
    }

    /** A salesman's 扫一扫 (-1) takes every kind of code. */
    @Test
    public void eachKindOfCodeOpensTheScreenItNames() throws Exception {
        Activity capture = scanFromMine(SALESMAN);
        // The path letter picks the screen: a for a user, b for a merchant, q for a coupon, z for
        // a payment.
        assertOpens(capture, "http://www.qrc.example/a/31", ActMyFollowSalesIntro.class, "type=a", "resid=31", "ID=-1");
        assertOpens(capture, "http://www.qrc.example/b/5", ActMyFollowSalesIntro.class, "type=b", "resid=5");
        assertOpens(capture, "http://www.qrc.example/q/88", ActSalesTicketRecv.class, "ucpid=88");
        // A z code carries three &-separated fields: business id, bonus and project.
        assertOpens(capture, "http://www.qrc.example/z/12&50&洗车", ActCustBonus.class, "busiID=12", "bonus=50", "project=洗车", "BONUS_TYPE=3");
        // the cards that carry the shared register address (我的二维码 and the shop's card)
        assertOpens(capture, GlobalData.getShareUrl() + "portal/register/k9?Type=a&UserID=35", ActMyFollowSalesIntro.class, "type=a", "resid=35");
        // The register address form gives a merchant through Type=b and takes its id from UnitID.
        assertOpens(capture, GlobalData.getShareUrl() + "portal/register/k9?Type=b&UnitID=6", ActMyFollowSalesIntro.class, "type=b", "resid=6");
    }

    private static void assertRefused(Activity capture, String code, int loginType, String message) {
        // A refused code makes run return false, shows the message as a toast, and starts no
        // screen.
        assertFalse(code, QRcodeAnalysis.run(capture, code, loginType));
        assertEquals(code, message, ShadowToast.getTextOfLatestToast());
        assertNull(code, App.nextIntent(capture));
    }

    @Test
    public void foreignCodesAndCodesOfTheWrongKindAreRefused() throws Exception {
        Activity capture = scanFromMine(SALESMAN);
        // Each of these is refused: a foreign host, an unknown letter x, and a z code with only
        // one field.
        assertRefused(capture, "http://shop.example.org/b/5", -1, "请扫描车盟专属二维码！");
        assertRefused(capture, "http://www.qrc.example/x/5", -1, "请扫描车盟专属二维码！");
        assertRefused(capture, "http://www.qrc.example/z/12", -1, "请扫描车盟专属二维码！");
        // 我的客户's scan (1) takes customers' codes only, 添加关注's scan (0) merchants' codes only
        assertRefused(capture, "http://www.qrc.example/b/5", 1, "请扫描车盟会员专属二维码！");
        assertRefused(capture, "http://www.qrc.example/q/88", 1, "请扫描车盟会员专属二维码！");
        assertRefused(capture, "http://www.qrc.example/a/31", 0, "请扫描车盟车管家专属二维码！");

        capture = scanFromMine(CUSTOMER);
        // A customer may not scan a user's code, whether it is written as /a/ or as a register
        // address.
        assertRefused(capture, "http://www.qrc.example/a/31", -1, "您不是车管家不可关注车主！");
        assertRefused(capture, GlobalData.getShareUrl() + "portal/register/k9?Type=a&UserID=35", -1, "您不是车管家不可关注车主！");
    }
}
