package com.belmevik.userapp.myauto;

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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ7Test {
    @Rule public Portal portal = new Portal();

    static void clickItem(Activity a, String text) throws Exception {
        View view = App.withText(a.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no " + text + " in " + App.texts(a));
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int pos = list.getPositionForView(view);
        list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
        Portal.settle();
    }

    @Test
    public void probe2() throws Exception {
        portal.item("oalapp_UserAutoDefaultSingle3", "AutoID=11|LPN=浙A12345|Brand=奥迪|Model=A4L");
        portal.item("oalapp_AutoBxLastSingle3", "BXID=91|BXComName=人保财险|EndTime=2099-01-01|State=2");
        portal.items("oalapp_UIDictList3", "Code=dljy|Title=道路救援", "Code=clsp|Title=车辆上牌", "Code=qcgh|Title=汽车过户");
        portal.items("oalapp_ListAutoByAU3", "AutoID=11|LPN=浙A12345|Brand=奥迪|Model=A4L|ModelInfo=2015款2.0T|IsDefault=1|VIN=LFV123|MileAge=30000",
                "AutoID=12|LPN=浙B54321|Brand=宝马|Model=X1|ModelInfo=2016款1.5T|IsDefault=0");
        portal.items("oalapp_ListAutoImage3", "ImageID=1|ImageType=0|Image=http://x/a.jpg");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        System.out.println("MINE " + App.texts(main));
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_car));
        Activity car = App.next(main);
        System.out.println("CAR " + car + " " + App.texts(car));
        App.click(car.findViewById(R.id.listlay_my_car_one_llay)); System.out.println("CARLIST " + ((ListView) car.findViewById(R.id.act_car_listview)).getCount() + " " + ((ListView) car.findViewById(R.id.act_car_listview)).getChildCount());
        Activity list = App.next(car);
        System.out.println("LIST " + list);
        App.click(list.findViewById(R.id.listlay_get_auto_list_item_left_rlay));
        Activity detail = App.next(list);
        System.out.println("DETAIL " + App.texts(detail));
        App.clickText(detail, "保存");
        System.out.println("REQ " + portal.requests());
        clickItem(detail, "证件照片");
        Activity up = App.next(detail);
        System.out.println("UP " + App.texts(up));
        ListView lv = up.findViewById(R.id.act_img_upload_listView);
        System.out.println("slots " + lv.getCount() + " " + lv.getChildCount());
        App.click(lv.getChildAt(1).findViewById(R.id.act_img_upload_album_Rlay));
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        Intent data = new Intent();
        data.putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, data);
        Portal.settle();
        App.clickText(up, "上传");
        Portal.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        System.out.println("DLG " + App.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        System.out.println("REQ2 " + portal.requests());
    }

    @Test
    public void probe() throws Exception {
        portal.items("oalapp_ListAutoByAU3", "AutoID=11|LPN=浙A12345|Brand=奥迪|Model=A4L|ModelInfo=2015款2.0T|IsDefault=1",
                "AutoID=12|LPN=浙B54321|Brand=宝马|Model=X1|ModelInfo=2016款1.5T|IsDefault=0");
        portal.items("oalapp_GetAutoCate", "CateId=21|CateName=宝马X1|BrandName=华晨宝马", "CateId=22|CateName=宝马3系|BrandName=华晨宝马", "CateId=23|CateName=宝马X5|BrandName=宝马进口");
        portal.items("oalapp_GetAutoModel", "ModelId=31|ModelName=sDrive18Li|PL=1.5|Year=2016|Remark=手动", "ModelId=32|ModelName=xDrive25Li|PL=2.0|Year=2016|Remark=自动", "ModelId=33|ModelName=sDrive20i|PL=2.0|Year=2014|Remark=自动");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_car));
        Activity list = App.next(main);
        App.click(list.findViewById(R.id.frag_title_ribtn));
        Activity brand = App.next(list);
        System.out.println("BRAND " + App.texts(brand));
        clickItem(brand, "宝马");
        Activity cate = App.next(brand);
        System.out.println("CATE " + App.texts(cate));
        clickItem(cate, "宝马X1");
        Activity year = App.next(cate);
        System.out.println("YEAR " + App.texts(year));
        clickItem(year, "2016");
        Activity model = App.next(year);
        System.out.println("MODEL " + App.texts(model));
        clickItem(model, "2016款1.5TsDrive18Li");
        Activity detail = App.next(model);
        System.out.println("DETAIL " + App.texts(detail));
        App.clickText(detail, "保存");
        System.out.println("DLG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        clickItem(detail, "车牌号码");
        Activity edit = App.next(detail);
        Intent req = edit.getIntent();
        System.out.println("EDIT " + App.texts(edit));
        ((EditText) edit.findViewById(R.id.act_edit_text_edit_body)).setText("浙C88888");
        App.clickText(edit, "保存");
        App.returnResult(detail, req, edit);
        System.out.println("DETAIL2 " + App.texts(detail));
        App.clickText(detail, "保存");
        System.out.println("REQ " + portal.requests());
        System.out.println("fin " + detail.isFinishing() + " " + shadowOf(detail).getResultCode());
    }
}
