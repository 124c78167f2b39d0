/*
 * Turns incoming push-message intents into posted system notifications on the IntentService worker
 * thread. onHandleIntent fetches the notification manager, creates the channel on Android O and
 * later, and logs every extra. It then reads the sound, title and body from the gcm.notification.*
 * extras and posts a notification under the current NOTIFICATION_ID. With no sound, the shared
 * channel is first lowered to minimal importance. Afterwards the wakeful intent is completed so
 * the receiver's wake lock is released, and the static ID is bumped so the next message gets its
 * own notification slot.
 */
package quateRix;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elratix.swingmobile.R;
import com.elratix.swingmobileengine.SwingMobileApplication;

public class QuateRixIntentService extends IntentService {
    public static final String CHANNEL_DISPLAY_NAME = "Swing";
    public static final String CHANNEL_ID = "SWING_CHANNEL";

    /**
     * Static, so the counter lives for the whole process; each handled intent increments it, and
     * the next notification does not replace the previous one.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;

    public QuateRixIntentService() {
        // The name passed to super is the name IntentService gives its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched on every intent because createNotificationChannel and the posting code below
        // both read this field.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the channel must be created here before it is looked up
        // further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Logs each extra as "key value (class name)".
                    Log.d("QuateRixIntentService", String.format("%s %s (%s)", key,
                            value.toString(), value.getClass().getName()));
                }
            }

            if (null != extras) {
                // A null or empty sound selects the quieter path both for the channel and for the
                // builder defaults below.
                String sNotificationSound = intent.getExtras().getString("gcm.notification.sound");
                String sTitle = intent.getExtras().getString("gcm.notification.title");
                String sText = intent.getExtras().getString("gcm.notification.body");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without a sound, the channel is lowered to minimal importance
                    if (sNotificationSound == null || sNotificationSound.length() == 0) {
                        // The lookup finds the channel because createNotificationChannel ran
                        // earlier in this same call.
                        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(QuateRixIntentService.CHANNEL_ID);
                        mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }

                Notification mNotification;
                // The defaults are sound, vibration and lights when a sound is given, and only
                // lights and vibration otherwise.
                mNotification = new NotificationCompat.Builder(this, QuateRixIntentService.CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(sTitle)
                        .setContentText(sText)
                        .setAutoCancel(true)
                        .setDefaults(((sNotificationSound != null && sNotificationSound.length() > 0) ? (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS) : (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)))
                        .build();
                // Posted under the current ID; the increment at the end of the method moves the
                // next message to a new ID.
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            QuateRixBroadcastReceiver.completeWakefulIntent(intent);
        }

        // Runs even when the intent is null, so the ID advances once per call.
        NOTIFICATION_ID++;
    }

    private void createNotificationChannel() {
        NotificationChannel mChannel = new NotificationChannel(QuateRixIntentService.CHANNEL_ID, QuateRixIntentService.CHANNEL_DISPLAY_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.MAGENTA);
        mChannel.enableVibration(true);
        // Android reads this array as alternating off and on durations in milliseconds, beginning
        // with a wait.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(mChannel);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0; tapping the notification starts SwingMobileApplication.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SwingMobileApplication.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.id.swingmobile_notification)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        // Reuses the current NOTIFICATION_ID without incrementing it.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
