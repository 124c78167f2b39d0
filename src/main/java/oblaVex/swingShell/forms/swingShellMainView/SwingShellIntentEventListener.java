/*
 * Callbacks for a shell view: new intents, back presses, activity results, resume and pause.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Intent;

public interface SwingShellIntentEventListener {
    void onNewIntent(Intent intent);
    boolean onBackPressed();
    void onIntentFinished(int requestCode, int resultCode, Intent intent);
    void onResume();
    void onPause();
}
