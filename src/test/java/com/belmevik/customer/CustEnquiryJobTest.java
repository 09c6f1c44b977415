/*
 * Walks the customer's insurance enquiry through ActCustInsuCheck2 and the screens it opens. These
 * are the plate picker, the company popup built from the list fetched at login, and the coverage
 * screen, each handing its choice back through App.returnResult. Submitting creates the enquiry,
 * sends one ModifySYXItem per coverage item and opens the photo upload. That upload ends with a
 * state change and the enquiry list. Other tests check the order in which missing rows are
 * reported, plate parsing, the refetch of a company list that failed, and that a coverage choice
 * survives a cancelled reopen. Form rows are read straight from the list adapter through row.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.general.ActGeneralSetLpn;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.general.EnquiryPhotosJobTest;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 Customer enquiry: ActCustInsuCheck2 with the plate, company and coverage choices, then the document photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CustEnquiryJobTest {
    @Rule public Portal portal = new Portal();

    /**
     * Each company's Code is what the enquiry sends as BXComCode when its Name is picked, so 平安保险
     * goes out as PA.
     */
    static final String[] COMPANIES = {"Name=人保财险|Code=RB", "Name=平安保险|Code=PA", "Name=太平洋保险|Code=TPY"};

    @Test
    public void newEnquiryFromTheHomeGridEndsWithItsDocumentPhotos() throws Exception {
        portal.items("oalapp_BxComList3", COMPANIES);
        // The reply holds two cars; the picker also lists its own new-car entry, which is not in
        // the reply.
        portal.items("oalapp_ListAutoByAU3", "AutoID=11|LPN=浙A12345|Brand=奥迪", "AutoID=12|LPN=浙B54321|Brand=宝马");
        // Every later coverage, photo and state request carries the BxID returned here.
        portal.item("oalapp_CreateBxByAU3", "BxID=501");
        Activity check = enquiry();

        // the plate: the user's cars and the new-car entry
        App.clickItem(check, "车牌号");
        Activity lpn = App.next(check);
        portal.assertSent("oalapp_ListAutoByAU3", "AUID=7");
        Portal.await(() -> App.texts(lpn).containsAll(Arrays.asList("浙A12345", "浙B54321", "新车未上牌")));
        // A car row is clicked through the parent of its plate text. Saving then finishes the
        // picker with its result, which returnResult hands back to the form.
        App.click((View) App.withText(lpn.getWindow().getDecorView(), "浙B54321").getParent());
        App.clickText(lpn, "保存");
        App.returnResult(check, lpn.getIntent(), lpn);

        // the company: a popup over the list that the login fetched
        App.clickItem(check, "保险公司");
        View popup = App.topWindow();
        assertTrue(App.texts(popup).containsAll(Arrays.asList("人保财险", "平安保险", "太平洋保险")));
        // The picked name fills the company row, and its Code is what the submit sends.
        App.clickItem(popup, "平安保险");

        // the coverage: checking an item with amounts asks for one; checked items show their no-deductible row
        App.clickItem(check, "商业险");
        Activity syx = App.next(check);
        App.clickText(syx, "第三者责任险");
        // The amount list for an item with amounts is the latest dialog, not an activity.
        App.clickItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "100万");
        App.clickText(syx, "车辆损失险");
        assertTrue(App.texts(syx).containsAll(Arrays.asList("车辆损失险不计免赔", "第三者责任险不计免赔", "100万")));
        App.clickText(syx, "确定");
        App.returnResult(check, syx.getIntent(), syx);
        assertTrue(App.texts(check).containsAll(Arrays.asList("浙B54321", "平安保险")));
        // Row 2 is the coverage row; it reads 已选择 rather than listing the chosen items.
        assertEquals("已选择", row(check, 2).get("ACT_HINT"));

        ((EditText) check.findViewById(R.id.cus_insu_check_remark)).setText("尽快报价");
        App.clickText(check, "提交");
        Activity photos = App.awaitNext(check);
        assertTrue(photos instanceof ActImgUploadActivity2);
        // With all three rows set, submit creates the enquiry with IsInquiry=1, the saved plate,
        // the chosen company's code and the remark typed above.
        portal.assertSent("oalapp_CreateBxByAU3", "AUID=7", "IsInquiry=1", "LPN=浙B54321", "BXComCode=PA", "Remark=尽快报价");
        // One ModifySYXItem goes out per coverage item. A checked item has Valid=1, one with an
        // amount carries it in Content, and an unchecked one still goes out with Valid=0. Since
        // these requests share a method, assertSentWith tells them apart by TypeID.
        assertSentWith("oalapp_ModifySYXItem", "TypeID=3", "BxID=501", "Content=100万", "Valid=1");
        assertSentWith("oalapp_ModifySYXItem", "TypeID=2", "BxID=501", "Valid=1");
        assertSentWith("oalapp_ModifySYXItem", "TypeID=7", "BxID=501", "Valid=0");

        // licence and ID photos for the new policy, uploaded to the portal
        portal.assertSent("oalapp_AutoImageListByLPN3", "AUID=7", "LPN=浙B54321");
        portal.assertSent("oalapp_ListBxImage3", "BxID=501");
        assertTrue(App.texts(photos).containsAll(Arrays.asList("请上传行驶证正面", "请上传行驶证反面", "请上传身份证正面", "请上传身份证反面")));
        // Slots 0 and 2 are filled, and each upload's ImageType is its slot number. The first
        // picture is sent as 1.jpg and the second as 2.jpg under the test server's URL.
        EnquiryPhotosJobTest.pickPicture(photos, 0);
        EnquiryPhotosJobTest.pickPicture(photos, 2);
        App.clickText(photos, "上传");
        Portal.await(() -> "保单已提交".equals(App.dialogText()));
        assertSentWith("oalapp_CreateBxImage3", "ImageType=0", "BxID=501", "TypeName=请上传行驶证正面",
                "Image=" + portal.server.url() + "uploads/1.jpg");
        assertSentWith("oalapp_CreateBxImage3", "ImageType=2", "BxID=501", "Image=" + portal.server.url() + "uploads/2.jpg");
        // Confirming the dialog sends the state change for the new BxID and opens the enquiry
        // list.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_check_btn));
        portal.assertSent("oalapp_ChangeBxState3", "BxID=501", "State=6", "UserID=7");
        assertTrue(App.next(photos) instanceof ActCustInsuList);
    }

    @Test
    public void submitNamesTheFirstMissingRowAndSendsNothing() throws Exception {
        portal.items("oalapp_BxComList3", COMPANIES);
        portal.items("oalapp_ListAutoByAU3", "AutoID=11|LPN=浙A12345|Brand=奥迪");
        Activity check = enquiry();
        // With nothing chosen, submit names the plate first. Each later submit names the next
        // empty row, in the order plate, company, coverage.
        App.clickText(check, "提交");
        assertEquals("请先选择车牌号", App.dialogText());

        App.clickItem(check, "车牌号");
        Activity lpn = App.next(check);
        Portal.await(() -> App.withText(lpn.getWindow().getDecorView(), "浙A12345") != null);
        App.click((View) App.withText(lpn.getWindow().getDecorView(), "浙A12345").getParent());
        App.clickText(lpn, "保存");
        App.returnResult(check, lpn.getIntent(), lpn);
        App.clickText(check, "提交");
        assertEquals("请先选择保险公司", App.dialogText());

        App.clickItem(check, "保险公司");
        App.clickItem(App.topWindow(), "人保财险");
        App.clickText(check, "提交");
        assertEquals("请先选择商业险", App.dialogText());
        // No refused submit sends anything, so no enquiry is created.
        assertNull(portal.request("oalapp_CreateBxByAU3"));
    }

    @Test
    public void plateScreenChecksTypedPlatesAndKnowsNewCars() throws Exception {
        portal.items("oalapp_BxComList3", COMPANIES);
        Activity check = enquiry();
        App.clickItem(check, "车牌号");
        Activity lpn = App.next(check);
        assertTrue(lpn instanceof ActGeneralSetLpn);
        EditText box = lpn.findViewById(R.id.act_general_set_lpn_edit_input);

        // A plate too short to pass is refused with a toast and the picker stays open. Its box is
        // left holding the first two characters.
        box.setText("浙A12");
        App.clickText(lpn, "保存");
        assertEquals("你输入的车牌号有误", ShadowToast.getTextOfLatestToast());
        assertEquals("浙A", box.getText().toString());
        assertTrue(!lpn.isFinishing());

        // A typed plate has its space dropped and its letters upper-cased, so "浙c 88888" comes
        // back as 浙C88888.
        box.setText("浙c 88888");
        App.clickText(lpn, "保存");
        App.returnResult(check, lpn.getIntent(), lpn);
        assertEquals("浙C88888", row(check, 0).get("value"));

        // a new car without a plate passes the plate check with an empty plate
        App.clickItem(check, "车牌号");
        Activity again = App.next(check);
        Portal.await(() -> App.withText(again.getWindow().getDecorView(), "新车未上牌") != null);
        // The new-car entry saves an empty plate with 新车未上牌 as the row's hint. Submit treats that
        // row as filled and complains next about the company.
        App.click((View) App.withText(again.getWindow().getDecorView(), "新车未上牌").getParent());
        lpn = again;
        App.clickText(lpn, "保存");
        App.returnResult(check, lpn.getIntent(), lpn);
        assertEquals("", row(check, 0).get("value"));
        assertEquals("新车未上牌", row(check, 0).get("ACT_HINT"));
        App.clickText(check, "提交");
        assertEquals("请先选择保险公司", App.dialogText());
    }

    @Test
    public void companyListThatFailedToLoadIsFetchedAgainOnTap() throws Exception {
        portal.error("oalapp_BxComList3", 2, "服务忙");
        Activity check = enquiry();
        // both the login's fetch and the screen's own have failed
        Portal.await(() -> count("oalapp_BxComList3") == 2);
        Portal.settle();
        // From here the company request succeeds, so the fetch the next tap starts returns the
        // three companies.
        portal.items("oalapp_BxComList3", COMPANIES);
        App.clickItem(check, "保险公司");
        // online, the tap starts a new fetch and says nothing of a failure
        assertNull(ShadowToast.getTextOfLatestToast());
        // The third request is the one the tap started. Settling lets its reply reach the form
        // before the second tap, which then shows the popup.
        Portal.await(() -> count("oalapp_BxComList3") == 3);
        Portal.settle();

        App.clickItem(check, "保险公司");
        assertTrue(App.texts(App.topWindow()).containsAll(Arrays.asList("人保财险", "平安保险", "太平洋保险")));
    }

    @Test
    public void coverageChoiceIsKeptWhenReopenedAndLeavingAsksFirst() throws Exception {
        portal.items("oalapp_BxComList3", COMPANIES);
        Activity check = enquiry();
        App.clickItem(check, "商业险");
        Activity syx = App.next(check);
        // The choice confirmed here comes back checked when the coverage screen is opened again.
        App.clickText(syx, "车辆损失险");
        App.clickText(syx, "确定");
        App.returnResult(check, syx.getIntent(), syx);

        App.clickItem(check, "商业险");
        syx = App.next(check);
        assertTrue(App.texts(syx).contains("车辆损失险不计免赔"));
        // back leaves the choice as it was
        syx.onBackPressed();
        // Back ends the coverage screen with RESULT_CANCELED. The row still reads 已选择 afterwards,
        // so a cancelled visit keeps the earlier choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(syx).getResultCode());
        App.returnResult(check, syx.getIntent(), syx);
        assertEquals("已选择", row(check, 2).get("ACT_HINT"));

        // Back on the form asks before leaving; the activity does not finish until 确定 in that
        // dialog is clicked.
        check.onBackPressed();
        assertEquals("您还没有保存信息，确定退出？", App.dialogText());
        assertTrue(!check.isFinishing());
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(check.isFinishing());
    }

    /** From the start: the customer home's grid cell 保险询价. */
    private Activity enquiry() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.clickItem(main, "保险询价");
        Activity check = App.next(main);
        assertTrue(check instanceof ActCustInsuCheck2);
        assertTrue(App.texts(check).containsAll(Arrays.asList("新增询价", "车牌号", "保险公司", "商业险", "提交")));
        return check;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> row(Activity check, int position) {
        // The form's rows are maps held by its list adapter. Position 0 is the plate row, with its
        // "value", and position 2 the coverage row; each carries the shown hint under "ACT_HINT".
        return (Map<String, Object>) ((ListView) check.findViewById(R.id.act_cust_insu_check_listview)).getAdapter().getItem(position);
    }

    private int count(String method) throws Exception {
        int n = 0;
        // Request lines split on single spaces with the method as the second token, as in
        // "UserService/API oalapp_ApplyService AUID=7 ..."; n counts the lines whose method
        // matches exactly.
        for (String line : portal.requests()) if (line.split(" ")[1].equals(method)) n++;
        return n;
    }

    /** Some METHOD request carried the key param and all the others. */
    private void assertSentWith(String method, String key, String... params) throws Exception {
        // Only the first request of METHOD that holds the key is checked. A param missing there
        // fails at once, even if a later matching request has it, so the key must pick out one
        // request.
        for (String line : portal.requests()) {
            List<String> sent = Arrays.asList(line.split(" "));
            if (sent.get(1).equals(method) && sent.contains(key)) {
                for (String param : params) {
                    if (!sent.contains(param)) throw new AssertionError(param + " not in " + line);
                }
                return;
            }
        }
        throw new AssertionError(method + " with " + key + " not sent: " + portal.requests());
    }
}
