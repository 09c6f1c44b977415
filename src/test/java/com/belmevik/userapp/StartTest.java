/*
 * Tests the launch path: ActLoading, the guide on a first launch, the version check against the
 * portal's latest version, then MainActivity with a body fragment chosen by the user's role and
 * swapped by the bottom tabs. Launches chain through App.awaitNext and App.next, which take the
 * next activity the previous one started, so the queue is drained between launches in one test.
 * Role cz or no role gives the customer fragments, and other roles the salesman ones. With nobody
 * logged in, the orders tab opens ActLogin instead of switching.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.belmevik.comlib.GlobalData;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.guide.ViewPagerActivity;
import com.belmevik.userapp.integralmall.FragIntegralMallHome;
import com.belmevik.userapp.login.ActLogin;
import com.belmevik.userapp.main.FragCustMainHome;
import com.belmevik.userapp.main.FragMainNewMine;
import com.belmevik.userapp.main.FragSalesMainHome;
import com.belmevik.userapp.myorder.FragCustOrder;
import com.belmevik.userapp.myorder.FragMyOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start from the launcher activity, the guide on the first launch, the version check, then the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void firstLaunchShowsGuideThenMainScreen() throws Exception {
        // No stored login or first_pref flag is set here, so this is a first launch and the guide
        // comes next.
        Activity loading = App.launch();
        assertTrue(loading instanceof ActLoading);

        Intent guideIntent = null;
        Activity guide = App.awaitNext(loading);
        assertTrue(guide instanceof ViewPagerActivity);
        guideIntent = guide.getIntent();
        // the last page's button closes the guide with a result
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.act_view_pager_viewpager)).setCurrentItem(2);
        // The button is on page index 2, which the pager is moved to before the click.
        App.clickText(guide, "立即体验");
        // returnResult delivers the guide's result to ActLoading under the intent that started it,
        // and that lets loading go on to the main screen.
        App.returnResult(loading, guideIntent, guide);

        Activity main = App.awaitNext(loading);
        assertTrue(main instanceof MainActivity);
        assertTrue(App.texts(main).contains("首页"));
        // The version check reached the portal during the start.
        assertTrue(portal.request("oalapp_GetInsuLatestVer") != null);
    }

    @Test
    public void laterLaunchWithStoredLoginOpensTheCustomerHome() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        assertTrue(main instanceof MainActivity);
        // The stored login fills GlobalData, and the user record for id 7 is fetched again from
        // the portal.
        assertEquals("张三", GlobalData.getUserData("RealName"));
        assertEquals("CarUser/API oalapp_UserSingle3 UserID=7", portal.request("oalapp_UserSingle3"));
    }

    @Test
    public void newerVersionOnThePortalOffersTheUpdate() throws Exception {
        // Setting isFirstIn to false skips the guide, so loading goes straight to the version
        // check.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
        // the installed versionCode is 1: an equal version goes straight on
        portal.item("oalapp_GetInsuLatestVer", "Version=1");
        Activity main = App.awaitNext(App.launch());
        assertTrue(main instanceof MainActivity);

        drain(main);
        // Version 2 is above the installed 1, so loading asks before going on.
        portal.item("oalapp_GetInsuLatestVer", "Version=2");
        Activity loading = App.launch();
        Portal.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(dialog).contains("有新版本，是否更新？"));
        // Cancel keeps the installed version, and loading continues to the main screen.
        App.click(App.withText(dialog, "取消"));
        main = App.next(loading);
        assertTrue(main instanceof MainActivity);

        drain(main);
        loading = App.launch();
        Portal.await(() -> ShadowDialog.getLatestDialog().isShowing());
        // Update finishes loading and starts ActUpdate in place of the main screen.
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新"));
        assertTrue(loading.isFinishing());
        Activity update = App.next(loading);
        assertTrue(update instanceof ActUpdate);
        assertTrue(App.texts(update).contains("下载新版本"));
    }

    @Test
    public void emptyRolesIsTheCustomerSideAndTheTabBarSwitchesBodies() throws Exception {
        // No Roles field gives the customer body.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三");
        assertTrue(body(main) instanceof FragCustMainHome);

        tab(main, "积分商城");
        assertTrue(body(main) instanceof FragIntegralMallHome);
        tab(main, "订单");
        assertTrue(body(main) instanceof FragCustOrder);
        tab(main, "我的");
        assertTrue(body(main) instanceof FragMainNewMine);
        tab(main, "首页");
        assertTrue(body(main) instanceof FragCustMainHome);

        // any role other than "cz" is the salesman side, with its own orders
        drain(main);
        // dsy checks that rule with a role that is neither cz nor ywy.
        main = App.mainScreen(portal, "UserID=9|RealName=李四|Roles=dsy");
        assertTrue(body(main) instanceof FragSalesMainHome);
        tab(main, "订单");
        assertTrue(body(main) instanceof FragMyOrder);
    }

    @Test
    public void loggedOutTabTapOpensTheLogin() throws Exception {
        // exitLogin clears the stored login and the flag skips the guide, so the main screen opens
        // with nobody logged in.
        GlobalData.exitLogin();
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
        Activity main = App.awaitNext(App.launch());
        assertTrue(body(main) instanceof FragCustMainHome);
        drain(main);

        tab(main, "订单");
        // The body stays on home, because the tap starts ActLogin with TYPE 1 instead of
        // switching.
        assertTrue(body(main) instanceof FragCustMainHome);
        Activity login = App.next(main);
        assertTrue(login instanceof ActLogin);
        assertEquals(1, login.getIntent().getIntExtra("TYPE", 0));
    }

    /** Drops the screens started so far (such as MainActivity's location permission request). */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /**
     * The body is whichever fragment currently fills the main screen's body container.
     */
    private static Fragment body(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.act_main_flay_body);
    }

    /** Taps the bottom bar's tab that shows this text. */
    private static void tab(Activity main, String text) throws Exception {
        // Tab texts sit inside the clickable tab cell, so the parent takes the click.
        App.click((View) App.withText(main.findViewById(R.id.act_main_flay_buttom), text).getParent());
    }
}
