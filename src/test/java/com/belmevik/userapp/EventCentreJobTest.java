package com.belmevik.userapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ListView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26: the event centre (事故查询 in 更多): the user's cases, a case's rows and cars, its pictures. */
@RunWith(RobolectricTestRunner.class)
public class EventCentreJobTest {
    @Rule public Portal portal = new Portal();

    private Activity openCase() throws Exception {
        // Two cases are queued. openCase taps 文二路, so CaseID=32 is the case whose cars are asked
        // for, as the check after the tap shows.
        portal.items("oalapp_GetUserCaseList",
                "CaseID=31|CaseSite=文一路|CaseTime=2024-05-01|CaseInfo=追尾|PUName=王管家|PUTel=13900000001|AutoNo=浙A1|Company=人保",
                "CaseID=32|CaseSite=文二路|CaseTime=2024-06-01|CaseInfo=刮擦|PUName=李管家|PUTel=13900000002|AutoNo=浙A2|Company=平安");
        portal.items("oalapp_GetCaseObjectList", "ObjectID=41|LPN=浙B11111|Model=大众|Contact=赵|Tel=13700000000",
                "ObjectID=42|LPN=浙B22222|Model=丰田|Contact=钱|Tel=13700000001");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItemAfterPause(main, "更多");
        Activity more = App.next(main);
        App.clickItem(more, "事故查询");
        Activity centre = App.next(more);
        // Compares the whole logged line: path, method and the single UserID param. Any extra
        // param sent would fail it.
        assertEquals("DingSun/API oalapp_GetUserCaseList UserID=7", portal.request("oalapp_GetUserCaseList"));
        assertTrue(App.texts(centre).containsAll(java.util.Arrays.asList("事故中心", "文一路", "2024-05-01", "文二路", "2024-06-01")));
        App.clickItem(centre, "文二路");
        Activity detail = App.next(centre);
        // The case id sent is the tapped row's CaseID, 32, not the first case's 31.
        assertEquals("DingSun/API oalapp_GetCaseObjectList CaseID=32", portal.request("oalapp_GetCaseObjectList"));
        return detail;
    }

    /** Scrolls the list to the row whose field holds this value and taps it. */
    private static void tapRow(ListView list, String field, String value) throws Exception {
        // Scans rows from position 0, comparing the given field of each row's map. There is no end
        // check, so the value must be present in some row.
        int position = 0;
        while (!value.equals(((Map<?, ?>) list.getAdapter().getItem(position)).get(field))) position++;
        App.clickItem(list, position);
    }

    @Test
    public void aCaseShowsItsRowsAndItsCars() throws Exception {
        Activity detail = openCase();
        ListView rows = (ListView) detail.findViewById(R.id.act_event_detail_listview);
        // eight fixed rows, then a heading and one row for each car
        assertEquals(11, rows.getAdapter().getCount());
        assertTrue(App.texts(detail).containsAll(java.util.Arrays.asList("事故详情", "出险信息详情", "事故描述", "刮擦", "事故图片")));
        // The row keyed CaseInfo opens a dialog holding the case text, 刮擦 from the second case.
        tapRow(rows, "key", "CaseInfo");
        Dialog text = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(text.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("任务详情", "刮擦")));

        // Car rows are found by their title, which is the car's LPN. Here that is the second car,
        // whose Model, Contact and Tel are checked next.
        tapRow(rows, "title", "浙B22222");
        Activity car = App.next(detail);
        assertTrue(car instanceof ActEventAutoDetail);
        assertTrue(App.texts(car).containsAll(java.util.Arrays.asList("浙B22222", "车型", "丰田", "姓名", "钱", "联系方式", "13700000001")));
        App.clickItem(car, "联系方式");
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("联系 钱", "13700000001")));
    }

    private void picture(String name) throws Exception {
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(portal.folder, name));
    }

    @Test
    public void aCasesPicturesAreDownloadedAndSwiped() throws Exception {
        // t1, t2, p1 and p2 exist. t3 and p3 are never written.
        picture("t1.jpg");
        picture("t2.jpg");
        picture("p1.jpg");
        picture("p2.jpg");
        String url = portal.server.url();
        // the third thumbnail is missing on the portal, so it is left out
        portal.items("oalapp_GetCaseImageList", "ThumbURL=" + url + "t1.jpg|PictureURL=" + url + "p1.jpg",
                "ThumbURL=" + url + "t2.jpg|PictureURL=" + url + "p2.jpg", "ThumbURL=" + url + "t3.jpg|PictureURL=" + url + "p3.jpg");
        Activity detail = openCase();
        tapRow((ListView) detail.findViewById(R.id.act_event_detail_listview), "key", "PicInfo");
        Activity pictures = App.next(detail);
        assertTrue(pictures instanceof ActEventPic);
        assertEquals("DingSun/API oalapp_GetCaseImageList CaseID=32", portal.request("oalapp_GetCaseImageList"));
        GridView grid = (GridView) pictures.findViewById(R.id.act_event_pic_gridview);
        // The grid's adapter appears only after the background downloads finish, so the main
        // looper is run until it is set.
        Portal.await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Row 1's Thumb entry is a local path, and the file being there shows the second thumbnail
        // was saved to disk.
        assertTrue(new File(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(1)).get("Thumb"))).isFile());

        App.clickItem(grid, 1);
        Activity viewer = App.next(pictures);
        assertTrue(viewer instanceof ActEventPicView);
        assertTrue(App.texts(viewer).containsAll(java.util.Arrays.asList("事故照片", "左右滑动切换图片")));
        ImageSwitcher switcher = (ImageSwitcher) viewer.findViewById(R.id.act_event_pic_view_imgswitcher);
        // each picture is downloaded when it is first shown
        String folder = com.belmevik.comlib.ComSrcFunc.getPicPath(viewer, "Image");
        Portal.await(() -> new File(folder + "p2.jpg").isFile());
        // Only the shown picture is fetched: after tapping row 1, p2 is on disk and p1 is not yet.
        assertTrue(!new File(folder + "p1.jpg").exists());
        assertTrue(((android.widget.ImageView) switcher.getCurrentView()).getDrawable() != null);
        // a swipe to the left passes the last picture and comes round to the first
        swipe(switcher, 400, 100);
        Portal.await(() -> new File(folder + "p1.jpg").isFile());
    }

    private static void swipe(View view, float fromX, float toX) throws Exception {
        // Both events share one down time. The up event comes 100 ms later at the new x, with y
        // kept at 50 and meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
        // settle runs the main looper for a while, so the switcher's reaction and the download it
        // starts get handled.
        Portal.settle();
    }
}
