/*
 * Robolectric tests that drive the salesman's customer screens against a stubbed server held by
 * the Portal rule. Each test first queues replies with portal.item, items or error. It then walks
 * from the main screen through 更多 to 我的客户 and taps rows, buttons and menu items. Finally it checks
 * both the texts on screen and the requests the portal recorded. Navigation helpers (customers,
 * details, row) and request checks (assertSent, count) are shared by the tests. A reply must be
 * queued before the tap that triggers its request, which is why several tests re-stub
 * FindCustomer3 just before a reload.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.qrcode.QrCodeJobTest;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.ActMyFollowSalesIntro;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belmevik.salesman.SalesBonusJobTest.assertSent;
import static com.belmevik.salesman.SalesBonusJobTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J27: the salesman's customers (ActSalesmanMyCustomers), their details, remarks and cars, his salesmen and partner cars. */
/* a tall screen, so that every row of the short lists here is laid out */
@Config(qualifiers = "h2400dp")
@RunWith(RobolectricTestRunner.class)
public class SalesCustomersJobTest {
    /**
     * JUnit creates a new test-class instance for each test, so every test gets its own portal,
     * with its own stubbed replies and request log.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Rows are "|"-separated key=value pairs. This one has a start date of 2024-03-01, which the
     * list is expected to show as "2025/03/01保险到期", and C=2, which it shows as "2张优惠券".
     * IsActived=1 keeps 未激活 off its details.
     */
    static final String WANG = "UserID=31|RealName=王五|Tel=13800000001|IsActived=1|BXStartTime=2024-03-01 00:00:00|C=2|BURemark=老客户";
    /**
     * The empty BXStartTime is expected to show as "无保险到期". The empty Tel and IsActived=0 feed the
     * unactivated-customer phone test.
     */
    static final String ZHAO = "UserID=32|RealName=赵六|Tel=|IsActived=0|BXStartTime=";
    /**
     * This row has no RealName, so the list shows User ("qian") in its place. Tel=12345 is the
     * malformed number that the invite test relies on, and the slash date is expected as
     * "2024/05/31保险到期".
     */
    static final String QIAN = "UserID=33|User=qian|Tel=12345|IsActived=0|BXStartTime=2023/06/01";

    /** 首页 更多 → 我的客户. */
    private Activity customers() throws Exception {
        // Requests made after this login are expected to carry ID=9 or PUID=9 and BUID=5.
        Activity main = App.mainScreen(portal, SalesBonusJobTest.SALESMAN);
        App.clickItem(main, "更多");
        Activity more = App.next(main);
        // Picks the grid cell whose "text" view reads 我的客户.
        clickRow((AdapterView<?>) more.findViewById(R.id.act_more_grid_body), "text", "我的客户");
        Activity customers = App.next(more);
        assertTrue(customers instanceof ActSalesmanMyCustomers);
        return customers;
    }

