package com.belmevik.userapp;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.qrcode.QRcodeAnalysis;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.qrcode.utils.QR;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ScratchJ28Test {
    @Rule public Portal portal = new Portal();

    @Test
    public void walk() throws Exception {
        portal.items("oalapp_GetMyFollow", "BUID=5|BUName=甲店|Bonus=30|AURemark=常去", "BUID=6|BUName=乙店|Bonus=0");
        portal.item("oalapp_GetBuInfo", "Name=甲店|ContactTel=0571-1234|Info=洗车保养");
        portal.items("oalcenter_AccountFindBu", "BUID=7|LoginName=丙店", "BUID=8|LoginName=丁店");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.click(main.findViewById(R.id.frag_main_new_mine_rlay_follow));
        Activity follow = App.next(main);
        System.out.println("FOLLOW " + follow + " " + App.texts(follow));
        View row = App.withText(follow.getWindow().getDecorView(), "甲店");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        App.click(row.findViewById(R.id.listlay_my_follow_item_rlay));
        Activity det = App.next(follow);
        System.out.println("DET " + det + " " + App.texts(det));
        App.clickItem(det, "备注");
        System.out.println("REM " + App.texts(det));
        ((EditText) det.findViewById(R.id.frag_my_follow_sales_remark_edit)).setText("很好");
        App.clickText(det, "完成");
        System.out.println("DET2 " + App.texts(det));
        System.out.println(portal.requests());
        App.click(follow.findViewById(R.id.frag_title_ribtn));
        Activity add = App.next(follow);
        System.out.println("ADD " + add + " " + App.texts(add));
        App.click(add.findViewById(R.id.act_my_follow_add_follow_rlay_search));
        Activity search = App.next(add);
        System.out.println("SEARCH " + search + " " + App.texts(search));
        ((EditText) search.findViewById(R.id.frag_search_edit)).setText("丙");
        App.clickText(search, "搜索");
        System.out.println("SEARCH2 " + App.texts(search));
        App.clickItem(search, "丙店");
        Activity intro = App.next(search);
        System.out.println("INTRO " + intro + " " + App.texts(intro));
        App.clickText(intro, "关注");
        System.out.println(portal.requests());
        System.out.println(ShadowToast.getTextOfLatestToast());
        Activity f2 = App.next(intro);
        System.out.println("F2 " + f2);
        android.graphics.Bitmap b = QR.createQRImage("http://www.qrc.example/b/5", 400, 400, null);
        System.out.println("DECODE " + CaptureActivity.decode(b));
        android.graphics.Bitmap b2 = QR.createQRImage("http://www.qrc.example/b/5", 400, 400, android.graphics.BitmapFactory.decodeResource(follow.getResources(), R.drawable.qr_logo));
        System.out.println("DECODE2 " + CaptureActivity.decode(b2));
    }
}
