/*
 * Tests two groups of service screens. 车务代办 from the main grid lists six services and shows tabs
 * for the chosen one; after a confirmed call it dials the service number and records the
 * application at the portal with the logged-in user's id, name and phone. The weather and Hangzhou
 * driving-limit screens are started directly with intents and show what the extras or their own
 * content give them.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the vehicle services (车务代办), today's weather and Hangzhou's driving limits. */
@RunWith(RobolectricTestRunner.class)
public class VehicleServicesJobTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void aVehicleServiceIsCalledAndRecorded() throws Exception {
        // Tel is part of the stored login because the application request sends it as AUTel.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Tel=13800000000|Roles=cz|UISet=f");
        App.clickItemAfterPause(main, "车务代办");
        Activity agent = App.next(main);
        assertTrue(App.texts(agent).containsAll(java.util.Arrays.asList("车辆交易", "汽车过户", "车辆上牌", "转籍提档")));
        assertEquals(6, ((android.widget.GridView) agent.findViewById(R.id.frag_special_swrv_gridview)).getAdapter().getCount());
        App.clickItem(agent, "汽车过户");
        assertTrue(App.texts(agent).containsAll(java.util.Arrays.asList("汽车过户", "个人对单位", "个人对个人")));
        // the first tab's picture fills the content area
        assertEquals(1, ((android.view.ViewGroup) agent.findViewById(R.id.frag_vehicle_sev_general_rlay)).getChildCount());
        App.click(agent.findViewById(R.id.frag_vehicle_sev_general_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("您确定拨打 4000000000 咨询电话？"));
        // The right button confirms, so the dial intent is started and the application is
        // recorded.
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
        assertEquals("tel:4000000000", shadowOf(agent).getNextStartedActivity().getDataString());
        // Type 4 with its name identifies 汽车过户, and Remark is empty because nothing was typed.
        assertEquals("UserService/API oalapp_ApplyService AUID=7 AUName=张三 Type=4 TypeName=汽车过户"
                + " ServiceTel=4000000000 AUTel=13800000000 Remark=", portal.request("oalapp_ApplyService"));
        // back from 过户 leaves the screen
        App.click(agent.findViewById(R.id.frag_title_libtn));
        assertTrue(agent.isFinishing());
    }

    @Test
    public void weatherShowsItsExtras_limitRulesShowTheirTitle() throws Exception {
        // Every shown value comes from these extras: the two-digit year in date is shown with four
        // digits, and l_tmp and h_tmp form the range from low to high.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMainWeather.class)
                .putExtra("date", "16-05-20").putExtra("h_tmp", "28").putExtra("l_tmp", "19")
                .putExtra("temp", "24").putExtra("weather", "多云").putExtra("city", "杭州");
        Activity weather = App.start(intent);
        assertTrue(App.texts(weather).containsAll(java.util.Arrays.asList("今日天气", "2016年05月20日", "多云", "24 °C",
                "19°C ~ 28°C", "杭州")));
        App.click(weather.findViewById(R.id.frag_title_libtn));
        assertTrue(weather.isFinishing());

        Activity rules = App.start(new Intent(RuntimeEnvironment.getApplication(), ActHZLimitLineRule.class));
        assertTrue(App.texts(rules).contains("杭州限行规则"));
        App.click(rules.findViewById(R.id.frag_title_libtn));
        // Back from the rules screen sets RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
    }
}