    /** The row of a list that shows this text. */
    static View row(View root, String text) {
        View view = App.withText(root, text);
        // On failure, the message lists every text in the tree, so a misspelt label is easy to
        // spot.
        if (view == null) throw new AssertionError("no row shows " + text + " in " + App.texts(root));
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    /**
     * Uses the decor view so that the search covers the whole window, not only the content frame.
     */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The customer's row (its main part) → 客户详情. */
    private Activity details(Activity customers, String name) throws Exception {
        // Taps the item's main area rather than the row itself, because the row also carries
        // separate cancel and invite buttons.
        App.click(row(customers, name).findViewById(R.id.listlay_my_customer_item_rlay_item));
        Activity details = App.next(customers);
        assertTrue(details instanceof ActSalesMyCustomerDetails);
        return details;
    }

    /**
     * Queues the four replies the details screen asks for when it opens: profile, two policies,
     * two orders and two coupons. The coupon count is expected as "2张".
     */
    private void detailsData() throws Exception {
        portal.item("oalapp_CustomerInfoById3", "RealName=王五|Tel=13800000001");
        portal.items("oalapp_CustomerBXInfoById3", "BXCompany=人保|ValidStartTime=2024-03-01 00:00:00|LPN=浙A12345|SSPrice=3000",
                "BXCompany=平安|ValidStartTime=2023-05-01 00:00:00|LPN=浙A54321|SSPrice=2000");
        portal.items("oalapp_CustomerOrderInfoById3", "Name=洗车|Money=30|CreateTime=2024-04-01", "Name=保养|Money=300|CreateTime=2024-05-01");
        portal.items("oalapp_ListCouponByUser3", "Title=洗车券|OverTime=2024-12-31 00:00:00", "Title=保养券|OverTime=2025-01-31 00:00:00");
    }

    /**
     * Checks that the topmost window shows the message, then dismisses it with the dialog's
     * confirm button. On failure, the assertion message lists the window's texts.
     */
    private static void okDialog(String text) throws Exception {
        assertTrue(App.texts(App.topWindow()).toString(), App.texts(App.topWindow()).contains(text));
        App.click(App.topWindow().findViewById(R.id.dialog_text_check_btn));
    }

    @Test
    public void customersAreListedAndOneIsShownAndGivenARemark() throws Exception {
        // Three customers cover an active one with a remark, one with no insurance date, and one
        // with no real name.
        portal.items("oalapp_FindCustomer3", WANG, ZHAO, QIAN);
        detailsData();
        Activity customers = customers();
        // The first load asks for page 1 of 20 rows with an empty search string.
        assertSent(portal.request("oalapp_FindCustomer3"), "ID=9", "String=", "PageIndex=1", "PageItems=20");
        List<String> texts = App.texts(customers);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的客户", "王五", "2025/03/01保险到期", "2张优惠券",
                "赵六", "无保险到期", "qian", "2024/05/31保险到期")));

        Activity details = details(customers, "王五");
        assertSent(portal.request("oalapp_CustomerInfoById3"), "AUID=31");
        // Policy and order lookups also send the salesman's BUID, while the profile lookup sends
        // only the customer's AUID.
        assertSent(portal.request("oalapp_CustomerBXInfoById3"), "AUID=31", "BUID=5");
        assertSent(portal.request("oalapp_CustomerOrderInfoById3"), "AUID=31", "BUID=5");
        assertSent(portal.request("oalapp_ListCouponByUser3"), "AUID=31", "PUID=", "State=0", "Remark=");
        texts = App.texts(details);
        // The remark from the list row is shown in brackets after the name. A policy start of
        // 2024-03-01 is expected as "2025-03-01到期", and 2023-05-01 as "2024-05-01到期".
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("客户详情", "王五(老客户)", "13800000001",
                "保险", "人保", "浙A12345", "2025-03-01到期", "￥3000", "平安", "2024-05-01到期", "车辆",
                "订单", "洗车", "￥30", "2024-04-01", "保养", "￥300", "积分", "未使用优惠券", "2张",
                "洗车券", "x1", "2024/12/31 失效", "保养券", "2025/01/31 失效")));
        assertFalse(texts.contains("未激活"));

        // The title's right button opens a menu in a separate top window, so the item is looked up
        // there.
        App.click(details.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "设置备注");
        Activity remark = App.next(details);
        assertTrue(remark instanceof ActSalesMyCustRemark);
        EditText edit = remark.findViewById(R.id.act_sales_my_cust_remark_edit);
        assertEquals("老客户", edit.getText().toString());
        edit.setText("好客户");
        App.clickText(remark, "完成");
        assertSent(portal.request("oalapp_RemarkMyCustomer"), "UserID=31", "BUID=5", "BuRemark=好客户");
        assertTrue(remark.isFinishing());
        // Hands the finished remark screen's intent back to the details screen as its result. The
        // new remark then replaces the old one in the title.
        App.returnResult(details, remark.getIntent(), remark);
        assertTrue(App.texts(details).contains("王五(好客户)"));
    }

    /** 设置备注 and 完成 with the remark unchanged: the remark screen hands none back, and the details keep theirs. */
    @Test
    public void anUnchangedRemarkIsKept() throws Exception {
        portal.items("oalapp_FindCustomer3", WANG);
        detailsData();
        Activity details = details(customers(), "王五");
        // Two rounds prove that after a result with no remark, the details screen still holds the
        // old one and pre-fills it again.
        for (int i = 0; i < 2; i++) {
            App.click(details.findViewById(R.id.frag_title_ribtn));
            App.clickItem(App.topWindow(), "设置备注");
            Activity remark = App.next(details);
            assertEquals("老客户", ((EditText) remark.findViewById(R.id.act_sales_my_cust_remark_edit)).getText().toString());
            App.clickText(remark, "完成");
            App.returnResult(details, remark.getIntent(), remark);
            assertTrue(App.texts(details).contains("王五(老客户)"));
        }
    }

    /** The title's add button scans customers' codes only: the customer's 我的二维码, picked from the gallery, is added. */
    @Test
    public void aCustomerIsAddedByScanningTheirCode() throws Exception {
        // The reply to the lookup made for the scanned user, AUID=35.
        portal.item("oalapp_CustomerInfoById3", "RealName=吴九|Tel=13800000009|Info=");
        Activity customers = customers();
        App.click(customers.findViewById(R.id.frag_title_ribtn));
        Activity capture = App.next(customers);
        assertTrue(capture instanceof CaptureActivity);
        // A code that is not the app's share link raises a toast and leaves the scanner open for
        // another try.
        QrCodeJobTest.pick(capture, QrCodeJobTest.card("http://www.qrc.example/b/6"));
        assertEquals("请扫描车盟会员专属二维码！", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        // A register link under the share URL carries UserID=35, which becomes the AUID of the
        // lookup.
        QrCodeJobTest.pick(capture, QrCodeJobTest.card(GlobalData.getShareUrl() + "portal/register/k9?Type=a&UserID=35"));
        Activity intro = App.next(capture);
        assertTrue(intro instanceof ActMyFollowSalesIntro);
        assertSent(portal.request("oalapp_CustomerInfoById3"), "AUID=35");
        assertEquals(Arrays.asList("车主详情", "吴九", "电话：13800000009", "添加为客户"), App.texts(intro));
        App.clickText(intro, "添加为客户");
        assertSent(portal.request("oalapp_AddAuBu"), "AUID=35", "BUID=5");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // After a successful add, the customers list is opened again.
        assertTrue(App.next(intro) instanceof ActSalesmanMyCustomers);
    }

    @Test
    public void aRemarkTheServerRefusesKeepsTheScreen() throws Exception {
        // Error code 3 with a message is expected to surface as a dialog, not a toast.
        portal.error("oalapp_RemarkMyCustomer", 3, "备注过长");
        // Starts the remark screen on its own, with the same extras the details screen's menu
        // passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSalesMyCustRemark.class)
                .putExtra("UserID", "31").putExtra("BURemark", "老客户");   // as ActSalesMyCustomerDetails' 设置备注 builds it
        // Opens the salesman's main screen first, as the navigating tests do, before the remark
        // screen is started directly.
        App.mainScreen(portal, SalesBonusJobTest.SALESMAN);
        Activity remark = App.start(intent);
        App.clickText(remark, "完成");
        okDialog("备注过长");
        assertFalse(remark.isFinishing());
    }

    @Test
    public void aSearchSendsItsTextAndAnEmptyOneSendsNothing() throws Exception {
        portal.items("oalapp_FindCustomer3", WANG, ZHAO);
        Activity customers = customers();
        App.click(customers.findViewById(R.id.act_my_cust_ibtn_search));
        // With the search box empty, the button sends nothing, so only the initial load is
        // counted.
        assertEquals(1, count("oalapp_FindCustomer3"));

        // Re-stubbed before the tap, so the search result holds only the matching customer.
        portal.items("oalapp_FindCustomer3", WANG);
        ((EditText) customers.findViewById(R.id.act_my_cust_edit_search)).setText("王");
        App.click(customers.findViewById(R.id.act_my_cust_ibtn_search));
        assertEquals(2, count("oalapp_FindCustomer3"));
        // The newest recorded request is the search. It asks for page 1 again, with the typed
        // text.
        assertSent(portal.requests().get(portal.requests().size() - 1), "ID=9", "String=王", "PageIndex=1");
        assertTrue(App.texts(customers).contains("王五"));
        assertFalse(App.texts(customers).contains("赵六"));
    }

    private int count(String method) throws Exception {
        int n = 0;
        // Each recorded line is split on spaces, and its second token is the method name. A line
        // with no space would throw here.
        for (String line : portal.requests()) if (line.split(" ")[1].equals(method)) n++;
        return n;
    }

    @Test
    public void aCustomerIsUnfollowedAndTheListReloaded() throws Exception {
        portal.items("oalapp_FindCustomer3", WANG, ZHAO);
        Activity customers = customers();
        // The row's cancel button asks for confirmation in a top window before anything is sent.
        App.click(row(customers, "王五").findViewById(R.id.listlay_my_customer_item_tv_cancel));
        assertTrue(App.texts(App.topWindow()).contains("确定取消关注？"));
        // Queued before 确定 so that the reload after the unfollow returns only the remaining
        // customer.
        portal.items("oalapp_FindCustomer3", ZHAO);
        App.click(App.withText(App.topWindow(), "确定"));
        assertSent(portal.request("oalapp_DelAuBu"), "AUID=31", "BUID=5");
        assertEquals(2, count("oalapp_FindCustomer3"));
        assertFalse(App.texts(customers).contains("王五"));
        assertTrue(App.texts(customers).contains("赵六"));

        // the last customer unfollowed: the reload finds none, and the list shows none
        App.click(row(customers, "赵六").findViewById(R.id.listlay_my_customer_item_tv_cancel));
        // An empty stub makes the reload return no rows.
        portal.items("oalapp_FindCustomer3");
        App.click(App.withText(App.topWindow(), "确定"));
        // Three loads in all: the first, plus one reload after each unfollow.
        assertEquals(3, count("oalapp_FindCustomer3"));
        assertFalse(App.texts(customers).contains("赵六"));
    }

    /** 邀请 on an unactivated customer with a good number. */
    @Test
    public void anInviteIsSentForAGoodPhoneNumber() throws Exception {
        // The second row has an 11-digit number, which counts as valid.
        portal.items("oalapp_FindCustomer3", ZHAO, "UserID=34|RealName=孙七|Tel=13800000004|IsActived=0");
        // The server's reply for the invite comes back as an error whose message is expected as
        // the toast text.
        portal.error("oaluser_InviteUser", 2, "已发送邀请");
        Activity customers = customers();
        App.click(row(customers, "孙七").findViewById(R.id.listlay_my_customer_item_tv_invite));
        // The toast appears only once the request completes, so the test polls for it instead of
        // checking straight away.
        Portal.await(() -> "已发送邀请".equals(ShadowToast.getTextOfLatestToast()));
        // The invite uses the key AuID, spelled with a lower-case u, unlike the AUID of the other
        // requests.
        assertSent(portal.request("oaluser_InviteUser"), "AuID=34", "InvitePhone=13800000004");
    }

    /** 邀请 with a bad number sends nothing and offers the customer's details, where the number is set. */
    @Test
    public void anInviteWithABadPhoneNumberOffersTheDetails() throws Exception {
        portal.items("oalapp_FindCustomer3", QIAN);
        Activity customers = customers();
        App.click(row(customers, "qian").findViewById(R.id.listlay_my_customer_item_tv_invite));
        // Tel=12345 fails the phone check, so a confirm dialog offers to fix it instead of
        // sending.
        assertTrue(App.texts(App.topWindow()).toString(), App.texts(App.topWindow()).contains("该客户手机号有误，是否立即修改？"));
        App.click(App.withText(App.topWindow(), "确定"));
        Activity details = App.next(customers);
        assertTrue(details instanceof ActSalesMyCustomerDetails);
        // The details screen opened from the dialog is given the customer's UserID as a string
        // extra.
        assertEquals("33", details.getIntent().getStringExtra("UserID"));
        // A null request means no invite was recorded at all.
        assertNull(portal.request("oaluser_InviteUser"));
    }

    @Test
    public void anUnactivatedCustomersPhoneIsCheckedAndSaved() throws Exception {
        portal.items("oalapp_FindCustomer3", ZHAO);
        portal.item("oalapp_CustomerInfoById3", "RealName=赵六|Tel=");
        Activity details = details(customers(), "赵六");
        // With IsActived=0, the details title is expected to show 未激活 beside the name.
        assertTrue(App.texts(details).toString(), App.texts(details).containsAll(Arrays.asList("赵六", "未激活")));
        App.click(details.findViewById(R.id.listlay_sales_my_customer_details_title_tv_tel));
        Activity edit = App.next(details);
        assertTrue(edit instanceof ActGeneralEditText);
        assertTrue(App.texts(edit).contains("设置电话号码"));
        EditText field = edit.findViewById(R.id.act_edit_text_edit_body);
        // A 7-digit number is rejected with a dialog, and the edit screen stays open. The 11-digit
        // number that follows is accepted.
        field.setText("1380000");
        App.clickText(edit, "保存");
        okDialog("您输入非法数据");
        assertFalse(edit.isFinishing());

        field.setText("13800000002");
        App.clickText(edit, "保存");
        // The saved number reaches the details screen as the edit screen's result, and only then
        // is the update request sent.
        App.returnResult(details, edit.getIntent(), edit);
        assertSent(portal.request("oalapp_UserInfoUpdate"), "UserID=32", "Tel=13800000002");
        assertTrue(App.texts(details).contains("13800000002"));
    }

    @Test
    public void eachSectionOpensItsListAndTheCarsTheirDetails() throws Exception {
        portal.items("oalapp_FindCustomer3", WANG);
        detailsData();
        // The second car has no BuyTime. Only the first car's details are checked.
        portal.items("oalapp_ListAutoByAU3", "LPN=浙A12345|VIN=LSV001|Brand=大众|ModelInfo=朗逸 1.6|MileAge=12000|BuyTime=2020-05-01",
                "LPN=浙B67890|VIN=LSV002|Brand=丰田|ModelInfo=卡罗拉|MileAge=3000");
        Activity details = details(customers(), "王五");

        App.clickItem(details, "车辆");
        Activity cars = App.next(details);
        assertTrue(cars instanceof ActSalesMyCustAutoList);
        assertSent(portal.request("oalapp_ListAutoByAU3"), "AUID=31");
        List<String> texts = App.texts(cars);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("车辆信息", "浙A12345", "浙B67890")));
        App.clickItem(cars, "浙A12345");
        Activity car = App.next(cars);
        assertTrue(car instanceof ActSalesMyCustAutoDetail);
        texts = App.texts(car);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("本车详情", "大众", "朗逸 1.6", "浙A12345", "LSV001",
                "12000", "2020-05-01")));

        // For the remaining sections, the test checks only the intent each tap starts: its target
        // class and extras.
        App.clickItem(details, "保险");
        Intent insu = App.nextIntent(details);
        assertEquals(ActCustInsuList.class.getName(), insu.getComponent().getClassName());
        assertEquals("31", insu.getStringExtra("UserID"));
        App.clickItem(details, "订单");
        Intent orders = App.nextIntent(details);
        assertEquals(MainActivity.class.getName(), orders.getComponent().getClassName());
        // Orders open the main activity, told through the "from" extra which screen sent it.
        assertEquals("ActSalesMyCustomerDetails", orders.getStringExtra("from"));
        assertEquals("31", orders.getStringExtra("UserID"));
        App.clickItem(details, "积分");
        assertEquals(ActSalesMyCustBonusDetail.class.getName(), App.nextIntent(details).getComponent().getClassName());
    }

    @Test
    public void mySalesmenAreListed() throws Exception {
        // The second salesman has an empty BXCountMonth and no BXMoneyMonth.
        portal.items("oalapp_UserSalesmanListByID3", "RealName=孙七|BXCountMonth=3|BXMoneyMonth=900|BXCountAll=12|BXMoneyAll=3600",
                "RealName=周八|BXCountMonth=|BXCountAll=1|BXMoneyAll=100");
        Activity customers = customers();
        App.click(customers.findViewById(R.id.act_my_cust_rlay_sale));
        Activity salesmen = App.next(customers);
        assertTrue(salesmen instanceof ActSalesMySalesman);
        assertSent(portal.request("oalapp_UserSalesmanListByID3"), "ID=9", "String=", "PageIndex=1", "PageItems=20");
        // An exact, ordered match: the empty month count shows as "0单", and the missing month
        // amount adds no text at all.
        assertEquals(Arrays.asList("我的业务员", "孙七", "3单", "900", "12单", "3600", "周八", "0单", "1单", "100"), App.texts(salesmen));
    }

    /** 伙伴车辆: the cars insured through this salesman whose policy is current, and each car's policies. */
    @Test
    public void partnerCarsShowCurrentPoliciesAndOpenThem() throws Exception {
        // Three cars with states 2, 7 and 4. The header counts all three, but the state-4 car is
        // not listed. State 2 shows 已支付, state 7 shows 已核价, and the end time is shown as a date
        // only.
        portal.items("oalapp_BxAutoListByPuid3", "AUName=王五|LPN=浙A12345|VIN=LSV001|Model=朗逸|BXState=2|BXEndTime=2025-03-01 00:00:00",
                "AUName=赵六|LPN=浙B67890|VIN=LSV002|Model=卡罗拉|BXState=7|BXEndTime=2025-06-01",
                "AUName=钱七|LPN=浙C11111|VIN=LSV003|Model=雅阁|BXState=4|BXEndTime=2025-07-01");
        // Three policies for the tapped car, with states 2, 5 and 10. Only two of them are
        // expected in the list.
        portal.items("oalapp_GetBxList2", "ID=71|BXCompany=人保|LPN=浙A12345|SSPrice=3000|BXState=2|ValidStartTime=2024-03-01",
                "ID=72|BXCompany=平安|LPN=浙A12345|SSPrice=2800|BXState=5|ValidStartTime=2023-03-01",
                "ID=73|BXCompany=太平洋|LPN=浙A12345|SSPrice=2600|BXState=10|ValidStartTime=2022-03-01");
        Activity customers = customers();
        App.click(customers.findViewById(R.id.act_my_cust_rlay_follow));
        Activity cars = App.next(customers);
        assertTrue(cars instanceof ActSalesCustAuto);
        assertSent(portal.request("oalapp_BxAutoListByPuid3"), "PUID=9", "PageIndex=1", "PageItems=20");
        List<String> texts = App.texts(cars);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("伙伴车辆(3)", "客户：王五", "浙A12345", "品牌型号：朗逸",
                "已支付", "保险到期时间：2025-03-01", "客户：赵六", "浙B67890", "已核价")));
        assertFalse(texts.contains("浙C11111"));

        App.clickItem(cars, "浙A12345");
        // Tapping a car asks for its policies by VIN and plate, and the same activity switches to
        // 保单列表.
        assertSent(portal.request("oalapp_GetBxList2"), "VIN=LSV001", "LPN=浙A12345");
        texts = App.texts(cars);
        assertTrue(texts.toString(), texts.contains("保单列表"));
        assertEquals(2, ((AdapterView<?>) cars.findViewById(R.id.frag_cust_auto_list)).getCount());
        // Tapping the 3000 policy's body opens the policy screen. It passes that policy's ID as
        // BxID and its BXState as the int extra "state".
        App.click(row(cars, "￥3000").findViewById(R.id.listlay_preinsu_llay_body));
        Intent policy = App.nextIntent(cars);
        assertEquals(ActSalesNewInsu.class.getName(), policy.getComponent().getClassName());
        assertEquals("71", policy.getStringExtra("BxID"));
        assertEquals(2, policy.getIntExtra("state", 0));

        // The first back returns from the policy list to the car list within the same activity,
        // and the second back finishes it.
        cars.onBackPressed();
        // Lets the switch back to the car list complete before its header is read.
        Portal.settle();
        assertTrue(App.texts(cars).toString(), App.texts(cars).contains("伙伴车辆(3)"));
        cars.onBackPressed();
        assertTrue(cars.isFinishing());
    }

    @Test
    public void partnerCarsAreSearchedByText() throws Exception {
        portal.items("oalapp_BxAutoListByPuid3", "AUName=王五|LPN=浙A12345|VIN=LSV001|Model=朗逸|BXState=2");
        // The search uses its own method name, olaapp_FindBxAutoList, kept here exactly as the
        // request sends it.
        portal.items("olaapp_FindBxAutoList", "AUName=赵六|LPN=浙B67890|VIN=LSV002|Model=卡罗拉|BXState=4");
        Activity customers = customers();
        App.click(customers.findViewById(R.id.act_my_cust_rlay_follow));
        Activity cars = App.next(customers);
        ((EditText) cars.findViewById(R.id.frag_cust_auto_edit_title)).setText("浙B");
        App.click(cars.findViewById(R.id.frag_cust_auto_ibtn_search));
        // The text search sends the salesman's PUID and the typed text, and its result replaces
        // the full list.
        assertSent(portal.request("olaapp_FindBxAutoList"), "PUID=9", "String=浙B");
        List<String> texts = App.texts(cars);
        assertTrue(texts.toString(), texts.contains("浙B67890"));
        assertFalse(texts.contains("浙A12345"));
    }

    /** The document photos a salesman taps in ActSalesMyCustQuickPic: paged by a sideways swipe. */
    @Test
    public void documentPhotosArePagedBySwiping() throws Exception {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Pictures 1, 2 and 3 are 10, 20 and 30 pixels wide. The width is what lets holds()
            // tell which picture is shown.
            Bitmap picture = Bitmap.createBitmap(10 * i, 20, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(portal.folder, "id" + i + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each URL points at the file just written, served by the portal's local server.
            urls.add(portal.server.url() + "id" + i + ".png");
        }
        App.mainScreen(portal, SalesBonusJobTest.SALESMAN);
        // as ActSalesMyCustQuickPic builds it: the section's pictures and the tapped one
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSalesMyCustLookPic.class)
                .putExtra("list", (Serializable) urls).putExtra("id", 1);
        Activity pictures = App.start(intent);
        ImageSwitcher switcher = pictures.findViewById(R.id.act_sales_my_cust_look_pic_img);
        // The pictures load over the network, so the test waits for both the counter and the
        // bitmap.
        Portal.await(() -> App.texts(pictures).contains("2/3") && holds(switcher, 20));

        // A 250-pixel leftward swipe moves forward, from 2/3 to 3/3 and the 30-pixel picture.
        swipe(switcher, -250);
        Portal.await(() -> App.texts(pictures).contains("3/3") && holds(switcher, 30));
        // A further left swipe on the last picture leaves the page at 3/3.
        swipe(switcher, -250);
        Portal.settle();
        assertTrue(App.texts(pictures).contains("3/3"));
        // A 150-pixel rightward swipe does not change the page, while the 250-pixel ones below do.
        swipe(switcher, 150);
        Portal.settle();
        assertTrue(App.texts(pictures).contains("3/3"));
        // Two right swipes step back from 3/3 through 2/3 to 1/3 and the 10-pixel picture.
        swipe(switcher, 250);
        swipe(switcher, 250);
        Portal.await(() -> App.texts(pictures).contains("1/3") && holds(switcher, 10));
    }

    /** Whether the switcher holds the picture of this width (it keeps the last two it was given). */
    private static boolean holds(ImageSwitcher switcher, int width) {
        // Checks every ImageView child for a bitmap of the given width. Any child that has no
        // bitmap drawable is skipped.
        for (int i = 0; i < switcher.getChildCount(); i++) {
            android.graphics.drawable.Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width) return true;
        }
        return false;
    }

    private static void swipe(View view, float dx) {
        // Sends only a down event and an up event 10 ms apart at the same height, with no move
        // events in between. The view sees just the start point at x=500 and the end point at
        // 500+dx, so a negative dx is a leftward swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500 + dx, 100, 0));
    }
}
