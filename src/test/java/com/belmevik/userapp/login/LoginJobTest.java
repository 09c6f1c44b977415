/*
 * Tests logging in and out. These cover the password login with its fallback to the older login
 * method, the WeChat and QQ buttons, and storing the user in the "login" SharedPreferences and
 * reading it back on a later launch. Logging out from settings is the last case. The static
 * helpers build the shared paths: main() opens a main screen and drains what it started,
 * loginScreen() reaches the login screen from a logged-out tab, and settings() opens the settings
 * screen. assertSent() matches a request line by method and by any of its words. GlobalData holds
 * the in-memory login that the tests check with isLogin().
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.MD5;
import com.belmevik.salesman.preinsu.WXLoginTools;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActMineSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: log in (password, the old account login, WeChat/QQ), the stored login on the next start, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * A new Portal per test instance, so no canned answers or requests carry over.
     */
    @Rule public Portal portal = new Portal();

    /**
     * The login name typed in every test, also expected back later as the prefilled name after
     * logout.
     */
    static final String PHONE = "13800000000";

    /** The main screen of a later launch, its location permission request put aside. */
    static Activity main(Portal portal, String user) throws Exception {
        Activity main = App.mainScreen(portal, user);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    static void tab(Activity main, String name) throws Exception {
        // The tab's label text view sits inside the clickable tab item, so its parent is clicked.
        App.click((View) App.withText(main.getWindow().getDecorView(), name).getParent());
    }

    /** A logged-out start: tapping a tab opens the login screen. */
    static Activity loginScreen(Portal portal) throws Exception {
        // An empty UserID gives a logged-out main screen, where the Mine tab opens the login
        // screen instead.
        Activity main = main(portal, "UserID=");
        tab(main, "我的");
        Activity login = App.next(main);
        assertTrue(login instanceof ActLogin);
        return login;
    }

    /** From a logged-in main screen: the Mine tab's 设置 cell. */
    static Activity settings(Activity main) throws Exception {
        tab(main, "我的");
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.frag_main_new_mine_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are Maps with a "text" key; only the item labelled 设置 is clicked, then
            // settle lets its activity start before App.next.
            if ("设置".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) App.clickItem(grid, i);
        }
        Portal.settle();
        Activity settings = App.next(main);
        assertTrue(settings instanceof ActMineSettings);
        return settings;
    }

    /** A request of METHOD was sent with these "Key=value" params (in any order; the path may be one of them). */
    static void assertSent(Portal portal, String method, String... params) throws Exception {
        for (String line : portal.requests()) {
            // Word 0 is the API path and word 1 the method; params match only as whole words, so a
            // value containing a space can't be matched here.
            List<String> words = java.util.Arrays.asList(line.split(" "));
            if (words.get(1).equals(method) && words.containsAll(java.util.Arrays.asList(params))) return;
        }
        // No line matched: the failure lists every recorded request.
        throw new AssertionError(method + " " + java.util.Arrays.toString(params) + " not in " + portal.requests());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginFromALoggedOutTabIsReadBackOnTheNextStart() throws Exception {
        Activity login = loginScreen(portal);
        assertTrue(App.texts(login).contains("登录"));
        // IsFirstLogin=1 is what the coupon call asserted below depends on.
        portal.item("oalapp_UserLogin3", "UserID=7|LoginName=" + PHONE + "|IsFirstLogin=1");
        portal.item("oalapp_UserSingle3", "UserID=7|RealName=张三|Roles=cz");
        type(login, R.id.frag_login_normal_edit_user, PHONE);
        type(login, R.id.frag_login_normal_edit_pass, "secret");
        App.click(login.findViewById(R.id.frag_login_normal_btn_login));
        Activity main = App.awaitNext(login);

        assertTrue(main instanceof MainActivity);
        // The password goes out as an MD5 of the login name, the password and a fixed suffix,
        // never as typed.
        assertSent(portal, "oalapp_UserLogin3", "InsUser/API", "LoginName=" + PHONE, "DeviceType=1",
                "Password=" + MD5.getMD5(PHONE + "secret" + "DFCM"));
        // After logging in, the user record is fetched on the CarUser path with the UserID the
        // login returned.
        assertTrue(portal.requests().contains("CarUser/API oalapp_UserSingle3 UserID=7"));
        // the first login is given its coupons
        assertSent(portal, "oalapp_DriverCall3", "InsDriver/API", "ActionType=1", "DriverCallCode=FirstLoginCouponsSending", "ActionID=7");
        // Mode 0 is Context.MODE_PRIVATE; the login is kept as UserID, RealName and the login name
        // under SYS_LOGIN.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        assertEquals("7", stored.getString("UserID", null));
        assertEquals("张三", stored.getString("RealName", null));
        assertEquals(PHONE, stored.getString("SYS_LOGIN", null));

        // the next start (a new process: nothing in memory) reads the stored user back and asks for it
        GlobalData.getInstance().mLoginData.clear();
        // Only requests after this index count as the new launch's.
        int before = portal.requests().size();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // App.launch starts the app afresh; with memory cleared, the only way it can know user 7
        // is the stored preferences.
        assertTrue(App.awaitNext(App.launch()) instanceof MainActivity);
        List<String> later = portal.requests().subList(before, portal.requests().size());
        assertTrue(later.toString(), later.contains("CarUser/API oalapp_UserSingle3 UserID=7"));
        assertTrue(GlobalData.isLogin());
    }

    @Test
    public void wrongPasswordTriesTheOldLoginThenSaysSo() throws Exception {
        Activity login = loginScreen(portal);
        // no password: the button stays off and sends nothing
        type(login, R.id.frag_login_normal_edit_user, PHONE);
        // With the password empty, the click is ignored and the button stays disabled.
        App.click(login.findViewById(R.id.frag_login_normal_btn_login));
        assertFalse(login.findViewById(R.id.frag_login_normal_btn_login).isEnabled());
        assertNull(portal.request("oalapp_UserLogin3"));

        // Both login methods fail, so the screen must try the older one and then report a single
        // error.
        portal.error("oalapp_UserLogin3", 1, "密码错误");
        portal.error("oalapp_UserLogin", 1, "密码错误");
        type(login, R.id.frag_login_normal_edit_pass, "wrong");
        App.click(login.findViewById(R.id.frag_login_normal_btn_login));
        Portal.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The fallback goes to the CarUser path with the same hashed password.
        assertSent(portal, "oalapp_UserLogin", "CarUser/API", "LoginName=" + PHONE, "Password=" + MD5.getMD5(PHONE + "wrong" + "DFCM"));
        assertFalse(login.isFinishing());
        assertFalse(GlobalData.isLogin());
    }

    @Test
    public void oldAccountLogsInThroughTheOldLoginAndRegistersTheDevice() throws Exception {
        Activity login = loginScreen(portal);
        // The newer login fails, so success can come only from the older login, which returns user
        // 8.
        portal.error("oalapp_UserLogin3", 1, "用户不存在");
        portal.item("oalapp_UserLogin", "UserID=8|LoginName=" + PHONE);
        portal.item("oalapp_UserSingle3", "UserID=8|RealName=老用户");
        type(login, R.id.frag_login_normal_edit_user, PHONE);
        type(login, R.id.frag_login_normal_edit_pass, "secret");
        App.click(login.findViewById(R.id.frag_login_normal_btn_login));

        assertTrue(App.awaitNext(login) instanceof MainActivity);
        // After the older login, the device is registered on the InsUser path under the returned
        // UserID.
        assertSent(portal, "oalapp_UserDeviceTokenModify3", "InsUser/API", "LoginName=" + PHONE, "DeviceType=1", "UserID=8");
        assertEquals("老用户", GlobalData.getUserData("RealName"));
    }

    @Test
    public void weChatAndQqSignInEndWithoutAnAccount() throws Exception {
        Activity login = loginScreen(portal);
        int before = portal.requests().size();
        signIn(login.findViewById(R.id.frag_login_normal_wechat_IV), login.findViewById(R.id.frag_login_normal_qq_IV));
        // the same buttons on the code step
        App.click(login.findViewById(R.id.frag_login_normal_tv_code));
        signIn(login.findViewById(R.id.frag_login_code_wechat_IV), login.findViewById(R.id.frag_login_code_qq_IV));

        // the ShareSDK stand-in authorises nobody: nothing is sent, nobody is logged in
        assertEquals(before, portal.requests().size());
        assertFalse(login.isFinishing());
        assertFalse(GlobalData.isLogin());
    }

    /** Each tap starts a sign-in through WXLoginTools, which the stand-in's answer ends (the tap is free again). */
    private static void signIn(View weChat, View qq) throws Exception {
        App.assertTappable(weChat);
        weChat.performClick();
        assertTrue(WXLoginTools.isWXLoginClick);
        Portal.settle();
        assertFalse(WXLoginTools.isWXLoginClick);
        // The QQ flag is set by the test before the tap, so the check after settle shows the tap's
        // handling cleared it.
        WXLoginTools.isQQLoginClick = true;
        App.assertTappable(qq);
        qq.performClick();
        Portal.settle();
        assertFalse(WXLoginTools.isQQLoginClick);
    }

    @Test
    public void logoutFromSettingsReturnsToTheLoggedOutMainScreen() throws Exception {
        Activity main = main(portal, "UserID=7|RealName=张三|Roles=cz|SYS_LOGIN=" + PHONE);
        Activity settings = settings(main);

        App.click(settings.findViewById(R.id.act_setting_btn_exit));
        // Cancelling the exit dialog keeps both the settings screen and the login.
        App.click(App.withText(App.topWindow(), "取消"));
        assertFalse(settings.isFinishing());
        assertTrue(GlobalData.isLogin());

        App.click(settings.findViewById(R.id.act_setting_btn_exit));
        assertTrue(App.texts(App.topWindow()).contains("确定退出登录？"));
        App.click(App.withText(App.topWindow(), "确定"));
        assertTrue(settings.isFinishing());
        assertFalse(GlobalData.isLogin());
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        // Logging out stores an empty UserID but keeps SYS_LOGIN, which the login screen later
        // prefills.
        assertEquals("", stored.getString("UserID", null));
        assertEquals(PHONE, stored.getString("SYS_LOGIN", null));

        // back on the main screen, it starts itself anew, logged out
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Activity fresh = App.next(main);
        assertTrue(fresh instanceof MainActivity);
        assertTrue(main.isFinishing());
        while (shadowOf(fresh).getNextStartedActivity() != null) ;
        tab(fresh, "我的");
        Activity login = App.next(fresh);
        assertTrue(login instanceof ActLogin);
        // the last login name is offered again
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.frag_login_normal_edit_user)).getText().toString());
    }
}
