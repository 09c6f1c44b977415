/*
 * Runs Robolectric tests against a Portal rule that serves files from its folder and records each
 * request it receives as one line. The helpers write one-colour JPEGs into that folder, build
 * snapshot maps, open ActGeneralPicView on a list placed in ObjCache, and drive swipes and the
 * delete dialog. The tests then read back what the app wrote into those same maps (the ImagePic
 * path) and into the request log. Other tests reach the logo through App.mainScreen and the 我的
 * tab, or call PicGeneralUtil, ImageFunc and ScalePicture directly on files in app storage.
 */
package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: the picture viewer, picture downloads and uploads against the portal stand-in, and the picture tools. */
@RunWith(RobolectricTestRunner.class)
public class PicturesJobTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh Portal
     * with its own folder, server URL and request log.
     */
    @Rule public Portal portal = new Portal();

    /** Writes a real JPEG picture of one colour into this file. */
    static File picture(File file, int width, int height, int color) throws Exception {
        // The whole ARGB_8888 bitmap is filled with one colour, so any pixel can be checked with
        // isRed; quality 100 keeps the JPEG colours inside isRed's thresholds.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates subfolders such as pics/ or Image/ before the stream opens, because
        // FileOutputStream cannot create a file in a folder that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * One list entry with the two keys the viewer reads; an empty ImageID marks a picture with no
     * portal record, which the first test shows is deleted without any request.
     */
    static Map<String, Object> snapshot(String image, String imageId) {
        Map<String, Object> map = new HashMap<>();
        map.put("Image", image);
        map.put("ImageID", imageId);
        return map;
    }

    /**
     * The viewer as the purchase snapshots screen (ActCustomerInsuQuickPic) opens it: the row's list,
     * whose first entry is the "add" placeholder, in ObjCache, the tapped position, deleting enabled.
     */
    static Activity viewer(List<Map<String, Object>> row, int position) throws Exception {
        // The viewer takes its list from the ObjCache singleton, and the same map objects are
        // shared: it writes ImagePic into them and removes deleted entries, which the tests read
        // back through row and loadObject.
        ObjCache.getInstance().saveObjecet(row);
        // ACT_NUM indexes the full list including the placeholder, so position 1 is the first real
        // picture; with ENABLE set, the placeholder is skipped and the delete button
        // frag_title_ribtn is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGeneralPicView.class)
                .putExtra("ACT_NUM", position).putExtra("ENABLE", true);
        return App.start(intent);
    }

    /** Swipes the picture by dx pixels and waits until the title shows this text. */
    static void swipe(Activity viewer, float dx, String title) throws Exception {
        View switcher = viewer.findViewById(R.id.act_general_pic_view_switcher);
        long now = SystemClock.uptimeMillis();
        // A DOWN at x=500 and an UP at 500+dx ten milliseconds later make a fling; a negative dx
        // moves to the next picture and a positive dx moves back, as the titles in
        // viewerDownloadsSwipesAndDeletes show.
        switcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 500 + dx, 100, 0));
        // settle runs the queued main-looper work, then await polls until the title appears,
        // because the next picture is fetched in the background.
        Portal.settle();
        Portal.await(() -> App.texts(viewer).contains(title));
    }

    static void confirmDelete(Activity viewer) throws Exception {
        // The right title button opens a confirm dialog; checking its question before pressing 确定
        // means an unexpected dialog stops the test before anything is deleted.
        App.click(viewer.findViewById(R.id.frag_title_ribtn));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(dialog).contains("确定删除购险快照？"));
        App.click(App.withText(dialog, "确定"));
    }

    @Test
    public void viewerDownloadsSwipesAndDeletes() throws Exception {
        // The two pictures have different orientations, 80x60 red and 60x80 blue, so each
        // downloaded file can be told apart by its size.
        picture(new File(portal.folder, "pics/front.jpg"), 80, 60, Color.RED);
        picture(new File(portal.folder, "pics/back.jpg"), 60, 80, Color.BLUE);
        List<Map<String, Object>> row = new ArrayList<>();
        // The empty map at index 0 plays the "add" placeholder that the viewer leaves out of its
        // count.
        row.add(new HashMap<String, Object>());
        row.add(snapshot(portal.server.url() + "pics/front.jpg", "5"));
        row.add(snapshot(portal.server.url() + "pics/back.jpg", ""));
        Activity viewer = viewer(row, 1);

        // the placeholder is not counted; the picture is fetched from the portal and kept on the phone
        Portal.await(() -> App.texts(viewer).contains("1/2"));
        // ImagePic is the local path the viewer stored in the shared map after downloading;
        // decoding it proves the phone holds the full 80x60 red picture.
        Bitmap front = BitmapFactory.decodeFile((String) row.get(1).get("ImagePic"));
        assertEquals(80, front.getWidth());
        assertTrue(isRed(front.getPixel(40, 30)));

        // A left swipe from 1/2 shows 2/2, which is the 60x80 picture, so the next line expects a
        // height of 80.
        swipe(viewer, -400, "2/2");
        assertEquals(80, BitmapFactory.decodeFile((String) row.get(2).get("ImagePic")).getHeight());
        // no picture after the last, and the placeholder is never shown
        swipe(viewer, -400, "2/2");
        swipe(viewer, 400, "1/2");
        // A second right swipe at 1/2 stays at 1/2 rather than stepping onto the placeholder at
        // index 0.
        swipe(viewer, 400, "1/2");

        // a picture on the portal is deleted there
        confirmDelete(viewer);
        // Deleting takes the count of real pictures from 2 to 1, so the title reads 1/1.
        Portal.await(() -> App.texts(viewer).contains("1/1"));
        // A recorded line holds the API path, the method name and the parameters, separated by
        // spaces; here ImageID is the only parameter.
        assertEquals("InsuranceSnap/API oalapp_DelInsuImage ImageID=5", portal.request("oalapp_DelInsuImage"));

        // one not yet uploaded is only taken off the list; with none left the viewer closes
        confirmDelete(viewer);
        // There is still only one DelInsuImage request, because the remaining entry had an empty
        // ImageID.
        assertEquals(1, portal.requests().stream().filter(line -> line.contains("oalapp_DelInsuImage")).count());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Only the placeholder is left in the cached list: three entries minus the two deleted.
        assertEquals(1, ((List<?>) ObjCache.getInstance().loadObject()).size());
    }

    @Test
    public void refusedDeleteKeepsThePictureAndViewingAloneHasNoDelete() throws Exception {
        picture(new File(portal.folder, "pics/front.jpg"), 80, 60, Color.RED);
        // The portal answers this method with failure code 4 and this message; the viewer shows
        // the message as a toast and keeps the entry.
        portal.error("oalapp_DelInsuImage", 4, "图片已审核，不能删除");
        List<Map<String, Object>> row = new ArrayList<>();
        row.add(new HashMap<String, Object>());
        row.add(snapshot(portal.server.url() + "pics/front.jpg", "5"));
        Activity viewer = viewer(row, 1);
        Portal.await(() -> App.texts(viewer).contains("1/1"));
        confirmDelete(viewer);
        assertEquals("图片已审核，不能删除", ShadowToast.getTextOfLatestToast());
        // The placeholder and the refused picture are both still in the list.
        assertEquals(2, row.size());
        assertFalse(viewer.isFinishing());

        // without ENABLE every entry counts and there is no delete button
        ObjCache.getInstance().saveObjecet(row.subList(1, 2));
        // subList(1, 2) holds only the picture, so ACT_NUM 0 is that picture, and without ENABLE
        // there is no placeholder to skip, giving 1/1.
        Activity plain = App.start(new Intent(RuntimeEnvironment.getApplication(), ActGeneralPicView.class).putExtra("ACT_NUM", 0));
        Portal.await(() -> App.texts(plain).contains("1/1"));
        assertTrue(plain.findViewById(R.id.frag_title_ribtn).getVisibility() != View.VISIBLE);
    }

    @Test
    public void logoIsDownloadedAtStartAndShownOnTheMineTab() throws Exception {
        picture(new File(portal.folder, "pics/head.jpg"), 80, 60, Color.GREEN);
        // mainScreen logs in with a pipe-separated user record; its Logo field points at head.jpg
        // in the portal folder.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz|Logo=" + portal.server.url() + "pics/head.jpg");
        // HttpGetLogo fetches the user's logo into the Logo folder and remembers it
        File logo = new File(ComSrcFunc.getPicPath(main, "Logo") + "head.jpg");
        Portal.await(logo::exists);
        // PreLogo keeps the full remote URL, not the local path.
        assertEquals(portal.server.url() + "pics/head.jpg", GlobalData.getUserData("PreLogo"));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The 我的 label sits inside the clickable tab view, so the click goes to its parent.
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        ImageView head = (ImageView) main.findViewById(R.id.frag_main_new_mine_img_head);
        // cut to a round picture as wide as the logo is high
        Portal.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 60);
    }

    @Test
    public void missingPictureGivesTheDefault() throws Exception {
        // none.jpg is never written to the portal folder, so the logo download cannot succeed.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz|Logo=" + portal.server.url() + "pics/none.jpg");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        Bitmap standard = BitmapFactory.decodeResource(main.getResources(), R.drawable.img_rectangle_default);
        // The default drawable is cut to the square of its shorter side, like the logo, so the
        // expected width is computed from the resource rather than fixed.
        int side = Math.min(standard.getWidth(), standard.getHeight());
        ImageView head = (ImageView) main.findViewById(R.id.frag_main_new_mine_img_head);
        Portal.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == side);
        // A download that did not succeed leaves no file in the Logo folder.
        assertFalse(new File(ComSrcFunc.getPicPath(main, "Logo") + "none.jpg").exists());
    }

    @Test
    public void snapshotIsUploadedToThePictureServerThenRecorded() throws Exception {
        // Only the login matters here; it sets the user data that the upload uses.
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        // The photo lives in filesDir/Image/, the same folder that ScalePicture writes to.
        File photo = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Image/0001.jpg"), 80, 60, Color.RED);
        Map<String, Object> snapshot = new HashMap<>();
        snapshot.put("ImagePic", photo.getPath());
        // as the purchase snapshots screen uploads a new picture of row 2
        PicGeneralUtil upload = new PicGeneralUtil(RuntimeEnvironment.getApplication(), snapshot, "7", "2");
        // uploadPic sends the file to ImgAPI.aspx and uploadQuickPicUrl records the returned URL
        // with oalapp_AddInsuImage; because of the &&, recording runs only after a successful
        // upload.
        assertTrue(upload.uploadPic() && upload.uploadQuickPicUrl());
        // The portal saves the first upload as uploads/1.jpg and logs the bytes it received, which
        // must match the file length.
        assertTrue(portal.requests().contains("ImgAPI.aspx upload uploads/1.jpg " + photo.length() + " bytes"));
        String url = portal.server.url() + "uploads/1.jpg";
        String line = portal.request("oalapp_AddInsuImage");
        // Image and Thumb both carry the one uploaded URL; splitting on spaces compares each
        // parameter whole, not as a substring.
        for (String param : new String[]{"UserID=7", "ImageType=2", "Image=" + url, "Thumb=" + url}) {
            assertTrue(line, java.util.Arrays.asList(line.split(" ")).contains(param));
        }

        // the portal unreachable right after that success: a failure, not the earlier reply
        System.setProperty("portal.url", "http://127.0.0.1:1/");
        assertFalse(upload.uploadQuickPicUrl());
        // Restoring the real address lets the refusal case below reach the portal.
        System.setProperty("portal.url", portal.server.url());
        // a refusal by the portal is a failure
        portal.error("oalapp_AddInsuImage", 3, "图片类型错误");
        assertFalse(upload.uploadQuickPicUrl());
        // a picture missing on the phone: nothing is uploaded or recorded
        Map<String, Object> lost = new HashMap<>();
        lost.put("ImagePic", photo.getPath() + ".lost");
        PicGeneralUtil nothing = new PicGeneralUtil(RuntimeEnvironment.getApplication(), lost, "7", "2");
        // uploadPic returns false for the missing file, so uploadQuickPicUrl is never called.
        assertFalse(nothing.uploadPic() && nothing.uploadQuickPicUrl());
        // The counts are one upload and two AddInsuImage lines: the success and the refusal. The
        // unreachable call never arrived, and the lost picture stopped before recording.
        assertEquals(1, portal.requests().stream().filter(l -> l.contains(" upload ")).count());
        assertEquals(2, portal.requests().stream().filter(l -> l.contains("oalapp_AddInsuImage")).count());
    }

    @Test
    public void photosAreScaledTurnedAndCutToThePictureSize() throws Exception {
        // a portrait photo is sampled down to about 600x800 and turned to landscape
        File photo = picture(new File(portal.folder, "photo.jpg"), 1300, 1700, Color.RED);
        // Sampling the 1300x1700 photo by 2 gives 650x850, and turning it a quarter turn gives the
        // 850x650 checked below.
        Bitmap dealt = ImageFunc.makeDealBmp(photo.getPath());
        assertEquals(850, dealt.getWidth());
        assertEquals(650, dealt.getHeight());

        // a wide picture is cut from its middle to 800x600, with a 120x90 thumbnail beside it
        Bitmap wide = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        // The 800-pixel red band spans x 100 to 899 between blue margins of 100 pixels, so red at
        // x=2 and x=797 of the result shows that no blue margin was carried into the cut.
        for (int x = 100; x < 900; x++) for (int y = 0; y < 500; y++) wide.setPixel(x, y, Color.RED);
        // With a null subfolder this is the base picture folder; transPhoto writes Image/ and
        // Thumb/ beneath it.
        String folder = ComSrcFunc.getPicPath(RuntimeEnvironment.getApplication(), null);
        // ScalePicture is a singleton that holds the bitmap and the target size, so both setters
        // must run before transPhoto.
        ScalePicture.getInstance().setDealBmp(wide);
        ScalePicture.getInstance().setPicSize(800, 600);
        // "0001" becomes the file name, 0001.jpg, in both output folders.
        assertTrue(ScalePicture.getInstance().transPhoto("0001", folder, null));
        Bitmap image = decode(folder + "Image/0001.jpg");
        assertEquals(800, image.getWidth());
        assertEquals(600, image.getHeight());
        assertTrue(isRed(image.getPixel(2, 300)) && isRed(image.getPixel(797, 300)));
        Bitmap thumb = decode(folder + "Thumb/0001.jpg");
        // 120x90 keeps the 4:3 ratio of the 800x600 picture.
        assertEquals(120, thumb.getWidth());
        assertEquals(90, thumb.getHeight());
    }

    private static Bitmap decode(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // decodeStream returns null for a file it cannot read, and the caller's getWidth then
            // throws.
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isRed(int color) {
        // Red above 200 and blue below 60 allow for JPEG colour drift while still rejecting both
        // blue and white pixels.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }
}
