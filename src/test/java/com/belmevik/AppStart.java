package com.belmevik;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a job's test; `mvn verify` does not run it):
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * It brings up the portal stand-in on this machine with the data folder src/test/resources/start-data,
 * points the app at it (portal.url), starts the app as Android does (MyApplication, then the launcher
 * activity of the manifest), runs the main looper and prints each screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule public Portal portal = new Portal();

    @Test
    public void start() throws Exception {
        for (File file : new File(AppStart.class.getResource("/start-data").toURI()).listFiles()) {
            Files.copy(file.toPath(), new File(portal.folder, file.getName()).toPath());
        }
        System.out.println("portal stand-in " + System.getProperty("portal.url") + " serving " + portal.folder);
        System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName());

        System.out.println("--- first launch");
        Activity loading = show(App.launch());
        Activity guide = show(App.awaitNext(loading));
        ViewPager pager = guide.findViewById(R.id.act_view_pager_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        App.clickText(guide, "立即体验");
        App.returnResult(loading, guide.getIntent(), guide);
        Activity main = show(App.awaitNext(loading));

        System.out.println("--- later launch, with the login that user 7 (start-data/oalapp_UserSingle3.xml) left stored");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("UserID", "7").commit();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main = show(App.awaitNext(show(App.launch())));
        for (String tab : new String[]{"积分商城", "订单", "我的", "首页"}) {
            System.out.println("tap " + tab);
            App.click((View) App.withText(main.findViewById(R.id.act_main_flay_buttom), tab).getParent());
            show(main);
        }
    }

    private static Activity show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + " " + App.texts(activity));
        return activity;
    }
}
