/*
 * Robolectric tests for the salesman's claim cases, reached from the 更多 grid: the case list, the
 * case detail with its accept and refuse popup, the order form and the money-gift form. openCase
 * stores the list and detail answers, logs a salesman in, walks to the list and opens the first
 * case, checking on the way that a refused case does not open. Each test then goes on with that
 * same activity, whose views change from list to detail to order or gift. The tests compare the
 * exact request strings the portal recorded, including the state changes sent with
 * oalapp_DsCaseModify3.
 */
package com.belmevik.salesman.accVehicle;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J25: the salesman's claim service (理赔服务 in 更多): cases sent to the shop, accepted, ordered or given money. */
@RunWith(RobolectricTestRunner.class)
public class AccVehicleJobTest {
    /**
     * A new Portal for each test; answers are stored on it before the screen that calls them
     * opens.
     */
    @Rule public Portal portal = new Portal();

    /**
     * The detail row of case 901 in Field=value|... form. Tests that start from an accepted case
     * replace its state with 4, the state that accepting sends.
     */
    private static final String CASE = "cl_ID=901|cl_State=2|cl_AutoNO=浙C11111|cl_AutoBrand=大众|cl_Contact=赵六"
            + "|cl_ContactTel=13912345678|cl_HappenAddr=文一路|cl_AcciInfo=追尾|cl_WaiterName=钱查勘|cl_WaiterTel=13987654321"
            + "|cl_InsuOrgName=人保|HappenTime=2024-05-01 10:00:00|cl_AuId=19|cl_AuName=赵六|cl_BuName=甲店";

