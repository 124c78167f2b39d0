package quateRix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the pushed messages (declared in the manifest) and hands each one, with its extras, to
 * QuateRixIntentService. The device is kept awake by a wake lock from the start of the service
 * until QuateRixIntentService calls completeWakefulIntent once the message is posted.
 */
public class QuateRixBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, extras included, is redirected to the service of this package
        ComponentName serviceComponent = new ComponentName(context.getPackageName(), QuateRixIntentService.class.getName());
        startWakefulService(context, intent.setComponent(serviceComponent));

        // An ordered broadcast (the push service sends them so) is told it was handled
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
