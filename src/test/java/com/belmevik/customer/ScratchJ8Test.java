package com.belmevik.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ8Test {
    @Rule public Portal portal = new Portal();

    static void clickItem(View root, String text) throws Exception {
        View view = App.withText(root, text);
        if (view == null) throw new AssertionError("no " + text + " in " + App.texts(root));
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int pos = list.getPositionForView(view);
        list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
        Portal.settle();
    }

    static void clickRow(Activity a, int listId, int pos) throws Exception {
        ListView list = a.findViewById(listId);
        list.performItemClick(null, pos, pos);
        Portal.settle();
    }

    @Test
    public void probe() throws Exception {
        portal.items("oalapp_BxComList3", "Name=人保财险|Code=RB", "Name=平安保险|Code=PA", "Name=太平洋保险|Code=TPY");
        portal.items("oalapp_ListAutoByAU3", "AutoID=11|LPN=浙A12345|Brand=奥迪|ModelInfo=2015款2.0T|CateID=5|ModelID=6",
                "AutoID=12|LPN=浙B54321|Brand=宝马|ModelInfo=2016款1.5T");
        portal.item("oalapp_CreateBxByAU3", "BxID=501");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        System.out.println("HOME " + App.texts(main));
        clickItem(main.getWindow().getDecorView(), "保险询价");
        Activity check = App.next(main);
        System.out.println("CHECK " + check + " " + App.texts(check));
        App.clickText(check, "提交");
        System.out.println("DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickRow(check, R.id.act_cust_insu_check_listview, 0);
        Activity lpn = App.next(check);
        Intent lpnReq = lpn.getIntent();
        System.out.println("LPN " + App.texts(lpn));
        App.click((View) App.withText(lpn.getWindow().getDecorView(), "浙B54321").getParent());
        System.out.println("LPN2 " + App.texts(lpn));
        App.clickText(lpn, "保存");
        App.returnResult(check, lpnReq, lpn);
        System.out.println("CHECK2 " + App.texts(check));
        clickRow(check, R.id.act_cust_insu_check_listview, 1);
        List<View> wins = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View pop = wins.get(wins.size() - 1);
        System.out.println("POP " + App.texts(pop));
        clickItem(pop, "平安保险");
        System.out.println("CHECK3 " + App.texts(check) + " " + ((ListView) check.findViewById(R.id.act_cust_insu_check_listview)).getAdapter().getItem(1));
        clickRow(check, R.id.act_cust_insu_check_listview, 2);
        Activity syx = App.next(check);
        Intent syxReq = syx.getIntent();
        System.out.println("SYX " + App.texts(syx));
        App.clickText(syx, "第三者责任险");
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("MONEY " + App.texts(dlg));
        clickItem(dlg, "100万");
        App.clickText(syx, "车辆损失险");
        System.out.println("SYX2 " + App.texts(syx));
        App.clickText(syx, "确定");
        App.returnResult(check, syxReq, syx);
        System.out.println("CHECK4 " + ((ListView) check.findViewById(R.id.act_cust_insu_check_listview)).getAdapter().getItem(2));
        ((EditText) check.findViewById(R.id.cus_insu_check_remark)).setText("尽快报价");
        App.clickText(check, "提交");
        Intent[] st = new Intent[1];
        Portal.await(() -> { Intent in = shadowOf(check).getNextStartedActivity(); if (in != null) System.out.println("STARTED " + in + " " + in.getExtras()); return in != null && in.getComponent() != null && (st[0] = in) != null; });
        Activity up = App.start(st[0]);
        Intent upReq = up.getIntent();
        System.out.println("REQ " + portal.requests());
        System.out.println("UP " + up + " " + App.texts(up) + " " + up.getIntent().getExtras());
        ListView lv = up.findViewById(R.id.act_img_upload_listView);
        for (int i = 0; i < 2; i++) {
            App.click(lv.getChildAt(i).findViewById(R.id.act_img_upload_album_Rlay));
            Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
            Intent data = new Intent();
            data.putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
            shadowOf(up).receiveResult(pick, Activity.RESULT_OK, data);
            Portal.settle();
        }
        App.clickText(up, "上传");
        Portal.await(() -> App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保单已提交") != null);
        System.out.println("DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_check_btn));
        Activity after = App.next(up);
        System.out.println("AFTER " + after);
        System.out.println("REQ2 " + portal.requests());
    }
}
