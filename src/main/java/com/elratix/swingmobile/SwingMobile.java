/*
 * Launcher activity that fixes the engine's configuration, starts the main Swing activity for
 * result, and reacts to how that activity ends. onCreate marks the application as started, which
 * SwingContactManager reads. It stores each parameter on the shared SwingMobileApplication and
 * sets swingV4 before calling startSwingMobileActivity, which reads that flag to pick the v4 or
 * the older main activity. onActivityResult closes the launcher on cancel, opens the shell view on
 * a reload code and restarts the main activity on a quit code. Any other code records whether the
 * main activity reported itself destroyed, and onRestart uses that flag to relaunch it.
 */
package com.elratix.swingmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elratix.swingmobileengine.QuateRixServiceListener;
import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.forms.SwingMobileMainActivity;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

public class SwingMobile extends Activity implements QuateRixServiceListener

{

    /**
     * Set from the result extra when the child reports it was destroyed; startSwingMobileActivity
     * clears it, so one report causes at most one relaunch from onRestart.
     */
    private boolean boolSwingMobileActivityWasDestroyed = false;
    /**
     * Static, so its value is shared by every instance of this activity in the process.
     */
    private static boolean swingV4;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SwingMobileApplication.swingMobileStarted = true;

        if (BuildConfig.IS_DEBUG == true) {
            FirebaseCrashlytics.getInstance().setCustomKey("ENVIRONMENT", "DEV");
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("ENVIRONMENT", "PRODUCTION");
        }

        // Every parameter is stored before startSwingMobileActivity runs at the end of onCreate.
        SwingMobileApplication swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("DEFAULT_COMPANY_CODE", "ISB");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("DATABASE_ENCRYPTION", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD", "1");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("USE_CACHE_FOLDER", "1");

        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_DEVICE_NAME_IPHONE", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_DEVICE_NAME_IPAD", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_DEVICE_NAME_ANDROID", "0");

        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("LAUNCH_MODE", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("OVERRIDE_ANIMATIONS", "1");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FULLSCREEN_BACKGROUND", "1");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("BUTTON_CREATE_ACCOUNT_VISIBLE", "0");

        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_FIXED_SIZE_APPLICATION", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_FIXED_SIZE_RESIZE_THRESHOLD", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_FIXED_SIZE_RESIZE_RATIO_THRESHOLD", "0");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_FIXED_SIZE_APPLICATION_WIDTH", "320");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("FORCE_FIXED_SIZE_APPLICATION_HEIGHT", "460");
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        // The only parameter passed as an integer rather than a string.
        swingMobileApplication.setParameter("SWING_VERSION", 4);
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("SOLUTION", "SWS4");
        // Must come before startSwingMobileActivity, which reads this flag to choose the activity
        // class.
        swingV4 = true;
        swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        swingMobileApplication.setParameter("SWING_APPLICATION_ID", BuildConfig.APPLICATION_ID);


        startSwingMobileActivity();

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Relaunches only when the last result said the main activity was destroyed; otherwise
        // returning to this launcher changes nothing.
        if (boolSwingMobileActivityWasDestroyed == true)
        {
            startSwingMobileActivity();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED closes this launcher too.
        if (resultCode == RESULT_CANCELED){

            finish();
        }
        else if (resultCode == SwingShellMainView.RELOAD_SHELL_AFTER_FINISH)
        {
            // Forwards the returned extras, so the shell view starts with what the finishing
            // activity passed back.
            startSwingShellMainView(data.getExtras());
        }
        else if (resultCode == SwingShellMainView.QUIT_SHELL)
        {
            startSwingMobileActivity();
        }
        // swing mobile activity was destroyed
        else
        {
            // Any other code, for example RESULT_OK (-1), lands here; a missing extra reads as
            // false, so onRestart will not relaunch.
            boolSwingMobileActivityWasDestroyed = data.getBooleanExtra("SwingMobileIntentWasDestroyed", false);
        }
    }

    @Override
    public void onRegister(String id) {
        SwingMobileApplication swingMobileApplication = (SwingMobileApplication) getApplicationContext();
        // Delegates the registration id to the application object.
        swingMobileApplication.onRegister(id);
    }

    private void startSwingShellMainView(Bundle extras){
        Intent swingSwingShellActivity = new Intent(SwingMobile.this, SwingShellMainView.class);
        swingSwingShellActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (extras != null)
            swingSwingShellActivity.putExtras(extras);
        // Started for result, so when the shell finishes its result code comes back through
        // onActivityResult.
        startActivityForResult(swingSwingShellActivity, 0);
    }


    private void startSwingMobileActivity()
    {
        // Cleared before launching, so an old destroyed flag cannot trigger a second launch from
        // onRestart.
        boolSwingMobileActivityWasDestroyed = false;
        Intent intent;
        if(swingV4) {
            intent = new Intent(SwingMobile.this, SwingMobileMainActivity_v4.class);
        } else {
            intent = new Intent(SwingMobile.this, SwingMobileMainActivity.class);
        }
        // Clear-top with single-top reuses an existing instance of the target in the task instead
        // of stacking a new one above it.
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // Request code 0 is never checked; onActivityResult branches on the result code alone.
        startActivityForResult(intent, 0);
    }
}
