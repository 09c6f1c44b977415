package com.belmevik.scratchj21;

import android.app.Activity;
import android.view.View;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ21Test {
    @Rule public Portal portal = new Portal();

    static void item(Activity a, String text) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        App.clickItem(a, text);
    }

    @Test
    public void maintain() throws Exception {
        portal.items("oalapp_GetByList", "BYID=1|LPN=浙A11111|Time=2024-01-02|BUName=甲店|Info=换油|Price=300|Mileage=1000",
                "BYID=2|LPN=浙A22222|Time=2024-03-04|BUName=乙店|Info=换胎|Price=800|Mileage=2000");
        portal.items("oalapp_getUserAuto", "LPN=浙A12345");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        System.out.println("MAIN " + App.texts(main));
        item(main, "更多");
        Activity more = App.next(main);
        System.out.println("MORE " + App.texts(more));
        item(more, "自助保养");
        Activity m = App.next(more);
        Portal.settle();
        System.out.println("LIST " + App.texts(m));
        System.out.println(portal.requests());
    }

    @Test
    public void services() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz|Tel=13800000000|UISet=bf");
        System.out.println("MAIN " + App.texts(main));
        item(main, "特色服务");
        Activity s = App.next(main);
        System.out.println("SPECIAL " + App.texts(s));
        item(s, "代驾服务");
        System.out.println("DAIJIA " + App.texts(s));
        item(main, "车务代办");
        Activity v = App.next(main);
        System.out.println("VEH " + App.texts(v));
        item(v, "汽车过户");
        System.out.println("VEH2 " + App.texts(v));
    }

    @Test
    public void events() throws Exception {
        portal.items("oalapp_GetUserCaseList", "CaseID=31|CaseSite=文一路|CaseTime=2024-05-01|CaseInfo=追尾|PUName=王管家|PUTel=13900000001|AutoNo=浙A1|Company=人保",
                "CaseID=32|CaseSite=文二路|CaseTime=2024-06-01|CaseInfo=刮擦|PUName=李管家|PUTel=13900000002|AutoNo=浙A2|Company=平安");
        portal.items("oalapp_GetCaseObjectList", "ObjectID=41|LPN=浙B11111|Model=大众|Contact=赵|Tel=13700000000", "ObjectID=42|LPN=浙B22222|Model=丰田|Contact=钱|Tel=13700000001");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        item(main, "更多");
        Activity more = App.next(main);
        item(more, "事故查询");
        Activity c = App.next(more);
        System.out.println("CENTER " + App.texts(c));
        item(c, "文二路");
        Activity d = App.next(c);
        Portal.settle();
        System.out.println("DETAIL " + App.texts(d));
        System.out.println(portal.requests());
    }
}
