/*
 * Receives a shared vCard, brings the SwingMobile launcher forward, and passes the contact's
 * stream URI to the app as a local broadcast before closing. The launcher is started before the
 * share is inspected, so it opens even when the intent holds no contact.
 */
package com.elratix.swingmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

public class SwingContactManager extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        Intent launcherIntent = new Intent(getApplicationContext(), SwingMobile.class);
        // If the launcher has not started in this process yet, clear-top with single-top starts it
        // fresh; otherwise a main/launcher intent brings the existing task forward, as a
        // home-screen tap would.
        if (SwingMobileApplication.swingMobileStarted == false) {
            launcherIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
            );
        } else {
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        startActivity(launcherIntent);


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // FILE TRANSFER
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            // contact
            if ("text/x-vcard".equals(type)) {
                Uri myUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (myUri != null) {
                // Sent only when a stream URI is present; the receiver for SWING_URL_MANAGER finds
                // it under the IPC_CONTACT key.
                Intent ipcIntent = new Intent("SWING_URL_MANAGER");
                Bundle b = new Bundle();
                b.putString(SwingMobileApplication.IPC_CONTACT, myUri.toString());
                ipcIntent.putExtras(b);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(ipcIntent);
                }
            }


        }

        // Runs on every path, including non-SEND and non-vCard intents, so this activity never
        // stays on screen.
        finish();
    }
}
