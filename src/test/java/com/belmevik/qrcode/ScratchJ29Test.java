package com.belmevik.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ScratchJ29Test {
    @Rule public Portal portal = new Portal();

    void go(boolean x) throws Exception {
        portal.item("oalapp_GetBuInfo", "Name=甲店|ContactTel=0571-1234|Info=洗车保养");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        AdapterView<?> grid = main.findViewById(R.id.frag_main_new_mine_gridview);
        for (int i = 0; i < grid.getCount(); i++) System.out.println("CELL " + ((Map) grid.getItemAtPosition(i)).get("text"));
        for (int i = 0; i < grid.getCount(); i++) if ("扫一扫".equals(((Map) grid.getItemAtPosition(i)).get("text"))) grid.performItemClick(null, i, i);
        Portal.settle();
        Activity capture = App.next(main);
        System.out.println("CAP " + capture + " " + App.texts(capture));
        App.clickText(capture, "相册");
        Intent pick;
        do pick = shadowOf(capture).getNextStartedActivity(); while (pick != null && !Intent.ACTION_PICK.equals(pick.getAction()));
        System.out.println("PICK " + pick);
        Bitmap code = QR.createQRImage("http://www.qrc.example/b/5", 400, 400, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Portal.settle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Activity intro = App.next(capture);
        System.out.println("INTRO " + intro + (intro == null ? "" : App.texts(intro)));
    }

    @Test
    public void legacy() throws Exception { go(false); }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void nativeMode() throws Exception { go(true); }
}
