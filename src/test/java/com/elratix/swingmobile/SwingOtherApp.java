package com.elratix.swingmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * What SwingLauncher shows for an intent that no activity of the app handles: another app's
 * activity (the SMS app, the mail chooser, the browser, the package installer...), or the system's
 * question when the app asks for permissions. It shows the intent as "[other app] action data
 * extras" (or the permissions asked), and the user answers with SwingDevice's commands: result ok
 * or cancel, grant or deny. The result goes back to the starter as the other app's.
 */
public class SwingOtherApp extends Activity {

    static final String PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The host gave the intent this activity's name to start it; the intent the app started had
        // none, and its result is matched by the intent as it was.
        intent.setComponent(null);
        permissions = intent.getStringArrayExtra(PERMISSIONS);
        if (permissions != null) {
            // The system's question is a dialog over the app
            setTheme(android.R.style.Theme_DeviceDefault_Dialog);
        }
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(permissions != null
                ? "[system] Allow the app " + String.join(", ", permissions) + "? (grant / deny)"
                : "[other app] " + describe(intent) + " (result ok KEY=VALUE... / result cancel)");
        setContentView(text);
    }

    /** action data (type) {extras}, an intent among the extras told the same way. */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" (").append(intent.getType()).append(')');
        }
        text.append(" {");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String separator = "";
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(separator).append(key).append('=').append(value instanceof Intent ? describe((Intent) value)
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
                separator = ", ";
            }
        }
        return text.append('}').toString();
    }

    boolean asksPermissions() {
        return permissions != null;
    }

    /** Back dismisses the system's question, which answers it as refused; another app ends cancelled. */
    @Override
    public void onBackPressed() {
        if (permissions != null) {
            answer(false);
        } else {
            super.onBackPressed();
        }
    }

    /** The user ends the other app, which gives back this result. */
    void result(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /** The user answers the system's question for all the permissions asked. */
    void answer(boolean grant) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        }
        setResult(RESULT_OK, new Intent().putExtra(PERMISSIONS, permissions).putExtra(PERMISSION_RESULTS, results));
        finish();
    }
}
