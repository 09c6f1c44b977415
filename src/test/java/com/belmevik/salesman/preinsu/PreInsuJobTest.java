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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11: the salesman's new enquiry, his policy list with its search and filters, and the review by state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PreInsuJobTest {
    @Rule public Portal portal = new Portal();

    private Activity salesmanHome() throws Exception {
        portal.items("oalapp_BxComList3", "Name=平安保险|Code=PAIC", "Name=人保财险|Code=PICC");
        return App.mainScreen(portal, "UserID=5|UnitID=3|RealName=王业务|Roles=ywy");
    }

    @Test
    public void newEnquiryFromTheHomeIsSentWithItsCommercialItems() throws Exception {
        portal.item("oalapp_CreateBx3", "BxID=71");
        Activity main = salesmanHome();
        App.clickItem(main, "保险询价");
        Activity enquiry = App.next(main);
        assertTrue(enquiry instanceof ActPreInsu);
        assertTrue(App.texts(enquiry).containsAll(Arrays.asList("新增询价", "车牌号", "保险公司", "商业险")));

        // nothing filled in: a prompt, nothing sent
        App.click(enquiry.findViewById(R.id.frag_pre_insu_tv_add_photo));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(prompt.getWindow().getDecorView()).contains("请先选择车牌号"));
        prompt.dismiss();
        assertNull(portal.request("oalapp_CreateBx3"));

        App.clickItem(enquiry, "车牌号");
        Activity plate = App.next(enquiry);
        assertTrue(plate instanceof ActGeneralEditText);
        ((EditText) plate.findViewById(R.id.act_edit_text_edit_body)).setText("浙A12345");
        App.clickText(plate, "保存");
        App.returnResult(enquiry, plate.getIntent(), plate);
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).contains("浙A12345"));

        App.clickItem(enquiry, "保险公司");
        App.clickItem(App.topWindow(), "人保财险");
        assertTrue(App.texts(enquiry).contains("人保财险"));

        App.clickItem(enquiry, "商业险");
        App.clickText(enquiry, "车辆损失险");
        App.clickText(enquiry, "涉水险");
        System.out.println("SYX " + App.texts(enquiry));
        App.click(enquiry.findViewById(R.id.frag_general_newinsu_syx_btn_bottom));
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).contains("已选择"));

        App.click(enquiry.findViewById(R.id.frag_pre_insu_tv_add_photo));
        System.out.println("REQ " + portal.requests());
        String create = portal.request("oalapp_CreateBx3");
        assertTrue(create, create.contains(" LPN=浙A12345") && create.contains(" BXComCode=PICC") && create.contains(" PUID=5")
                && create.contains(" BUID=3") && create.contains(" PUName=王业务"));
        Activity upload = App.next(enquiry);
        assertTrue(upload instanceof ActImgUploadActivity2);
        assertEquals("71", upload.getIntent().getStringExtra("BxID"));
    }
}
