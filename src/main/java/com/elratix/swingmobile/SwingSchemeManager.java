/*
 * Handles a URL-scheme launch. If this activity is the first in its task, it starts the
 * SwingMobile launcher first. It then passes the incoming URI to the app as a local
 * SWING_URL_MANAGER broadcast under the IPC_URL_SCHEME key and finishes.
 */
package com.elratix.swingmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

public class SwingSchemeManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // As the root of its task, no launcher sits below this activity, so one is started;
        // otherwise the existing stack is left alone.
        if (isTaskRoot()) {

            Intent launcherIntent = new Intent(getApplicationContext(), SwingMobile.class);

            launcherIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK

            );
            startActivity(launcherIntent);
        }

        Intent intent = getIntent();

        intent.getAction();
        Uri uri = intent.getData();

        Intent ipcIntent = new Intent("SWING_URL_MANAGER");
        Bundle b = new Bundle();
        b.putString(SwingMobileApplication.IPC_URL_SCHEME, uri.toString());
        ipcIntent.putExtras(b);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(ipcIntent);

        // Finishes on every path, so this activity never stays visible.
        finish();
    }
}