    /** From the salesman's 更多 grid to the case list, then the case of the list's first row. */
    private Activity openCase() throws Exception {
        // Two list rows: state 2 shows as 已推送 and state 5 as 已拒绝, the state that refusing sends.
        portal.items("oalapp_DsCaseListByBuID3",
                "cl_ID=901|cl_State=2|cl_AutoNO=浙C11111|cl_AcciInfo=追尾|HappenTime=2024-05-01 10:00:00|cl_HappenAddr=文一路",
                "cl_ID=902|cl_State=5|cl_AutoNO=浙C22222|cl_AcciInfo=刮擦|HappenTime=2024-06-01 10:00:00|cl_HappenAddr=文二路");
        portal.item("oalapp_DsCaseDetailsByID3", CASE);
        // The login's UnitID=3 comes back as BUID=3 in the list and order requests, and UserID=8
        // with RealName as the salesman in every state change.
        Activity main = App.mainScreen(portal, "UserID=8|RealName=李四|Roles=ywy|UnitID=3");
        // The pause keeps this tap apart from the earlier one, because the app ignores taps closer
        // than 500 ms.
        App.clickItemAfterPause(main, "更多");
        Activity more = App.next(main);
        GridView grid = (GridView) more.findViewById(R.id.act_more_grid_body);
        // The claim-service cell is found through the "text" value of its adapter item and clicked
        // by position, so it is scrolled into view first.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("理赔服务".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) App.clickItem(grid, i);
        }
        Activity cases = App.next(more);
        // The list asks for type 1, first page of 20, for the salesman's unit.
        assertEquals("DsCaseInfo/API oalapp_DsCaseListByBuID3 BUID=3 Type=1 PageIndex=1 PageItems=20",
                portal.request("oalapp_DsCaseListByBuID3"));
        assertTrue(App.texts(cases).containsAll(java.util.Arrays.asList("理赔服务", "浙C11111", "已推送", "浙C22222", "已拒绝")));
        // a refused case does not open
        App.clickItem(cases, "浙C22222");
        // A refused case only shows a toast; no detail request is made.
        assertEquals("该事故车已被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_DsCaseDetailsByID3"));
        App.clickItem(cases, "浙C11111");
        // Opening the pushed row asks for the detail of id 901.
        assertEquals("DsCaseInfo/API oalapp_DsCaseDetailsByID3 ID=901", portal.request("oalapp_DsCaseDetailsByID3"));
        // The list activity is returned, because it also shows the detail, order and gift views.
        return cases;
    }

    /**
     * Joins the latest dialog's texts into one string, so a contains check matches the prompt
     * inside any of them.
     */
    private static String dialogText() {
        return App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Types into the money field of the order row with this title. */
    private static void enter(Activity screen, String title, String money) throws Exception {
        // Finds the adapter position whose map has this "title", scrolls it into view and settles
        // so its row view exists. The row is then the child at position minus the first visible
        // one.
        ListView list = (ListView) screen.findViewById(R.id.sales_acc_vehicle_order_list);
        int position = 0;
        while (!title.equals(((Map<?, ?>) list.getAdapter().getItem(position)).get("title"))) position++;
        list.setSelection(position);
        Portal.settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Rows come in two layouts, so the money field is looked up by the detail row's id first
        // and by the title row's id otherwise.
        EditText field = row.findViewById(R.id.acc_vehicle_detail_et_medium) != null
                ? (EditText) row.findViewById(R.id.acc_vehicle_detail_et_medium) : (EditText) row.findViewById(R.id.acc_vehicle_title_et_medium);
        field.setText(money);
    }

    @Test
    public void aCaseIsAcceptedThenOrdered() throws Exception {
        Activity screen = openCase();
        // a new case hides the numbers until it is accepted
        assertTrue(App.texts(screen).containsAll(java.util.Arrays.asList("理赔详情", "浙C11111", "联系人: 赵六",
                "联系电话: 139****5678", "事故详情: 追尾", "查勘员电话: 139****4321", "保险公司: 人保")));
        // Accepting from the popup sends state 4 with the salesman's name and id; after that the
        // numbers show in full.
        App.click(App.topWindow().findViewById(R.id.pop_acc_detail_ok));
        assertEquals("DsCaseInfo/API oalapp_DsCaseModify3 UserName=李四 UserID=8 State=4 ID=901", portal.request("oalapp_DsCaseModify3"));
        assertTrue(App.texts(screen).containsAll(java.util.Arrays.asList("理赔详情", "联系电话: 13912345678", "查勘员电话: 13987654321")));

        // The order form's rows come from GetSendCashCodeInfo3 with Type=1; the gift form asks the
        // same call with Type=2.
        portal.item("oalapp_GetSendCashCodeInfo3", "Money=50");
        App.click(screen.findViewById(R.id.acc_vehicle_detail_order));
        assertEquals("DsCaseInfo/API oalapp_GetSendCashCodeInfo3 Type=1 ID=901", portal.request("oalapp_GetSendCashCodeInfo3"));
        assertTrue(App.texts(screen).containsAll(java.util.Arrays.asList("理赔订单", "客户", "赵六", "车牌", "浙C11111")));
        // Generating with no amount typed prompts and records no order request.
        App.click(screen.findViewById(R.id.sales_acc_vehicle_gen_order));
        assertTrue(dialogText().contains("请填写订单金额"));
        assertNull(portal.request("oalapp_AddOrderByDsCase"));

        // Only the order and parts amounts are typed; the other amounts go out as 0.
        enter(screen, "订单金额", "1500");
        enter(screen, "配件金额", "800");
        App.click(screen.findViewById(R.id.sales_acc_vehicle_gen_order));
        String order = portal.request("oalapp_AddOrderByDsCase");
        for (String field : new String[]{"BUID=3", "AUID=19", "PUID=8", "AUName=赵六", "PUName=李四", "BUName=甲店",
                "AUTel=13912345678", "Money=1500", "AutoNo=浙C11111", "DSID=901", "PartMoney=800", "BJMoney=0", "YQMoney=0", "GSMoney=0"}) {
            // Each field is matched with spaces around it, so " Money=1500 " can't be found inside
            // "PartMoney=1500".
            assertTrue(order, (" " + order + " ").contains(" " + field + " "));
        }
        assertEquals("生成订单成功", ShadowToast.getTextOfLatestToast());
        // The order also sets the case state to 7; that request is found in the whole request log.
        assertTrue(portal.requests().contains("DsCaseInfo/API oalapp_DsCaseModify3 UserName=李四 UserID=8 State=7 ID=901"));
        assertTrue(App.texts(screen).contains("理赔服务"));
    }

    @Test
    public void anOrderWhoseRowsFailedToLoadIsNotSent() throws Exception {
        // The case starts accepted (state 4), so no popup is handled.
        portal.item("oalapp_DsCaseDetailsByID3", CASE.replace("cl_State=2", "cl_State=4"));
        Activity screen = openCase();
        // The row data call fails with code 1. Its message shows in a dialog, no rows load, and so
        // the order check still prompts for an amount and sends nothing.
        portal.error("oalapp_GetSendCashCodeInfo3", 1, "查询失败");
        App.click(screen.findViewById(R.id.acc_vehicle_detail_order));
        assertTrue(dialogText().contains("查询失败"));
        App.click(screen.findViewById(R.id.sales_acc_vehicle_gen_order));
        assertTrue(dialogText().contains("请填写订单金额"));
        assertNull(portal.request("oalapp_AddOrderByDsCase"));
    }

    @Test
    public void moneyIsGivenOnlyWhenAboveNothing() throws Exception {
        portal.item("oalapp_DsCaseDetailsByID3", CASE.replace("cl_State=2", "cl_State=4"));
        Activity screen = openCase();
        // Two earlier gifts, the second with a blank amount, so the record list keeps one row.
        portal.items("oalapp_GetSendCashCodeInfo3", "Money=30|Time=2024-05-02", "Money= |Time=2024-05-03");
        App.click(screen.findViewById(R.id.acc_vehicle_detail_send));
        // The gift form asks for its records with Type=2.
        assertEquals("DsCaseInfo/API oalapp_GetSendCashCodeInfo3 Type=2 ID=901", portal.request("oalapp_GetSendCashCodeInfo3"));
        // earlier gifts, blank ones left out
        assertEquals(1, ((ListView) screen.findViewById(R.id.acc_vehicle_send_record_lv)).getAdapter().getCount());
        // An empty amount and an amount of 0 each get their own prompt, and no share request is
        // made.
        App.click(screen.findViewById(R.id.acc_vehicle_send_btn));
        assertTrue(dialogText().contains("赠送金额不能为空"));
        ((EditText) screen.findViewById(R.id.acc_vehicle_send_money)).setText("0");
        App.click(screen.findViewById(R.id.acc_vehicle_send_btn));
        assertTrue(dialogText().contains("赠送金额需大于0"));
        assertNull(portal.request("oalapp_BuildShareInfo"));

        // The share string that the portal answers is later sent as the gift's UserCode.
        portal.item("oalapp_BuildShareInfo", "ShareString=ABC123");
        ((EditText) screen.findViewById(R.id.acc_vehicle_send_money)).setText("50");
        App.click(screen.findViewById(R.id.acc_vehicle_send_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("确定赠送吗?"));
        // Confirming first builds a share string for the salesman (AUID=8, his UserID). It then
        // sends the gift with that string, the money, the case's customer AUID=19 and the case id.
        App.click(confirm.findViewById(R.id.dialog_text_select_btn_right));
        assertEquals("CarUser/API oalapp_BuildShareInfo AUID=8", portal.request("oalapp_BuildShareInfo"));
        String sent = portal.request("oalapp_DsSendCashCode3");
        assertTrue(sent, sent.contains("Money=50") && sent.contains("UserCode=ABC123") && sent.contains("AUID=19") && sent.contains("DSID=901"));
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        // A gift sets the case state to 6.
        assertTrue(portal.requests().contains("DsCaseInfo/API oalapp_DsCaseModify3 UserName=李四 UserID=8 State=6 ID=901"));
    }

    @Test
    public void aRefusedCaseGoesBackToTheList() throws Exception {
        Activity screen = openCase();
        // Refusing from the popup sends state 5 and the list shows again.
        App.click(App.topWindow().findViewById(R.id.pop_acc_detail_cancel));
        assertEquals("DsCaseInfo/API oalapp_DsCaseModify3 UserName=李四 UserID=8 State=5 ID=901", portal.request("oalapp_DsCaseModify3"));
        assertTrue(App.texts(screen).containsAll(java.util.Arrays.asList("理赔服务", "浙C11111")));
    }
}
