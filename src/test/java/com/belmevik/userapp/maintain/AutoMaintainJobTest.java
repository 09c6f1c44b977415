package com.belmevik.userapp.maintain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belmevik.general.ActGeneralEditText;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: maintenance records (list, details, a new record, pictures) from 更多 → 自助保养. */
@RunWith(RobolectricTestRunner.class)
public class AutoMaintainJobTest {
    @Rule public Portal portal = new Portal();

    private Activity openRecords() throws Exception {
        portal.items("oalapp_GetByList",
                "BYID=1|LPN=浙A11111|Time=2024-01-02|Mileage=1000|BUName=甲店|BUTel=0571-1|Info=换油|Price=300",
                "BYID=2|LPN=浙A22222|Time=2024-03-04|Mileage=2000|BUName=乙店|BUTel=0571-2|Info=换胎|Price=800");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        tapItem(main, "更多");
        Activity more = App.next(main);
        tapItem(more, "自助保养");
        return App.next(more);
    }

    static void tapItem(Activity activity, String text) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        App.clickItem(activity, text);
    }

    /** Taps the row titled so, types the value on the edit screen it opens, saves, and hands the result back. */
    static void edit(Activity screen, String title, String value) throws Exception {
        tapItem(screen, title);
        Intent request = shadowOf(screen).peekNextStartedActivity();
        Activity editor = App.next(screen);
        assertTrue(editor instanceof ActGeneralEditText);
        ((EditText) editor.findViewById(R.id.act_edit_text_edit_body)).setText(value);
        App.clickText(editor, "保存");
        App.returnResult(screen, request, editor);
    }

    private void picture(String name) throws Exception {
        File file = new File(portal.folder, "pics/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    @Test
    public void recordDetailsAreEditedAndItsPicturesShown() throws Exception {
        picture("m1.jpg");
        picture("m2.jpg");
        portal.items("oalapp_GetByImageList", "InfoID=91|Image=" + portal.server.url() + "pics/m1.jpg",
                "InfoID=92|Image=" + portal.server.url() + "pics/m2.jpg");
        Activity records = openRecords();
        assertEquals("BaoYang/API oalapp_GetByList AUID=7", portal.request("oalapp_GetByList"));
        assertTrue(App.texts(records).containsAll(java.util.Arrays.asList("自助保养", "浙A11111", "行驶里程:1000公里",
                "浙A22222", "行驶里程:2000公里")));

        App.click(App.withText(records.getWindow().getDecorView(), "浙A22222"));
        assertTrue(App.texts(records).containsAll(java.util.Arrays.asList("保养详情", "浙A22222", "2000", "乙店", "换胎", "800")));
        edit(records, "行驶里程", "2500");
        assertEquals("BaoYang/API oalapp_ModifyBy BYID=2 Mileage=2500", portal.request("oalapp_ModifyBy"));
        assertTrue(App.texts(records).contains("2500"));

        tapItem(records, "保养照片");
        Portal.await(() -> App.texts(records).contains("上传图片") && new File(records.getExternalFilesDir(null), "").exists());
        assertEquals("BaoYang/API oalapp_GetByImageList BYID=2", portal.request("oalapp_GetByImageList"));
        GridView grid = (GridView) records.findViewById(R.id.act_auto_maintain_upload_gridview);
        // the add tile, then the two pictures downloaded from the portal
        assertEquals(3, grid.getAdapter().getCount());
        System.out.println("PICS " + grid.getAdapter().getItem(1) + grid.getAdapter().getItem(2));
        Portal.await(() -> new File(String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(2)).get("ImagePic"))).isFile());

        grid.performItemClick(null, 2, 2);
        Activity viewer = App.next(records);
        assertTrue(viewer instanceof ActAutoMaintainPicView);
        Portal.await(() -> App.texts(viewer).contains("2/2"));
    }
}
