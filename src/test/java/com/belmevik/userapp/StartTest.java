package com.belmevik.userapp;

import android.app.Activity;
import android.content.Intent;

import com.belmevik.comlib.GlobalData;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.guide.ViewPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start from the launcher activity, the guide on the first launch, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public Portal portal = new Portal();

    @Test
    public void firstLaunchShowsGuideThenMainScreen() throws Exception {
        Activity loading = App.launch();
        assertTrue(loading instanceof ActLoading);

        Intent guideIntent = null;
        Activity guide = App.awaitNext(loading);
        assertTrue(guide instanceof ViewPagerActivity);
        guideIntent = guide.getIntent();
        // the last page's button closes the guide with a result
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.act_view_pager_viewpager)).setCurrentItem(2);
        App.clickText(guide, "立即体验");
        App.returnResult(loading, guideIntent, guide);

        Activity main = App.awaitNext(loading);
        assertTrue(main instanceof MainActivity);
        assertTrue(App.texts(main).contains("首页"));
        assertTrue(portal.request("oalapp_GetInsuLatestVer") != null);
    }

    @Test
    public void laterLaunchWithStoredLoginOpensTheCustomerHome() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        assertTrue(main instanceof MainActivity);
        assertEquals("张三", GlobalData.getUserData("RealName"));
        assertEquals("CarUser/API oalapp_UserSingle3 UserID=7", portal.request("oalapp_UserSingle3"));
    }
}
