package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ32Test {
    @Rule public Portal portal = new Portal();

    @Test
    public void cust() throws Exception {
        portal.item("oalapp_BuildShareInfo", "ShareString=abc123");
        portal.item("oalapp_GetExtendValueByCode", "Url=http://share.example/reg|Content=%s邀请您$RealName");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.clickItem(main, "分享有奖");
        Activity s = App.next(main);
        System.out.println("SHARE " + s + " " + App.texts(s));
        App.click(s.findViewById(R.id.act_cust_share_rlay_address));
        Activity p = App.next(s);
        System.out.println("PHONE " + p + " " + (p == null ? null : p.getIntent().getExtras()));
        ((EditText) s.findViewById(R.id.act_cust_share_edit_input_phone)).setText("13800000001");
        App.click(s.findViewById(R.id.act_cust_share_tv_invite));
        System.out.println("DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        App.click(s.findViewById(R.id.act_cust_share_rlay_weixin));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("REQ " + portal.requests());
        portal.item("oalapp_UserSharedMoney3", "ShareMoney=12.5");
        portal.items("oalapp_UserSharedRegisterList3", "UserName=A|RegisterTime=2020-01-01", "LoginName=B|RegisterTime=2020-01-02");
        App.click(s.findViewById(R.id.act_cust_share_tv_look));
        Activity inv = App.next(s);
        System.out.println("INV " + inv + " " + App.texts(inv));
        System.out.println("REQ " + portal.requests());
    }

    @Test
    public void sales() throws Exception {
        portal.item("oalapp_BuildShareInfo", "ShareString=abc123");
        portal.item("oalapp_GetExtendValueByCode", "Url=http://share.example/reg|Content=%s邀请您,%s$RealName,Tel");
        Activity main = App.mainScreen(portal, "UserID=9|UnitID=3|RealName=李四|Tel=13900000000|Roles=ywy");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click((View) App.withText(main.getWindow().getDecorView(), "我的").getParent());
        App.clickItem(main, "分享有奖");
        Activity s = App.next(main);
        System.out.println("SHARE " + s + " " + App.texts(s));
        App.click(s.findViewById(R.id.act_sales_share_tv_sales));
        App.click(s.findViewById(R.id.act_sales_share_rlay_address));
        Activity p = App.next(s);
        System.out.println("PHONE " + p + " " + (p == null ? null : p.getIntent().getExtras()));
        System.out.println("REQ " + portal.requests());
        portal.item("oalapp_UserSharedMoney3", "ShareMoney=");
        String[] rows = new String[20];
        for (int i = 0; i < 20; i++) rows[i] = "UserName=U" + i + "|RegisterTime=2020-01-01|BXCount=" + (i % 2);
        portal.items("oalapp_UserSharedRegisterListByPU3", rows);
        App.click(s.findViewById(R.id.act_cust_share_tv_look));
        Activity inv = App.next(s);
        System.out.println("INV " + inv + " " + App.texts(inv));
        portal.items("oalapp_UserSharedRegisterListByPU3", "UserName=X|RegisterTime=2020-02-01|BXCount=3");
        android.widget.ListView lv = inv.findViewById(R.id.act_invite_success_listview);
        lv.setSelection(19);
        Portal.settle();
        com.belmevik.userapp.mine.myAccount.MyAccountJobTest.class.getName();
        long now = android.os.SystemClock.uptimeMillis();
        View v = inv.findViewById(R.id.act_invite_success_swipe);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        Thread.sleep(600);
        Portal.settle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Portal.settle();
        System.out.println("COUNT " + lv.getAdapter().getCount());
        System.out.println("REQ " + portal.requests());
    }
}
