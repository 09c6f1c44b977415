/*
 * Exercises the real-name authentication screen both as a form for applying and as a display of a
 * stored state. Tests either walk the real path from the mine tab through personal data with
 * fromPersonalData, or start ActAuthentication directly with a state extra through withState.
 * fill, pickPhoto and apply then drive the form in that order; a photo has to be picked before
 * apply for any request to go out. Assertions read the Portal's request log, the latest toast and
 * the texts of the top window.
 */
package com.belmevik.userapp.realNameAuthentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: real-name authentication, the form for the unauthenticated and the stored state for the others. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * The valid number used across the tests; the rejected cases below are variants of it.
     */
    static final String ID_NO = "11010519491231002X";

    @Before
    public void sdCard() {
        // Runs before each test, so every flow sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Mine tab, head picture, then the personal data's 实名认证 row. */
    Activity fromPersonalData(String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The clickable tab is the parent of the 我的 label, not the label itself.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.click(main.findViewById(R.id.frag_main_new_mine_img_head));
        Activity data = App.next(main);
        AdapterView<?> list = (AdapterView<?>) data.findViewById(R.id.act_mine_personal_data_listview);
        // Finds the row by the title in its map rather than by a fixed index, so a change in row
        // order does not break the walk.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("实名认证".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) App.clickItem(list, i);
        }
        Portal.settle();
        Activity auth = App.next(data);
        assertTrue(auth instanceof ActAuthentication);
        return auth;
    }

    /** ActAuthentication with the "state" extra as ActMinePersonalData hands it on. */
    Activity withState(int state) throws Exception {
        // Logs in a user with a stored name and ID number for the stored-state views; the state
        // itself comes from the extra.
        App.mainScreen(portal, "UserID=7|RealName=张三|RealnameAuthRealname=张三|RealnameAuthIDCardNO=" + ID_NO);
        return App.start(new Intent(RuntimeEnvironment.getApplication(), ActAuthentication.class).putExtra("state", state));
    }

    static void fill(Activity auth, String name, String idNo) {
        ((EditText) auth.findViewById(R.id.frag_real_name_unauth_name_et)).setText(name);
        ((EditText) auth.findViewById(R.id.frag_real_name_unauth_idcard_et)).setText(idNo);
    }

    /** Picks a picture from the album for the ID card. */
    static void pickPhoto(Activity auth) throws Exception {
        App.click(auth.findViewById(R.id.frag_real_name_unauth_idcard_img));
        App.clickItem(App.topWindow(), "选择相册");
        Intent pick = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picture arrives as a Bitmap in the "data" extra rather than as a content Uri.
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        Portal.settle();
    }

    static void apply(Activity auth) throws Exception {
        App.click(auth.findViewById(R.id.act_real_name_auth_tv));
    }

    @Test
    public void unauthenticatedUserAppliesWithNameIdNumberAndPhoto() throws Exception {
        Activity auth = fromPersonalData("UserID=7|RealName=张三|Roles=cz|RealnameAuthState=0");
        assertTrue(App.texts(auth).containsAll(Arrays.asList("实名认证", "申请认证")));
        fill(auth, "张三", ID_NO);
        pickPhoto(auth);
        apply(auth);

        // The upload and the apply run asynchronously, and the screen finishes only after they
        // succeed.
        Portal.await(auth::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The upload is the second-to-last request, the one just before the apply.
        String upload = portal.requests().get(portal.requests().size() - 2);
        assertTrue(upload, upload.contains(" upload uploads/1.jpg "));
        List<String> sent = Arrays.asList(portal.request("oalapp_UserRealnameAuthApply3").split(" "));
        // IDCardIMG is the full URL of the uploaded file, so the upload has to finish before the
        // apply request is built.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("InsUser/API", "UserID=7", "Realname=张三",
                "IDCardNO=" + ID_NO, "IDCardIMG=" + portal.server.url() + "uploads/1.jpg")));
    }

    @Test
    public void formChecksNameIdNumberAndPhotoBeforeSending() throws Exception {
        Activity auth = withState(0);
        // Each case holds a name, an ID number and the message expected; every case passes the
        // checks before its own, and the last passes them all but has no photo.
        String[][] cases = {
                {"", ID_NO, "真实姓名为空！"},
                {"张三", "", "身份证号码为空！"},
                {"张三", "11010519491231002", "身份证号码应为18位，最后一位可以是X"},
                {"张三", "110105194902300021", "身份证号码中的出生日期有误"},
                {"张三", "110105194912310021", "身份证号码有误，请重新输入"},
                {"张三", ID_NO, "请先选择证件照片"},
        };
        for (String[] c : cases) {
            fill(auth, c[0], c[1]);
            apply(auth);
            assertTrue(c[2], App.texts(App.topWindow()).contains(c[2]));
        }
        // No case reaches the server, and the form stays open.
        assertNull(portal.request("oalapp_UserRealnameAuthApply3"));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void aRefusedApplicationSaysWhy() throws Exception {
        Activity auth = withState(0);
        // The staged error makes the apply fail; the screen is expected to show the 审核中 message
        // and stay open.
        portal.error("oalapp_UserRealnameAuthApply3", 12, "");
        fill(auth, "张三", ID_NO);
        pickPhoto(auth);
        apply(auth);
        Portal.await(() -> App.texts(App.topWindow()).contains("实名认证正在审核中"));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void storedStateShowsTheAuthenticatedDetails() throws Exception {
        Activity auth = fromPersonalData("UserID=7|RealName=张三|Roles=cz|RealnameAuthState=2|RealnameAuthRealname=张三"
                + "|RealnameAuthIDCardNO=" + ID_NO);
        // the number is shown masked, no bottom button
        assertTrue(App.texts(auth).containsAll(Arrays.asList("张三", "11**************2X", "认证成功")));
        // In the authenticated state the bottom apply button is hidden.
        assertFalse(auth.findViewById(R.id.act_real_name_auth_tv).isShown());

        // State 1 shows the pending text.
        assertTrue(App.texts(withState(1)).contains("正在审核"));

        // a failed one can apply again
        auth = withState(3);
        assertTrue(App.texts(auth).containsAll(Arrays.asList("认证失败", "重新认证")));
        // In the failed state the bottom button switches the screen back to the form with the
        // apply button.
        apply(auth);
        assertTrue(auth.findViewById(R.id.frag_real_name_unauth_name_et).isShown());
        assertTrue(App.texts(auth).contains("申请认证"));
    }
}
