package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.main.ActMessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ30Test {
    @Rule public Portal portal = new Portal();

    @Test
    public void cust() throws Exception {
        portal.items("oalapp_GetUserMsgList", "Title=T1|Content=C1|SendTime=2020-01-01", "Title=T2|Content=C2|SendTime=2020-01-02");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click(main.findViewById(R.id.frag_title_ribtn));
        Activity c = App.next(main);
        System.out.println("CUST " + c + " " + App.texts(c));
        System.out.println("REQ " + portal.requests());
    }

    @Test
    public void sales() throws Exception {
        portal.items("oalapp_GetUserMsgList", "Title=T1|Content=C1|SendTime=2020-01-01", "Title=T2|Content=C2|SendTime=2020-01-02");
        portal.items("oalapp_GetMsgList", "Title=R1|Content=RC1|SendTime=2020-01-01", "Title=R2|Content=RC2|SendTime=2020-01-02");
        Activity main = App.mainScreen(portal, "UserID=9|UnitID=3|RealName=李四|Roles=ywy");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        App.click(main.findViewById(R.id.frag_title_ribtn));
        Activity c = App.next(main);
        System.out.println("SALES " + c + " " + App.texts(c));
        App.click(c.findViewById(R.id.frag_title_ribtn));
        System.out.println("POP " + App.texts(App.topWindow()));
        App.click((View) App.withText(App.topWindow(), "消息记录").getParent());
        System.out.println("REC " + App.texts(c));
        App.click(c.findViewById(R.id.frag_title_libtn));
        App.click(c.findViewById(R.id.frag_title_ribtn));
        App.click((View) App.withText(App.topWindow(), "发送消息").getParent());
        System.out.println("SEND " + App.texts(c));
        App.click(c.findViewById(R.id.frag_sales_message_send_btn));
        System.out.println("DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ((android.widget.EditText) c.findViewById(R.id.frag_sales_message_send_edit)).setText("hello");
        App.click(c.findViewById(R.id.frag_sales_message_send_btn));
        System.out.println("AFTER " + App.texts(c));
        System.out.println("REQ " + portal.requests());
    }

    @Test
    public void center2() throws Exception {
        portal.items("oalapp_UseraActionMessageList3", "Title=P1|Url=http://x/1|SendTime=1", "Title=P2|Url=http://x/2|SendTime=2");
        portal.items("oalapp_UserMessageList3", "ID=1|Title=N1|Content=NC1|IsRead=0|OperTypeValue=8|OperTargetUser=7|OperTargetValue=1", "ID=2|Title=N2|Content=NC2|IsRead=1|OperTypeValue=10|OperTargetUser=7|OperTargetValue=3");
        portal.item("oalapp_UserMessageNOReadSingle3", "NOReadCount=1");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        Intent i = new Intent(main, ActMessageCenter2.class);
        i.putExtra("ItemClickType", 1);
        Activity c = App.start(i);
        System.out.println("C2 " + App.texts(c));
        App.clickText(c, "通知(1)");
        System.out.println("C2b " + App.texts(c));
        System.out.println("REQ " + portal.requests());
    }

    @Test
    public void center1() throws Exception {
        portal.items("oalapp_MyCustomer", "UserID=11|RealName=王五", "UserID=12|RealName=赵六");
        Activity main = App.mainScreen(portal, "UserID=9|UnitID=3|RealName=李四|Roles=ywy");
        Intent i = new Intent(main, ActMessageCenter.class);
        i.putExtra("ACT_TYPE", 0);
        Activity c = App.start(i);
        System.out.println("M0 " + App.texts(c));
        App.click(c.findViewById(R.id.frag_send_message_img_add));
        System.out.println("SEL " + App.texts(c));
        App.clickItem(c, "王五");
        App.click(c.findViewById(R.id.frag_title_right_word));
        System.out.println("M0b " + App.texts(c));
        ((android.widget.EditText) c.findViewById(R.id.frag_send_message_edit)).setText("hi");
        App.click(c.findViewById(R.id.frag_message_send_btn));
        System.out.println("FIN " + c.isFinishing());
        System.out.println("REQ " + portal.requests());
        Intent j = new Intent(main, ActMessageCenter.class);
        Activity b = App.start(j);
        System.out.println("B " + App.texts(b));
        ((android.widget.EditText) b.findViewById(R.id.frag_send_message_edit)).setText("notice");
        App.click(b.findViewById(R.id.frag_message_send_btn));
        System.out.println("FIN " + b.isFinishing());
        System.out.println("REQ " + portal.requests());
    }

    @Test
    public void push() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        com.umeng.message.entity.UMessage m = new com.umeng.message.entity.UMessage();
        m.custom = "hello push";
        com.umeng.message.PushAgent.getInstance(ctx).getMessageHandler().dealWithCustomMessage(ctx, m);
        Portal.settle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        android.app.NotificationManager nm = (android.app.NotificationManager) ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("NOTIF " + shadowOf(nm).getAllNotifications().size());
        m = new com.umeng.message.entity.UMessage();
        m.activity = "com.belmevik.customer.newInsu.ActCustNewInsu";
        m.extra.put("OperTypeValue", "1"); m.extra.put("OperTargetUser", "7"); m.extra.put("OperTargetValue", "55");
        com.umeng.message.PushAgent.getInstance(ctx).getNotificationClickHandler().openActivity(ctx, m);
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("INTENT " + in + " " + in.getExtras());
        Activity a = App.start(in);
        System.out.println("ACT " + App.texts(a));
        System.out.println("REQ " + portal.requests());
        m.extra.put("OperTargetUser", "8");
        com.umeng.message.PushAgent.getInstance(ctx).getNotificationClickHandler().openActivity(ctx, m);
        System.out.println("TOAST2 " + ShadowToast.getTextOfLatestToast() + " " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
