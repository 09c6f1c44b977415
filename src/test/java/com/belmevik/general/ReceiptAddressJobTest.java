/*
 * Drives the receipt address list and edit screens, opened either from the main screen's 我的 grid
 * or by a direct intent, with the Portal rule answering the address methods. Each test checks what
 * the screens show and the parameters the portal recorded. Results are followed back from the edit
 * screen to the list with App.returnResult.
 */
package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the receipt addresses (ActGeneralReceiptAddressList and ActGeneralReceiptAddressEdit). */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ReceiptAddressJobTest {
    /**
     * Recreated for each test, so answers and recorded requests never carry over between tests.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Two address records in pipe form: ID 11 is the default and ID 12 is not; these IDs are what
     * the modify, delete and default calls send.
     */
    static final String[] ADDRESSES = {"ID=11|UserName=张三|Tel=13800000000|Address=杭州市 1号楼|IsDefault=1",
            "ID=12|UserName=李四|Tel=13900000000|Address=宁波市 2号楼|IsDefault=0"};

    /**
     * The assertion message prints all the window's texts; clicking the check button closes the
     * dialog so the next submit starts clean.
     */
    private static void okDialog(String text) throws Exception {
        assertTrue(App.texts(App.topWindow()).toString(), App.texts(App.topWindow()).contains(text));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
    }

    /** 我的 tab → 地址管理. */
    private Activity fromMineTab() throws Exception {
        // The list answer is set before any screen opens, so the first load already shows both
        // addresses.
        portal.items("oalapp_AUAddressList3", ADDRESSES);
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        AdapterView<?> grid = main.findViewById(R.id.frag_main_new_mine_gridview);
        // The grid is searched by item text, so the test does not depend on where 地址管理 sits.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("地址管理".equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("text"))) App.clickItem(grid, i);
        }
        Activity list = App.next(main);
        assertTrue(list instanceof ActGeneralReceiptAddressList);
        // The list loads with the logged-in user's id, 7, as AUID.
        portal.assertSent("oalapp_AUAddressList3", "AUID=7");
        assertTrue(App.texts(list).containsAll(Arrays.asList("收货地址", "张三", "13800000000", "杭州市 1号楼",
                "李四", "13900000000", "宁波市 2号楼")));
        return list;
    }

    private static View row(Activity list, int position) {
        // getChildAt only counts rows that are laid out; the h1600dp qualifier makes both rows of
        // these lists present.
        return ((ListView) list.findViewById(R.id.act_general_receipt_address_listview)).getChildAt(position);
    }

    @Test
    public void aNewAddressIsCheckedThenCreatedAsTheDefault() throws Exception {
        // The create answer carries the new id, 13, which the list later returns.
        portal.item("oalapp_AUAddressCreate3", "AddressID=13");
        Activity list = fromMineTab();
        App.click(list.findViewById(R.id.receipt_address_btn_add));
        // peek leaves the request in the queue for App.next while keeping its intent, so the edit
        // screen's result can be handed back later.
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity edit = App.next(list);
        assertTrue(App.texts(edit).contains("新增地址"));
        View submit = edit.findViewById(R.id.act_general_receipt_address_tv_submit);
        App.click(submit);
        okDialog("请先填写真实姓名");
        ((EditText) edit.findViewById(R.id.act_general_receipt_address_edit_name)).setText("王五");
        App.click(submit);
        okDialog("请先填写电话号码");
        EditText tel = edit.findViewById(R.id.act_general_receipt_address_edit_tel);
        tel.setText("12345");
        App.click(submit);
        okDialog("请输入正确的手机号码");
        tel.setText("13700000000");
        App.click(submit);
        okDialog("请先填写收货地址");
        assertNull(portal.request("oalapp_AUAddressCreate3"));

        ((EditText) edit.findViewById(R.id.act_general_receipt_address_edit_address)).setText("杭州市 西湖区");
        ((EditText) edit.findViewById(R.id.act_general_receipt_address_edit_address_detail)).setText("3号楼");
        App.click(submit);
        // The sent Address joins the area with its spaces removed (杭州市 西湖区 becomes 杭州市西湖区), a
        // space, then the detail; a new address is sent with IsDefault=1.
        portal.assertSent("oalapp_AUAddressCreate3", "UserName=王五", "Tel=13700000000", "Address=杭州市西湖区 3号楼",
                "IsDefault=1", "AUID=7", "OperateUserID=7");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        App.returnResult(list, request, edit);
        // The list finishes and passes on the id from the create reply.
        assertEquals("13", shadowOf(list).getResultIntent().getStringExtra("ID"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void anAddressIsModifiedAndAnotherDeleted() throws Exception {
        Activity list = fromMineTab();
        App.click(row(list, 0).findViewById(R.id.listlay_general_receipt_address_item_img_edit));
        Activity edit = App.next(list);
        // The stored Address 杭州市 1号楼 is split at its space into the area and detail fields.
        assertTrue(App.texts(edit).containsAll(Arrays.asList("修改地址", "张三", "13800000000", "杭州市", "1号楼")));
        ((EditText) edit.findViewById(R.id.act_general_receipt_address_edit_address_detail)).setText("5号楼");
        App.click(edit.findViewById(R.id.act_general_receipt_address_tv_submit));
        // Modify sends every field, including the unchanged name, phone and IsDefault=1.
        portal.assertSent("oalapp_AUAddressModify3", "ID=11", "AUID=7", "UserName=张三", "Tel=13800000000",
                "Address=杭州市 5号楼", "IsDefault=1");
        assertTrue(edit.isFinishing());

        App.click(row(list, 1).findViewById(R.id.listlay_general_receipt_address_item_del));
        assertTrue(App.texts(App.topWindow()).contains("您确定删除收货地址?"));
        App.click(App.withText(App.topWindow(), "确定"));
        portal.assertSent("oalapp_AUAddressDelete3", "ID=12", "AUID=7");
        // the list is loaded again after the delete
        Portal.await(() -> portal.requests().stream().filter(line -> line.contains(" oalapp_AUAddressList3 ")).count() == 2);
    }

    /** FragCustNewInsuSubmit opens the list with the user's AUID alone: a tapped address becomes the default. */
    @Test
    public void aTappedAddressBecomesTheDefault() throws Exception {
        // Opened directly with only an AUID extra, the list treats a tap on a row as choosing the
        // default.
        portal.items("oalapp_AUAddressList3", ADDRESSES);
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActGeneralReceiptAddressList.class);
        intent.putExtra("AUID", "7");
        Activity list = App.start(intent);
        // The row's left part is the tap target for the default question.
        App.click(row(list, 1).findViewById(R.id.listlay_general_receipt_address_item_left_rlay));
        assertTrue(App.texts(App.topWindow()).contains("您确定设置默认收货地址?"));
        App.click(App.withText(App.topWindow(), "确定"));
        // The default call sends the tapped row's ID 12 with IsDefault=1.
        portal.assertSent("oalapp_AUAddressDefault3", "ID=12", "AUID=7", "IsDefault=1");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen address goes back to the caller in the Address extra.
        assertEquals("宁波市 2号楼", shadowOf(list).getResultIntent().getStringExtra("Address"));
        assertTrue(list.isFinishing());
    }
}
