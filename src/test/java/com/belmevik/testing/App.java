package com.belmevik.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way Android does: the launcher activity from the manifest, then the screens it starts. */
public class App {

    /** Starts the launcher activity that the manifest names (MyApplication has been created by then). */
    public static Activity launch() throws Exception {
        // screens started earlier in the same test are left behind, as when the app is started anew
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * A later launch with a stored login: the user that the portal's oalapp_UserSingle3 answers
     * (given as "Field=value|..." and stored as the login data), from the launcher to MainActivity.
     * Roles empty or "cz" is the customer side, any other value the salesman side.
     */
    public static Activity mainScreen(Portal portal, String user) throws Exception {
        GlobalData.exitLogin();
        portal.item("oalapp_UserSingle3", user);
        android.content.Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
        android.content.SharedPreferences.Editor login = context.getSharedPreferences("login", 0).edit();
        for (String field : user.split("\\|")) {
            login.putString(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        login.commit();
        return awaitNext(launch());
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Portal.settle();
        return controller.get();
    }

    /** Opens the next screen that the activity started, or returns null when it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        return intent == null ? null : start(intent);
    }

    /** Hands the result that the finished child screen set back to the screen that started it for a result. */
    public static void returnResult(Activity parent, Intent request, Activity child) throws Exception {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Portal.settle();
    }

    /** Runs the main looper until the activity has started another screen, and opens that one. */
    public static Activity awaitNext(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        Portal.await(() -> (started[0] = nextIntent(from)) != null);
        return start(started[0]);
    }

    /** The next screen the app started, passing over the system's permission requests (no component), or null. */
    public static Intent nextIntent(Activity from) {
        Intent intent;
        do intent = shadowOf(from).getNextStartedActivity(); while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Runs the main looper until the app has started a screen (not a permission request), and opens it. */
    public static Activity awaitScreen(Activity from) throws Exception {
        return awaitNext(from);
    }

    /** The texts of the shown TextViews (buttons and edit boxes too), in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The shown view whose text is exactly this, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text. */
    public static void clickText(Activity activity, String text) throws Exception {
        TextView view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(activity));
        click(view);
    }

    /** Taps the item that shows this text a second after the last tap: the app refuses taps closer than 500 ms. */
    public static void clickItemAfterPause(Activity activity, String text) throws Exception {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        clickItem(activity, text);
    }

    /** Taps the item (list row or grid cell) of a list or grid that shows this text, and lets the app answer. */
    public static void clickItem(Activity activity, String text) throws Exception {
        clickItem(activity.getWindow().getDecorView(), text);
    }

    public static void clickItem(View root, String text) throws Exception {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no item shows " + text + " in " + texts(root));
        while (!(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        tapItem(list, view, list.getPositionForView(view));
    }

    /** Taps the item at this position of a list or grid, scrolled to first as a finger would, and lets the app answer. */
    public static void clickItem(android.widget.AdapterView<?> list, int position) throws Exception {
        list.setSelection(position);
        Portal.settle();
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        if (view == null) throw new AssertionError("item " + position + " is not laid out");
        tapItem(list, view, position);
    }

    private static void tapItem(android.widget.AdapterView<?> list, View view, int position) throws Exception {
        assertTappable(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        Portal.settle();
    }

    /** Pulls the view up with a finger. */
    public static void pullUp(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** The window shown last (a popup or dialog over the screen). */
    public static View topWindow() {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** The message of the dialog shown last (its second text), or null when none shows. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView()).get(1);
    }

    /** Clicks the view, as a finger can only when it is shown and has a size, and lets the app answer. */
    public static void click(View view) throws Exception {
        assertTappable(view);
        view.performClick();
        Portal.settle();
    }

    /** Fails on a view that a finger can't reach, once the screen is drawn: not shown (itself or a parent hidden), or of no width or height. */
    public static void assertTappable(View view) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        if (!view.isShown()) throw new AssertionError(name(view) + " is not shown");
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name(view) + " has no size: " + view.getWidth() + " x " + view.getHeight());
        }
    }

    /** The view's layout id, or the view itself when it has none (an id set by code is no resource). */
    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return view.toString();
        }
    }
}
