/*
 * Walks the maintenance records reached from 更多 → 自助保养 as a customer: listing, editing a detail,
 * adding, deleting and attaching pictures. openRecords scripts two records and taps through the
 * home grid, while values, inRow and edit read the details list, find views inside a list row and
 * run the text-editor round trip. Pictures are real JPEG files written under the portal's folder
 * and served from its server URL, so both downloads and uploads can be checked on disk. Requests
 * are checked as the single line the portal records: service, then operation, then parameters.
 */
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

import java.awt.image.BufferedImage;
import java.io.File;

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
        // Two records for the same user, BYID 1 and 2; tests pick rows by their plates 浙A11111 and
        // 浙A22222.
        portal.items("oalapp_GetByList",
                "BYID=1|LPN=浙A11111|Time=2024-01-02|Mileage=1000|BUName=甲店|BUTel=0571-1|Info=换油|Price=300",
                "BYID=2|LPN=浙A22222|Time=2024-03-04|Mileage=2000|BUName=乙店|BUTel=0571-2|Info=换胎|Price=800");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        // Pause-then-click gets past the home grid's refusal of taps that come too soon after the
        // last.
        App.clickItemAfterPause(main, "更多");
        Activity more = App.next(main);
        App.clickItemAfterPause(more, "自助保养");
        // Returns the records screen, the activity the 自助保养 cell starts.
        return App.next(more);
    }


    /** The values of the rows of the screen's list. */
    static java.util.List<Object> values(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.frag_auto_maintain_details_liatview);
        java.util.List<Object> values = new java.util.ArrayList<>();
        // Each adapter item is a map, and the "value" entry of each one is collected in row order,
        // empty ones included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) values.add(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("value"));
        return values;
    }

    /** The view with this id in the list row that shows the text. */
    static android.view.View inRow(Activity activity, String text, int id) {
        // The view holding the text, found anywhere in the activity's window.
        android.view.View view = App.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof android.widget.AdapterView)) view = (android.view.View) view.getParent();
        return view.findViewById(id);
    }

    /** Taps the row titled so, types the value on the edit screen it opens, saves, and hands the result back. */
    static void edit(Activity screen, int listId, int row, String value) throws Exception {
        App.clickItem((ListView) screen.findViewById(listId), row);
        // Peeked, not taken, so App.next can still start the editor, and the same intent is later
        // answered with the editor's result.
        Intent request = shadowOf(screen).peekNextStartedActivity();
        Activity editor = App.next(screen);
        assertTrue(editor instanceof ActGeneralEditText);
        ((EditText) editor.findViewById(R.id.act_edit_text_edit_body)).setText(value);
        App.clickText(editor, "保存");
        // Hands the editor's saved result back to the screen as the reply to the request intent,
        // which is what triggers the screen's own save.
        App.returnResult(screen, request, editor);
    }

    private void picture(String name) throws Exception {
        File file = new File(portal.folder, "pics/" + name);
        file.getParentFile().mkdirs();
        // An 8×6 black JPEG, enough for the app to load as a picture.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    @Test
    public void recordDetailsAreEditedAndItsPicturesShown() throws Exception {
        picture("m1.jpg");
        picture("m2.jpg");
        // Each picture URL points at the portal's own server, under the pics folder written above.
        portal.items("oalapp_GetByImageList", "InfoID=91|Image=" + portal.server.url() + "pics/m1.jpg",
                "InfoID=92|Image=" + portal.server.url() + "pics/m2.jpg");
        Activity records = openRecords();
        // Only AUID=7, from UserID=7, is expected in the list request.
        assertEquals("BaoYang/API oalapp_GetByList AUID=7", portal.request("oalapp_GetByList"));
        assertTrue(App.texts(records).containsAll(java.util.Arrays.asList("自助保养", "浙A11111", "行驶里程:1000公里",
                "浙A22222", "行驶里程:2000公里")));

        App.click(inRow(records, "浙A22222", R.id.listlay_frag_cust_maintain_list_item_rlay));
        assertTrue(App.texts(records).containsAll(java.util.Arrays.asList("保养详情", "车牌号", "浙A22222 ", "2000 公里")));
        // Ten values: index 1 is the mileage 2000, which the edit below changes, and index 9 is
        // the last row, 保养照片.
        assertEquals("[浙A22222, 2000, , 2024-03-04, 乙店, 0571-2, 换胎, 800, , ]", values(records).toString());
        edit(records, R.id.frag_auto_maintain_details_liatview, 1, "2500");
        // Only the changed field and the record id are sent: Mileage=2500 for BYID=2.
        assertEquals("BaoYang/API oalapp_ModifyBy Mileage=2500 BYID=2", portal.request("oalapp_ModifyBy"));
        assertTrue(App.texts(records).contains("2500 公里"));

        // the last row, 保养照片 (below the rows the list shows here)
        App.clickItem((ListView) records.findViewById(R.id.frag_auto_maintain_details_liatview), 9);
        assertTrue(App.texts(records).contains("上传图片"));
        assertEquals("BaoYang/API oalapp_GetByImageList BYID=2", portal.request("oalapp_GetByImageList"));
        GridView grid = (GridView) records.findViewById(R.id.act_auto_maintain_upload_gridview);
        // the add tile, then the two pictures downloaded from the portal
        assertEquals(3, grid.getAdapter().getCount());
        // Waits until the path stored under ImagePic for the last picture is a real file, i.e. its
        // download has finished.
        Portal.await(() -> new File(String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(2)).get("ImagePic"))).isFile());

        App.clickItem(grid, 2);
        Activity viewer = App.next(records);
        assertTrue(viewer instanceof ActAutoMaintainPicView);
        // The viewer is expected to open on the picture tapped, the second of two.
        Portal.await(() -> App.texts(viewer).contains("2/2"));
        App.click(viewer.findViewById(R.id.frag_title_ribtn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(confirm.getWindow().getDecorView()).contains("确定删除保养照片？"));
        App.click(confirm.findViewById(R.id.dialog_text_select_btn_right));
        // Deleting on the second picture sends its InfoID, 92.
        assertEquals("BaoYang/API oalapp_DelByImage InfoID=92", portal.request("oalapp_DelByImage"));
        // With one picture left, the counter is expected to read 1/1.
        Portal.await(() -> App.texts(viewer).contains("1/1"));
    }

    @Test
    public void aNewRecordNeedsEveryField() throws Exception {
        portal.items("oalapp_getUserAuto", "LPN=浙A12345");
        Activity records = openRecords();
        App.click(records.findViewById(R.id.frag_title_ribtn));
        // Opening the new-record form loads the user's car, whose plate is filled in.
        assertEquals("Auto/API oalapp_getUserAuto UserID=7", portal.request("oalapp_getUserAuto"));
        assertTrue(App.texts(records).containsAll(java.util.Arrays.asList("新增保养", "浙A12345 ")));
        App.clickText(records, "保存");
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请完善行驶里程"));
        // Saving with an empty mileage shows a dialog and sends nothing.
        assertNull(portal.request("oalapp_NewBy"));

        int list = R.id.frag_auto_maintain_new_info_listview;
        edit(records, list, 1, "3000");
        // Row 3 is the date, which is set through a picker dialog; its right button accepts the
        // shown date.
        App.clickItem((ListView) records.findViewById(list), 3);
        Dialog date = ShadowDialog.getLatestDialog();
        App.click(date.findViewById(R.id.dialog_data_picker_bottom_tv_right));
        edit(records, list, 4, "丙店");
        edit(records, list, 5, "057188888888");
        edit(records, list, 6, "保养");
        edit(records, list, 7, "450");
        App.clickText(records, "保存");
        String sent = portal.request("oalapp_NewBy");
        // Fields are matched by prefix: BUID is only known to be present, and Time only to start
        // with 20 because the picked date comes from the clock.
        for (String field : new String[]{"AUID=7", "BUID=", "LPN=浙A12345", "Mileage=3000", "Time=20", "BUName=丙店",
                "BUTel=057188888888", "Info=保养", "Price=450"}) {
            // Splits the request line on spaces and needs a parameter starting with each expected
            // field.
            assertTrue(sent, java.util.Arrays.asList(sent.split(" ")).stream().anyMatch(p -> p.startsWith(field)));
        }
        // saved: back to the records, loaded again
        assertTrue(App.texts(records).contains("自助保养"));
        // Two list requests: the first load plus the reload after saving.
        assertEquals(2, portal.requests().stream().filter(r -> r.contains("oalapp_GetByList")).count());
    }

    @Test
    public void aRecordIsDeletedAfterConfirming() throws Exception {
        Activity records = openRecords();
        App.click(inRow(records, "浙A11111", R.id.listlay_frag_cust_maintain_list_item_tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(confirm.getWindow().getDecorView()).contains("您确定删除？"));
        App.click(confirm.findViewById(R.id.dialog_text_select_btn_right));
        assertEquals("BaoYang/API oalapp_DelBy BYID=1", portal.request("oalapp_DelBy"));
        // After the delete the list is loaded again, so two list requests are expected.
        assertEquals(2, portal.requests().stream().filter(r -> r.contains("oalapp_GetByList")).count());
    }

    @Test
    public void aPhotoIsAddedToARecordAndUploaded() throws Exception {
        // the device has its storage card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity records = openRecords();
        App.click(inRow(records, "浙A11111", R.id.listlay_frag_cust_maintain_list_item_rlay));
        App.clickItem((ListView) records.findViewById(R.id.frag_auto_maintain_details_liatview), 9);
        GridView grid = (GridView) records.findViewById(R.id.act_auto_maintain_upload_gridview);
        // Position 0 is the add tile.
        App.clickItem(grid, 0);
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice in the dialog is expected to start the camera.
        App.clickItem(choose.getListView(), 0);
        Intent camera = shadowOf(records).getNextStartedActivity();
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) camera = shadowOf(records).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is expected to write to the path in EXTRA_OUTPUT, so the test writes an 80×60
        // JPEG there itself.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Reports the capture as successful; the picture is then read from the file written above.
        shadowOf(records).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Portal.settle();
        // The add tile plus the new photo.
        assertEquals(2, grid.getAdapter().getCount());
        App.clickText(records, "上传");
        Portal.await(() -> portal.request("oalapp_AddByImage") != null);
        String added = portal.request("oalapp_AddByImage");
        // The portal is expected to store the first upload as uploads/1.jpg and the app to link it
        // to record 1.
        assertTrue(added, added.contains("Image=" + portal.server.url() + "uploads/1.jpg") && added.contains("BYID=1"));
        // The uploaded file on disk must not be empty.
        assertTrue(new File(portal.folder, "uploads/1.jpg").length() > 0);
    }
}
