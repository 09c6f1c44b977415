package com.belmevik.scratchj21;

import android.app.Activity;
import android.view.View;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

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
    public void claims() throws Exception {
        portal.items("oalapp_AccidentListByPU3", "AccID=701|State=4|AUName=车主甲|AutoNO=浙A11111|AccTime=2024-05-01|AccAddress=文一路",
                "AccID=702|State=3|AUName=车主乙|AutoNO=浙A22222|AccTime=2024-06-01|AccAddress=文二路");
        portal.item("oalapp_AccidentSingle3", "AccID=701|State=4|AUID=9|AUName=车主甲|AUTel=13900000001|AccTime=2024-05-01|AccAddress=文一路|Feedback=|CityName=杭州市|LAT=30.27|LNG=120.15");
        portal.items("oalapp_AccidentAutoList3", "AutoID=801|AutoNO=浙A11111|Money=700|Remark=左门", "AutoID=802|AutoNO=浙B22222|Money=0|Remark=");
        portal.items("oalapp_AccidentAutoDetailList3", "ID=1|AutoID=801|Type=1|Name=钣金|Money=300|Remark=左门", "ID=2|AutoID=801|Type=2|Name=油漆|Money=400|Remark=喷漆");
        portal.items("oalapp_AccidentRecommendGarageList3", "GarageID=21|GarageName=甲修理厂|GarageAddr=文四路|GarageTel=0571-3|LAT=30.28|LON=120.15");
        portal.items("oalapp_GetItemList", "itemname=推荐修理", "itemname=自行修理");
        Activity main = App.mainScreen(portal, "UserID=8|RealName=李四|Roles=dsy|UnitID=3");
        System.out.println("MAIN " + App.texts(main));
        item(main, "车损评估");
        Activity centre = App.next(main);
        Portal.settle();
        System.out.println("CENTRE " + centre + App.texts(centre));
        System.out.println(portal.requests());
        item(centre, "车主姓名:车主甲");
        Activity det = App.next(centre);
        Portal.settle();
        System.out.println("DET " + det + App.texts(det));
        System.out.println(portal.requests());
    }

    @Test
    public void accVehicle() throws Exception {
        portal.items("oalapp_DsCaseListByBuID3", "cl_ID=901|cl_State=2|cl_AutoNO=浙C11111|HappenTime=2024-05-01 10:00:00|cl_HappenAddr=文一路",
                "cl_ID=902|cl_State=5|cl_AutoNO=浙C22222|HappenTime=2024-06-01 10:00:00|cl_HappenAddr=文二路");
        portal.item("oalapp_DsCaseDetailsByID3", "cl_ID=901|cl_State=2|cl_AutoNO=浙C11111|cl_AutoBrand=大众|cl_Contact=赵六|cl_ContactTel=13912345678|cl_HappenAddr=文一路|cl_AcciInfo=追尾|cl_WaiterName=钱查勘|cl_WaiterTel=13987654321|cl_InsuOrgName=人保|HappenTime=2024-05-01 10:00:00|cl_AuId=19|cl_AuName=赵六|cl_BuName=甲店");
        Activity main = App.mainScreen(portal, "UserID=8|RealName=李四|Roles=ywy|UnitID=3");
        item(main, "更多");
        Activity more = App.next(main);
        System.out.println("MORE " + App.texts(more));
        android.widget.GridView g = (android.widget.GridView) more.findViewById(R.id.act_more_grid_body);
        for (int i = 0; i < g.getAdapter().getCount(); i++) if ("理赔服务".equals(((java.util.Map<?, ?>) g.getAdapter().getItem(i)).get("text"))) g.performItemClick(null, i, i);
        Activity acc = App.next(more);
        Portal.settle();
        System.out.println("ACC " + App.texts(acc));
        System.out.println(portal.requests());
    }
}
