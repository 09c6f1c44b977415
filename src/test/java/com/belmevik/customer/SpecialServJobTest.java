/*
 * Checks ActCustSpecialServ, whose landing page opens one fragment per service. A service's call
 * button, or a row of the driver list, asks before dialling. Confirming starts an ACTION_CALL
 * intent and records the service with ApplyService, whose Type and TypeName name that service.
 * Back from a service returns to the landing page when it was opened there, and finishes the
 * screen when ACT_TYPE opened the service directly.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the special services (特色服务): roadside help, accident car, designated driver, inspection. */
@RunWith(RobolectricTestRunner.class)
public class SpecialServJobTest {
    @Rule public Portal portal = new Portal();

    /** The landing page, from the home grid cell that the user's grid setting (UISet "b") shows. */
    private Activity openServices() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Tel=13800000000|Roles=cz|UISet=b");
        App.clickItemAfterPause(main, "特色服务");
        Activity services = App.next(main);
        assertTrue(App.texts(services).containsAll(java.util.Arrays.asList("特殊服务", "道路救援", "事故车代步", "代驾服务", "代办年检")));
        return services;
    }

    /** Confirms the shown call dialog and returns the number dialled. */
    private String confirmCall(Activity screen, String question) throws Exception {
        // The question dialog is taken as the latest one shown, and its right button confirms. The
        // number is read back from the tel URI of the started call intent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(dialog.getWindow().getDecorView()).contains(question));
        App.click(dialog.findViewById(R.id.dialog_text_select_btn_right));
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void roadsideHelpIsCalledAndRecorded() throws Exception {
        Activity services = openServices();
        App.clickItemAfterPause(services, "道路救援");
        assertTrue(App.texts(services).contains("道路救援"));
        App.click(services.findViewById(R.id.frag_vehicle_sev_general_btn));
        // The request is compared whole: the service's Type and TypeName, its number as
        // ServiceTel, the login's Tel as AUTel and an empty Remark.
        assertEquals("4000000000", confirmCall(services, "您确定拨打 道路救援 咨询电话？"));
        assertEquals("UserService/API oalapp_ApplyService AUID=7 AUName=张三 Type=0 TypeName=道路救援"
                + " ServiceTel=4000000000 AUTel=13800000000 Remark=", portal.request("oalapp_ApplyService"));
        // opened from the landing page, back (the title's, and the key) returns there
        App.click(services.findViewById(R.id.frag_title_libtn));
        assertTrue(App.texts(services).contains("特殊服务"));
        App.clickItemAfterPause(services, "事故车代步");
        // The back key, like the title's back button, returns to the landing page and leaves the
        // activity running.
        services.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Portal.settle();
        assertTrue(App.texts(services).contains("特殊服务"));
        assertFalse(services.isFinishing());
    }

    @Test
    public void aDesignatedDriverIsChosenFromTheList() throws Exception {
        Activity services = openServices();
        App.clickItemAfterPause(services, "代驾服务");
        ListView drivers = (ListView) services.findViewById(R.id.frag_specialserv_daijia_listview);
        // The list holds six entries though no reply was stubbed for it.
        assertEquals(6, drivers.getAdapter().getCount());
        // Clicking an entry asks to dial that entry's number, which the request then carries as
        // ServiceTel.
        App.clickItemAfterPause(services, "爱代驾");
        assertEquals("400-878-0819", confirmCall(services, "确定拨打 400-878-0819 代驾电话？"));
        String applied = portal.request("oalapp_ApplyService");
        assertTrue(applied, applied.contains("Type=3 TypeName=代驾服务") && applied.contains("ServiceTel=400-878-0819"));
        // opened from the landing page, its back button returns there
        App.click(services.findViewById(R.id.frag_title_libtn));
        assertTrue(App.texts(services).contains("特殊服务"));
        assertFalse(services.isFinishing());
    }

    @Test
    public void eachServiceSendsItsOwnTypeAndBackGoesWhereItCameFrom() throws Exception {
        Activity services = openServices();
        App.clickItemAfterPause(services, "代办年检");
        App.click(services.findViewById(R.id.frag_vehicle_sev_general_btn));
        confirmCall(services, "您确定拨打 代办年检 咨询电话？");
        assertTrue(portal.request("oalapp_ApplyService").contains("Type=1 TypeName=代办年检"));
        App.click(services.findViewById(R.id.frag_title_libtn));
        assertTrue(App.texts(services).contains("特殊服务"));

        // the car page (AdpCar) opens 道路救援 directly with ACT_TYPE 0; back then leaves the screen
        Intent fromCar = new Intent(RuntimeEnvironment.getApplication(), ActCustSpecialServ.class).putExtra("ACT_TYPE", 0);
        Activity rescue = App.start(fromCar);
        assertTrue(App.texts(rescue).contains("道路救援"));
        App.click(rescue.findViewById(R.id.frag_title_libtn));
        assertTrue(rescue.isFinishing());
    }
}
