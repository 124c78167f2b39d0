/*
 * Copies the current application's id and solution, plus four of its stored settings (company
 * code, company name, user language and database version), into Crashlytics custom keys, so crash
 * reports show which application instance and data version was running.
 */
package oblaVex.crashlytics;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import swingMain.classes.SwingAppliParameters;

import oblaVex.swingApplication.SwingApplication;

/**
 * Manage all Crashlytics custom keys.
 */
public class CrashlyticsCustomKeysManager {
    public static void loadCustomKeysWithCurrentApplication(Activity activity, SwingApplication swingApplication){
        final String applicationId = swingApplication.getApplicationId();
        final String applicationSolution = swingApplication.getApplicationSolution();
        SwingAppliParameters swingAppliParameters = swingApplication.getApplicationParams();
        // Each lookup passes "" as the default, so a setting missing from the settings file is
        // sent as an empty key value.
        final String companyCode = swingAppliParameters.getParamWithCode("Main.CompanyCode", "");
        final String companyName = swingAppliParameters.getParamWithCode("Main.CompanyName", "");
        final String userLanguage = swingAppliParameters.getParamWithCode("Main.UserLanguage", "");
        final String databaseVersion = swingAppliParameters.getParamWithCode("Main.DatabaseVersion", "");
        // Set custom keys
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("APPLICATION_ID", applicationId);
        crashlytics.setCustomKey("APPLICATION_SOLUTION", applicationSolution);
        crashlytics.setCustomKey("COMPANY_CODE", companyCode);
        crashlytics.setCustomKey("COMPANY_NAME", companyName);
        crashlytics.setCustomKey("USER_LANGUAGE", userLanguage);
        crashlytics.setCustomKey("DATABASE_VERSION", databaseVersion);
    }
}
