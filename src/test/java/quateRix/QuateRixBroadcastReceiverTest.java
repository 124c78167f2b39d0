/*
 * Drives a push message through the app the way the system would. push() broadcasts the receive
 * intent to the app's own package, idles the main looper so the manifest receiver handles it, and
 * returns the service intent that receiver started. handle() creates the intent service and calls
 * onHandleIntent itself on the test thread. The tests then read the notification shadow, and check
 * the wake lock the receiver took both before and after handling.
 */
package quateRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elratix.swingmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A pushed message reaches the receiver declared in the manifest, which hands it to
 * QuateRixIntentService while holding a wake lock; the service posts it as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QuateRixBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shadow is read after handling to count and inspect the posted notifications.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** What the push service broadcasts for a message, then what the receiver starts for it. */
    private Intent push(String title, String body, String sound) {
        // The category is the app's package name, so the broadcast matches a receiver filtered for
        // this package.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        message.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        // A null sound leaves the extra out, which covers a message with no sound key.
        if (sound != null) {
            message.putExtra("gcm.notification.sound", sound);
        }
        app.sendBroadcast(message);
        // sendBroadcast only queues delivery, so the main looper must be idled to run the receiver
        // before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the next service started on the application, or null if the receiver started none.
        return shadowOf(app).getNextStartedService();
    }

    private void handle(Intent serviceIntent) {
        // create() only runs onCreate. onHandleIntent is invoked here with the same intent the
        // receiver produced.
        Robolectric.buildService(QuateRixIntentService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
    }

    @Test
    public void pushedMessageEndsAsTheServiceNotification() {
        Intent serviceIntent = push("Delivery", "Your order is on its way", "default");
        assertEquals(QuateRixIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        // The receiver must still hold the wake lock after starting the service, before the work
        // is handled.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        handle(serviceIntent);

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Delivery", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order is on its way", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(QuateRixIntentService.CHANNEL_ID, notification.getChannelId());
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        // Once the intent is handled, the same wake lock must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aNewMessageDoesNotReplaceTheOneStillShown() {
        handle(push("First", "one", "default"));
        handle(push("Second", "two", null));

        // Two notifications show that each message was posted under a distinct id or tag; reusing
        // one would have replaced the first.
        assertEquals(2, notifications.size());
    }
}
