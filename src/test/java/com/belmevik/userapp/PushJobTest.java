/*
 * Drives the handlers that the application registers with the push client by feeding them
 * hand-built UMessage objects under Robolectric. A tapped notification must start the screen named
 * in the message, with extras taken from its OperTarget fields. A message whose OperTargetUser
 * differs from the logged-in user is refused with a toast, and a custom message becomes one
 * status-bar notification and a toast. The first two tests log user 7 in through the main screen
 * and drain the screens it started, so the next started activity can only be the handler's.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belmevik.customer.newInsu.ActCustNewInsu;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.realNameAuthentication.ActAuthentication;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: pushed messages handed to the handlers that MyApplication gives the push client. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * The Portal rule gives the canned replies set with item, items and error, and keeps the
     * request lines that request and requests read back.
     */
    @Rule public Portal portal = new Portal();

    /**
     * Builds a message for the named activity from extras given as key, value pairs: ("a", "1",
     * "b", "2") puts a=1 and b=2, and an odd count throws at extras[i + 1].
     */
    static UMessage message(String activity, String... extras) {
        UMessage message = new UMessage();
        message.activity = activity;
        for (int i = 0; i < extras.length; i += 2) message.extra.put(extras[i], extras[i + 1]);
        return message;
    }

    /** Taps the notification of this message, and returns the screen it started, or null. */
    static Intent tap(UMessage message) {
        // Drives the click handler that the application gave PushAgent directly;
        // getNextStartedActivity then pops the intent it started from the application, or null if
        // it started none.
        Context context = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(context).getNotificationClickHandler().openActivity(context, message);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensTheScreenItNamesWithItsExtras() throws Exception {
        // Logs in user 7 with role cz; the loop after it empties the main screen's
        // started-activity queue so that intent is not taken for the handler's.
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // a policy waiting for payment
        Intent intent = tap(message(ActCustNewInsu.class.getName(),
                "OperTypeValue", "1", "OperTargetUser", "7", "OperTargetValue", "55"));
        // OperTargetValue 55 becomes the ID extra and OperTypeValue 1 the BXState extra, while
        // ACT_ACTIVE 2 and the Notification flag come from the handler itself.
        assertEquals(ActCustNewInsu.class.getName(), intent.getComponent().getClassName());
        assertEquals("55", intent.getStringExtra("ID"));
        assertEquals(2, intent.getIntExtra("ACT_ACTIVE", 0));
        assertEquals("1", intent.getStringExtra("BXState"));
        assertEquals("7", intent.getStringExtra("UserID"));
        assertTrue(intent.getBooleanExtra("Notification", false));
        // Starting the intent makes the policy screen request policy 55, which shows the extras
        // are enough to open it.
        Activity policy = App.start(intent);
        assertTrue(policy instanceof ActCustNewInsu);
        assertEquals("CenterInsurance/API oalapp_SingleBx3 BxID=55", portal.request("oalapp_SingleBx3"));

        // real-name authentication: the target value is the state, a number
        intent = tap(message(ActAuthentication.class.getName(),
                "OperTypeValue", "9", "OperTargetUser", "7", "OperTargetValue", "2"));
        assertEquals(ActAuthentication.class.getName(), intent.getComponent().getClassName());
        // Unlike ID, state is an int extra, so the target value "2" arrives as the number 2.
        assertEquals(2, intent.getIntExtra("state", 0));
    }

    @Test
    public void messageForAnotherUserIsRefused() throws Exception {
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // OperTargetUser 8 is not the logged-in 7, so nothing starts and the expiry toast shows.
        assertNull(tap(message(ActCustNewInsu.class.getName(),
                "OperTypeValue", "1", "OperTargetUser", "8", "OperTargetValue", "55")));
        assertEquals("消息已过期", ShadowToast.getTextOfLatestToast());

        // a custom action for another user is refused the same way
        ShadowToast.reset();
        // dealWithCustomAction runs the same user check; the toasts are reset first so this
        // assertion cannot pass on the earlier toast.
        Context context = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(context).getNotificationClickHandler().dealWithCustomAction(context,
                message(null, "OperTypeCode", "go_app", "OperTargetUser", "8"));
        assertEquals("消息已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customMessageIsShownAsANotificationAndAToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UMessage message = message(null);
        message.custom = "您的保单已生效";
        // Custom messages go to the message handler, not the click handler; settle lets its posted
        // work finish before the checks.
        PushAgent.getInstance(context).getMessageHandler().dealWithCustomMessage(context, message);
        Portal.settle();

        assertEquals("您的保单已生效", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted, and its ticker is a fixed text rather than the
        // message.
        assertEquals(1, notifications.size());
        assertEquals("new message", notifications.get(0).tickerText.toString());
    }
}
