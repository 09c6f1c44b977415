package com.belmevik.userapp.realNameAuthentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.comlib.GlobalData;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {
    @Rule public Portal portal = new Portal();

    static Activity auth(Portal portal, String user) throws Exception {
        System.out.println("TS " + System.currentTimeMillis() % 100000);
        Activity main = App.mainScreen(portal, user);
        System.out.println("TM " + System.currentTimeMillis() % 100000);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.click(main.findViewById(R.id.frag_main_new_mine_img_head));
        System.out.println("T0 " + System.currentTimeMillis() % 100000);
        Activity data = App.next(main);
        System.out.println("T1 " + System.currentTimeMillis() % 100000);
        AdapterView<?> list = (AdapterView<?>) data.findViewById(R.id.act_mine_personal_data_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("实名认证".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) list.performItemClick(null, i, i);
        }
        Portal.settle();
        return App.next(data);
    }

    @Test
    public void exploreAuthed() throws Exception {
        Activity a = auth(portal, "UserID=7|RealName=张三|Roles=cz|RealnameAuthState=2|RealnameAuthRealname=张三|RealnameAuthIDCardNO=11010519491231002X");
        System.out.println(System.currentTimeMillis() % 100000 + " AUTHED " + a + App.texts(a));
    }

    @Test
    public void exploreUnauthed() throws Exception {
        Activity a = auth(portal, "UserID=7|RealName=张三|Roles=cz|RealnameAuthState=0");
        System.out.println(System.currentTimeMillis() % 100000 + " UNAUTH " + a + App.texts(a));
        ((EditText) a.findViewById(R.id.frag_real_name_unauth_name_et)).setText("张三");
        ((EditText) a.findViewById(R.id.frag_real_name_unauth_idcard_et)).setText("11010519491231002X");
        App.click(a.findViewById(R.id.frag_real_name_unauth_idcard_img));
        System.out.println(System.currentTimeMillis() % 100000 + " PICK " + App.texts(App.topWindow()));
        App.clickItem(App.topWindow(), "选择相册");
        Intent pick = shadowOf(a).getNextStartedActivity();
        System.out.println(System.currentTimeMillis() % 100000 + " INTENT " + pick);
        System.out.println(System.currentTimeMillis() % 100000 + " STORAGE " + android.os.Environment.getExternalStorageState());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        Portal.settle();
        App.click(a.findViewById(R.id.act_real_name_auth_tv));
        Portal.await(() -> portal.request("oalapp_UserRealnameAuthApply3") != null || ShadowDialog.getLatestDialog() != null);
        Portal.settle();
        System.out.println(System.currentTimeMillis() % 100000 + " SENT " + portal.requests() + ShadowToast.getTextOfLatestToast() + " " + a.isFinishing());
        if (ShadowDialog.getLatestDialog() != null) System.out.println(System.currentTimeMillis() % 100000 + " DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
