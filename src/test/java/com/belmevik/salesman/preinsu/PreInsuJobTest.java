/*
 * Robolectric tests for the salesman's insurance screens. They cover a new enquiry started from
 * home, the policy list with its keyword search and state filter leading to the review screen, and
 * editing a quote's paid price on a policy detail. Each test stores the portal's answers, enters
 * the salesman home through salesmanHome and follows the screens the app starts. Results of the
 * text-edit screen are handed back with App.returnResult. Checks compare recorded requests, in
 * full or field by field through Portal.has, and last() gives the newest request for the search
 * and filter checks.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.belmevik.testing.Portal.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11: the salesman's new enquiry, his policy list with its search and filters, and the review by state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PreInsuJobTest {
    /**
     * A new Portal for each test; answers are stored before the screen that asks for them opens.
     */
    @Rule public Portal portal = new Portal();

    private Activity salesmanHome() throws Exception {
        // The insurer list answer is stored before the home opens; the enquiry's picker shows
        // these names and sends the code of the one picked, PICC for 人保财险.
        portal.items("oalapp_BxComList3", "Name=平安保险|Code=PAIC", "Name=人保财险|Code=PICC");
        // Roles=ywy puts the login on the salesman side; UserID and UnitID come back as PUID=5 and
        // BUID=3.
        return App.mainScreen(portal, "UserID=5|UnitID=3|RealName=王业务|Roles=ywy");
    }

    @Test
    public void newEnquiryFromTheHomeIsSentWithItsCommercialItems() throws Exception {
        // The create call answers with enquiry id 71, which the upload screen and every item
        // request carry.
        portal.item("oalapp_CreateBx3", "BxID=71");
        Activity main = salesmanHome();
        App.clickItem(main, "保险询价");
        Activity enquiry = App.next(main);
        assertTrue(enquiry instanceof ActPreInsu);
        assertTrue(App.texts(enquiry).containsAll(Arrays.asList("新增询价", "车牌号", "保险公司", "商业险")));

        // nothing filled in: a prompt, nothing sent
        App.click(enquiry.findViewById(R.id.frag_pre_insu_tv_add_photo));
        // The first check of the empty form is the plate; the prompt is dismissed by hand and
        // nothing has been created.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(prompt.getWindow().getDecorView()).contains("请先选择车牌号"));
        prompt.dismiss();
        assertNull(portal.request("oalapp_CreateBx3"));

        // The plate is typed on a separate edit screen; since the test started that child itself,
        // its result is handed back to the enquiry by hand.
        App.clickItem(enquiry, "车牌号");
        Activity plate = App.next(enquiry);
        assertTrue(plate instanceof ActGeneralEditText);
        ((EditText) plate.findViewById(R.id.act_edit_text_edit_body)).setText("浙A12345");
        App.clickText(plate, "保存");
        App.returnResult(enquiry, plate.getIntent(), plate);
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).contains("浙A12345"));

        App.clickItem(enquiry, "保险公司");
        // The insurer picker is a popup, so its row is looked up in the top window.
        App.clickItem(App.topWindow(), "人保财险");
        assertTrue(App.texts(enquiry).contains("人保财险"));

        // Checking two commercial items and confirming shows the summary 已选择 on the form.
        App.clickItem(enquiry, "商业险");
        App.clickText(enquiry, "车辆损失险");
        App.clickText(enquiry, "涉水险");
        App.click(enquiry.findViewById(R.id.frag_general_newinsu_syx_btn_bottom));
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).contains("已选择"));

        App.click(enquiry.findViewById(R.id.frag_pre_insu_tv_add_photo));
        String create = portal.request("oalapp_CreateBx3");
        // AUID goes out empty in this flow.
        assertTrue(create, has(create, "LPN=浙A12345", "BXComCode=PICC", "PUID=5", "BUID=3", "PUName=王业务", "AUID="));
        // The upload screen starts only after the create answer, so the test waits for it, passing
        // over permission requests.
        Activity upload = App.awaitScreen(enquiry);
        assertTrue(upload instanceof ActImgUploadActivity2);
        assertEquals("71", upload.getIntent().getStringExtra("BxID"));
        // one request per commercial item, the checked ones (and the loss cover's no-excess add-on) valid
        List<String> requests = portal.requests();
        assertTrue(requests.contains("CenterInsurance/API oalapp_ModifySYXItem TypeID=1 Price=0.00 Valid=1 Content=投保 BxID=71 Remark="));
        assertTrue(requests.contains("CenterInsurance/API oalapp_ModifySYXItem TypeID=2 Price=0.00 Valid=1 Content=投保 BxID=71 Remark="));
        assertTrue(requests.contains("CenterInsurance/API oalapp_ModifySYXItem TypeID=15 Price=0.00 Valid=1 Content=投保 BxID=71 Remark="));
        // Type 3 is an item left unchecked; it is still sent, with Valid=0 and its own content.
        assertTrue(requests.contains("CenterInsurance/API oalapp_ModifySYXItem TypeID=3 Price=0.00 Valid=0 Content=5万 BxID=71 Remark="));
    }

    @Test
    public void myPoliciesAreSearchedAndFilteredAndOpenTheirReview() throws Exception {
        // The dictionary answer mixes state items with an insurer item; the state filter lists 全部
        // and the dfcm_bxstate names.
        portal.items("oalapp_GetItemList", "parentcode=dfcm_bxstate|itemname=待支付|itemvalue=1",
                "parentcode=dfcm_bxstate|itemname=待报价|itemvalue=7", "parentcode=BaoXianGongSi|itemname=平安保险|itemvalue=PAIC");
        // Two policies; the second (state 7, customer 8) is the one opened for review.
        portal.items("oalapp_BxListByUserId3",
                "cl_ID=51|cl_State=1|cl_BXComName=平安保险|cl_BXCarLPN=浙A12345|cl_CreateTime=2024-03-01 10:00|cl_AUID=9",
                "cl_ID=52|cl_State=7|cl_BXComName=人保财险|cl_BXCarLPN=浙B54321|cl_CreateTime=2024-02-01 10:00|cl_AUID=8");
        portal.item("oalapp_SingleBx3", "BXComName=人保财险|LPN=浙B54321|UserName=赵六|StartTime=2024-04-01|AValid=1|AInfo=100万|YHMoneyA=2800");
        Activity main = salesmanHome();
        App.clickItem(main, "我的保单");
        Activity list = App.next(main);
        assertTrue(list instanceof ActPreInsuList);
        assertTrue(App.texts(list).containsAll(Arrays.asList("平安保险", "车牌:浙A12345", "人保财险", "车牌:浙B54321")));
        // The first page is asked with every filter empty and PUID=5 from the login.
        assertEquals("CenterInsurance/API oalapp_BxListByUserId3 AUID= ExtendValue= EndTime= PUID=5 BXState= PageIndex=1"
                + " PageItems=20 BXGS=", portal.request("oalapp_BxListByUserId3"));

        ((EditText) list.findViewById(R.id.frag_general_search_edit)).setText("浙B");
        App.click(list.findViewById(R.id.frag_general_search_tv_search));
        assertTrue(last(), has(last(), "ExtendValue=浙B", "PageIndex=1"));

        // a filter by state drops the keyword
        App.click(list.findViewById(R.id.act_pre_insu_list_rlay_state));
        assertTrue(App.texts(App.topWindow()).containsAll(Arrays.asList("全部", "待支付", "待报价")));
        // Picking 待报价 sends its itemvalue 7 as BXState with ExtendValue empty, and the filter bar
        // then shows that name.
        App.clickItem(App.topWindow(), "待报价");
        assertTrue(last(), has(last(), "ExtendValue=", "BXState=7"));
        assertTrue(App.texts(list).contains("待报价"));

        App.clickItem(list, "人保财险");
        Activity examine = App.next(list);
        assertTrue(examine instanceof ActSaleInsuAlreadyExamine);
        // The row passes its cl_ID, cl_State and cl_AUID to the review screen as string extras.
        assertEquals("52", examine.getIntent().getStringExtra("BxID"));
        assertEquals("7", examine.getIntent().getStringExtra("state"));
        assertEquals("8", examine.getIntent().getStringExtra("AUID"));
        // The review fills its fields from the SingleBx3 answer.
        assertTrue(App.texts(examine).containsAll(Arrays.asList("人保财险", "赵六", "浙B54321", "2024-04-01")));
    }

    @Test
    public void editedPaidPriceOfAQuoteIsSent() throws Exception {
        portal.item("oalapp_SingleBx3", "BXComName=人保财险|LPN=浙B54321|AValid=1|YHMoneyA=1000");
        // Only the stored login and answers are needed; the home screen itself is not used.
        salesmanHome();
        // the detail of a policy waiting for its quote (state 7)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPreInsu.class)
                .putExtra("BxID", "52").putExtra("state", 7).putExtra("countType", ActPreInsu.TYPE_PREINSUDETAIL);
        Activity detail = App.start(intent);
        // The detail loads after opening, so the test waits for the 实收价格 row before tapping it.
        Portal.await(() -> App.texts(detail).contains("实收价格"));
        App.clickItem(detail, "实收价格");
        Activity edit = App.next(detail);
        assertTrue(edit instanceof ActGeneralEditText);
        ((EditText) edit.findViewById(R.id.act_edit_text_edit_body)).setText("1200");
        App.clickText(edit, "保存");
        App.returnResult(detail, edit.getIntent(), edit);
        // The typed price is sent as SSMoneyA for BxId 52.
        portal.assertSent("oalapp_ModifyBx", "BxId=52", "SSMoneyA=1200");
    }

    /**
     * The newest recorded request, the reload that a search or filter has just made.
     */
    private String last() throws Exception {
        List<String> requests = portal.requests();
        return requests.get(requests.size() - 1);
    }
}
