/*
 * Central application context that builds and owns the database, sync engine, shell, translator,
 * GPS, display mask, structure, variable and authentication helpers, which share one
 * SwingDatabase. The constructor registers this object as listener of the application and the sync
 * engine, binds the main activity, then reads the app version and the auto-login and exit-target
 * flags from the database into the application parameters. saveUserInfo compares the current
 * tokens and device facts with the values last stored in the parameters, sends only the changed
 * ones to the server on a background task, and records them. Other components reach the shared
 * state through the getters.
 */
package swingMain.classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingAsyncTaskManager.SwingAsyncTaskManager;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManager;
import oblaVex.swingDatabase.SwingDataVariable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDisplayMask.SwingDisplayMask;
import oblaVex.swingGPS.SwingGpsConnector;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingNavigationController.SwingNavigationIcon;
import oblaVex.swingScript.SwingScriptDocument;
import oblaVex.swingScript.SwingScriptTokenCouple;
import oblaVex.swingShell.SwingShell;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingStructureCom.SwingStructureCom;
import oblaVex.swingSynchro.SwingSynchro;
import oblaVex.swingSynchro.SwingSynchroTaskListener;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingBackwardCompatibility;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingPlatformType;

public class SwingAppliData implements SwingSynchroTaskListener, SwingAppliScriptInterface {

    private SwingPlatformType platformType;

    private SwingDataVariable dbVariables;
    private SwingDatabase database;

    private SwingSynchro synchro;

    private SwingAppliDataListener listener;

    private SwingBackwardCompatibility backwardCompatibility;

    private SwingAsyncTaskManager asyncTaskManager;
    private SwingBarcodeScannerManager barcodeScannerManager;

    /**
     * Parameters passed in by the caller; saveUserInfo writes each changed value both here and
     * into application.getApplicationParams().
     */
    private SwingAppliParameters applicationParams;
    private SwingApplication application;
    private SwingShell shell;
    private SwingTranslator translator;
    private SwingUITheme uiTheme;
    private SwingGpsConnector gpsConnector;
    private SwingDisplayMask displayMask;
    private SwingStructureCom structureCom;

    /**
     * activity is the current screen and is replaced by setActivity; mainActivity stays the one
     * given to the constructor.
     */
    private SwingActivity activity;
    private SwingActivity mainActivity;

    /**
     * Both tokens are set together by setDeviceToken and are only sent by saveUserInfo when they
     * differ from the stored parameters.
     */
    private String deviceToken;
    private String firebaseDeviceToken;

    /**
     * Version of the application
     */
    private String applicationVersion;
    /**
     * Name of the application
     */
    private String applicationName;
    /**
     * The name of the selected table in the data set
     */
    private String dataTableName;


    private SwingBaseUserData baseUserData;

    private String codeFormarbo;

    /**
     * Captured by a runnable that setActivity posts to the UI thread, so it stays null until that
     * runnable has run.
     */
    private Thread currentUiThread;

    /**
     * Indicates whether the shell should be reloaded or not.
     */
    private boolean reloadShell;

    /**
     * containing true if map navigationController is opened, false otherwise
     */
    private boolean mapPopoverOpened;

    /**
     * The fingerprint authentication
     */
    private SwingAuthenticationSecurity authenticationSecurity;

    /**
     * getShellIconsToDisplay walks this HashMap, so the order of the returned elements follows the
     * map's iteration order, not insertion order.
     */
    private HashMap<String, SwingNavigationIcon> navigationIcons;

    private SwingScriptDocument scriptDocument;


    public final long RELEASE_TIMEOUT = 500;

    public SwingAppliData(String codeSyncEngine, SwingPlatformType pt, SwingAppliParameters appParam, SwingActivity mainAct, SwingApplication app) {
        platformType = pt;

        applicationParams = appParam;

        application = app;
        // Registers this object for application callbacks before any helper that might trigger
        // them is built.
        application.setListener(this);

        SwingMobileApplication.setListener(this);

        // The database must exist before setActivity, which calls database.setActivity.
        database = new SwingDatabase(mainAct, "SwingDatabase.swdb", application);
        mainActivity = mainAct;
        setActivity(mainAct);

        // The language singleton gets the database before any helper below can request
        // translations.
        SwingLanguage.getInstance().setDatabase(database);
        baseUserData = new SwingBaseUserData();
        // The sync engine shares baseUserData with this object, so authentication done through
        // synchro is visible to synchroTask.
        synchro = new SwingSynchro(mainAct, database, codeSyncEngine, baseUserData, appParam);
        synchro.setListenerTask(this);
        backwardCompatibility = new SwingBackwardCompatibility(database);
        shell = new SwingShell(this);
        translator = new SwingTranslator(this);
        gpsConnector = new SwingGpsConnector(this);
        displayMask = new SwingDisplayMask(database, this);
        structureCom = new SwingStructureCom(database);
        dbVariables = new SwingDataVariable(database, this);
        authenticationSecurity = new SwingAuthenticationSecurity(database);
        navigationIcons = new HashMap<String, SwingNavigationIcon>();
        scriptDocument = new SwingScriptDocument();

        // setAppVersion reads the package info from activity, so it must run after setActivity.
        setAppVersion();
        getAppSwitchMode();

    }

    public void setNewSyncEngine(String codeSyncEngine){
        // Builds the new engine with the current activity rather than the main one and
        // re-registers this object as its task listener.
        synchro = new SwingSynchro(activity, database, codeSyncEngine, baseUserData, applicationParams);
        synchro.setListenerTask(this);
    }

    private void setAppVersion() {
        try {
            // If the package is not found, applicationVersion stays null and getApplicationVersion
            // returns "".
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            applicationVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SwingMobile", "[SwingAppliData]{setAppVersion}", e);
        }
    }

    /**
     * <b>NOTE:</b> opens and closes database by itself.
     *
     * <p>
     *     The setting of the app switch mode is based on the basic variables database table.
     * </p>
     */
    public void getAppSwitchMode() {
        // Remembers the open state so the method closes the database only if it opened it itself.
        boolean wasOpen = database.isOpen();
        if (!wasOpen) { database.openDatabase(); }

        if ( database.tableExists("sw_data_basevariable") ) {
            String code = "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable LIKE 'mobileAllowAutoLogin'";
            String tmp  = database.executeScalarQueryWithString(code);
            // Example: with no matching row, tmp is null and Main.AllowAutoLogin is stored as "0";
            // a row with "1" stores "1".
            application.getApplicationParams().setParamWithCode("Main.AllowAutoLogin", (tmp == null ? "0" : tmp));

            code = "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable LIKE 'mobileGotoOnApplicationExit'";
            tmp  = database.executeScalarQueryWithString(code);
            application.getApplicationParams().setParamWithCode("Main.GotoOnApplicationExit", (tmp != null ? tmp : "0"));
            // The parameters file is written only when the base-variable table exists.
            application.getApplicationParams().updateFile();
        }

        if ( !wasOpen ) { database.closeDatabase(); }
    }

    public void initUIThemeWithThemeID(String themeID) {
        // Only the first call creates the theme; later calls with another themeID keep the
        // existing one.
        if (uiTheme == null) {
            uiTheme = new SwingUITheme(themeID, platformType, database, activity, application, applicationParams);
        }
    }

    public void initGPSConnectorWithTarget(Context target) {

    }

    public void initPeerNetworkWithDisplayName(String displayName) {

    }

    public void initBarcodeScannerManager() {
        // Created on first call; repeated calls reuse the same manager.
        if ( barcodeScannerManager == null ) {
            barcodeScannerManager = new SwingBarcodeScannerManager(this);
        }
    }

    public void initAsyncTaskManager() {
        if ( asyncTaskManager == null ) {
            asyncTaskManager = new SwingAsyncTaskManager();
        }
    }

    /**********************************************************************************************
     * SwingSynchroTaskListener | SwingAppliScriptInterface | SaveUserInfoTask
     **********************************************************************************************/

    @Override
    public void synchroTask(SwingSynchroTaskEnum enumVal) {
        switch (enumVal) {
            case REFRESH_SHELL:
                this.reloadShell = true;
                break;
            case REFRESH_LANGUAGE:
                // Languages are cleared and reset only when the user has a non-empty language
                // code; otherwise the current language stays.
                if ( baseUserData.getCodeLanguage() != null && baseUserData.getCodeLanguage().length() > 0 ) {
                    SwingLanguage.getInstance().clearAllLanguages();
                    SwingLanguage.getInstance().setCodeLanguage(baseUserData.getCodeLanguage());
                }
                break;
            case REFRESH_REPRESENTANT:
                if ( structureCom != null ) {
                    // Re-authenticates from the database first, because the tree and
                    // representative IDs used next are read from baseUserData.
                    baseUserData.authenticateUserWithDatabase(database);
                    structureCom.loadDataWithStructurecom_ID(baseUserData.getBaseUserTreeId());
                    structureCom.loadDataWithRepresentant_ID(baseUserData.getBaseUserId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void saveUserInfo() {
        // name and value are parallel lists; each entry's code and value are added at the same
        // index.
        ArrayList<String> name  = new ArrayList<String>();
        ArrayList<String> value = new ArrayList<String>();

        boolean addedDeviceToken     = false;
        boolean addedMobileApp       = false;
        boolean addedAppVersion      = false;
        boolean addedOsName          = false;
        boolean addedOsVersion       = false;
        boolean addedFirebaseToken   = false;

        //deviceToken
        String  sampleStr = application.getApplicationParams().getParamWithCode("Main.DeviceToken");
        // A null token is never sent. Example: stored "abc" and current "abc" adds nothing;
        // current "xyz" adds deviceToken=xyz.
        if ( deviceToken != null && !deviceToken.equals(sampleStr) ) {
            addedDeviceToken = true;
            name.add("deviceToken");
            value.add(deviceToken);
        }

        //firebaseToken
        sampleStr = application.getApplicationParams().getParamWithCode("Main.FirebaseDeviceToken");
        if ( firebaseDeviceToken != null && !firebaseDeviceToken.equals(sampleStr) ) {
            addedFirebaseToken = true;
            name.add("firebaseDeviceToken");
            value.add(firebaseDeviceToken);
        }

        //MobileApplication
        sampleStr = application.getApplicationParams().getParamWithCode("Main.MobileApplication");
        String packageName = SwingDeviceInfo.getApplicationIdentifier(activity);
        // Compared with the stored Main.MobileApplication value; a null identifier is skipped.
        if ( packageName != null && !packageName.equals(sampleStr) ) {
            addedMobileApp = true;
            name.add("mobileApplication");
            value.add(packageName);
        }

        //appVersion
        sampleStr = application.getApplicationParams().getParamWithCode("Main.ApplicationVersion");
        String curAppVersion = SwingDeviceInfo.getApplicationVersion(activity, true);
        if ( curAppVersion != null && !curAppVersion.equals(sampleStr) ) {
            addedAppVersion = true;
            name.add("applicationVersion");
            value.add(curAppVersion);
        }

        //osName
        sampleStr = application.getApplicationParams().getParamWithCode("Main.OsName");
        // Always "Android"; it is sent only until the stored Main.OsName matches it.
        if ( !("Android").equals(sampleStr) ) {
            addedOsName = true;
            name.add("osName");
            value.add("Android");
        }

        //osVersion
        sampleStr = application.getApplicationParams().getParamWithCode("Main.OsVersion");
        int osVers = Build.VERSION.SDK_INT;
        // The API level as text, for example 33 becomes "33", compared with the stored
        // Main.OsVersion.
        String osVersion = Integer.toString(osVers);
        if ( !osVersion.equals(sampleStr) ) {
            addedOsVersion = true;
            name.add("osVersion");
            value.add(osVersion);
        }

        // The task starts only when at least one value changed; the parameters are written right
        // after execute, without waiting for the task, and onPostExecute only logs a failure.
        if ( addedDeviceToken || addedMobileApp || addedAppVersion || addedOsName || addedOsVersion || addedFirebaseToken ) {
            SaveUserInfoTask task = new SaveUserInfoTask(name, value);
            task.execute();

            if ( addedDeviceToken ) {
                application.getApplicationParams().setParamWithCode("Main.DeviceToken", (deviceToken != null ? deviceToken : ""));
                applicationParams.setParamWithCode("Main.DeviceToken", (deviceToken != null ? deviceToken : ""));
            }

            if ( addedFirebaseToken ) {
                application.getApplicationParams().setParamWithCode("Main.FirebaseDeviceToken", (firebaseDeviceToken != null ? firebaseDeviceToken : ""));
                applicationParams.setParamWithCode("Main.FirebaseDeviceToken", (firebaseDeviceToken != null ? firebaseDeviceToken : ""));
            }

            if ( addedMobileApp ) {
                application.getApplicationParams().setParamWithCode("Main.MobileApplication", (packageName != null ? packageName : ""));
                applicationParams.setParamWithCode("Main.MobileApplication", (packageName != null ? packageName : ""));
            }

            if ( addedAppVersion ) {
                application.getApplicationParams().setParamWithCode("Main.ApplicationVersion", (curAppVersion != null ? curAppVersion : ""));
                applicationParams.setParamWithCode("Main.ApplicationVersion", (curAppVersion != null ? curAppVersion : ""));
            }

            if ( addedOsName ) {
                application.getApplicationParams().setParamWithCode("Main.OsName", "Android");
                applicationParams.setParamWithCode("Main.OsName", "Android");
            }

            if ( addedOsVersion ) {
                application.getApplicationParams().setParamWithCode("Main.OsVersion", osVersion);
                applicationParams.setParamWithCode("Main.OsVersion", osVersion);
            }

            // Only the application's parameter file is written here; applicationParams receives
            // the same values but updateFile is not called on it in this method.
            application.getApplicationParams().updateFile();
        }
    }

    public SwingDatabase cloneDatabase() {
        // Returns the same database instance held in the field.
        return database;
    }

    @Override
    public void runScript(String code, SwingShellScriptManagerItemType type, ArrayList<SwingScriptTokenCouple> scriptTokens) {
        // The script runs against the shell's current view and that view's studio player, so the
        // shell must already show a view.
        shell.getScriptManager().runScriptWithCode(
                code,
                shell.getShellMainView().getCurrentView(),
                shell.getShellMainView().getCurrentView().getStudioPlayer(),
                type,
                scriptTokens);
    }

    /**********************************************************************************************
     * Getters and Setters
     **********************************************************************************************/

    public SwingAppliDataListener getListener() {
        return listener;
    }

    public void setListener(SwingAppliDataListener listener) {
        this.listener = listener;
    }

    public boolean isReloadShell() {
        return reloadShell;
    }

    public void setReloadShell(boolean reloadShell) { this.reloadShell = reloadShell; }

    public SwingApplication getApplication() {
        return application;
    }

    public SwingDatabase getDatabase() {
        return database;
    }

    public SwingBackwardCompatibility getBackwardCompatibility() {
        return backwardCompatibility;
    }

    public SwingSynchro getSynchro() {
        return synchro;
    }

    public SwingShell getShell() {
        return shell;
    }

    public SwingTranslator getTranslator() { return translator; }

    public SwingUITheme getUITheme() {
        return uiTheme;
    }

    public SwingGpsConnector getGpsConnector() { return gpsConnector; }

    public SwingDisplayMask getDisplayMask() { return displayMask; }

    public SwingStructureCom getStructureCom() { return structureCom; }

    public SwingDataVariable getDbVariables() { return dbVariables; }

    public SwingPlatformType getPlatformType() { return platformType; }

    public String getCodeFormarbo() {
        // Returns "" instead of null.
        return codeFormarbo == null ? "" : codeFormarbo;
    }

    public void setCodeFormarbo(String codeFormarbo) {
        this.codeFormarbo = codeFormarbo;
    }

    public SwingBaseUserData getBaseUserData() {
        return baseUserData;
    }

    public String getDeviceToken() { return deviceToken; }

    public void setDeviceToken(String deviceToken, String firebaseToken) {
        this.deviceToken = deviceToken;
        this.firebaseDeviceToken = firebaseToken;
    }

    public SwingBarcodeScannerManager getBarcodeScannerManager() { return barcodeScannerManager; }

    public SwingAsyncTaskManager getAsyncTaskManager() { return asyncTaskManager; }

    public SwingActivity getActivity() { return activity; }

    public SwingActivity getMainActivity() { return mainActivity; }

    public void setActivity(final SwingActivity activity) {
        this.activity = activity;
        database.setActivity(activity);
        // runOnUiThread runs the runnable at once when called on the UI thread, otherwise it posts
        // it, so currentUiThread may be set after this method returns.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentUiThread(Thread.currentThread());
            }
        });
    }

    public Thread getCurrentUiThread() {
        return currentUiThread;
    }

    private void setCurrentUiThread(Thread currentUiThread) {
        this.currentUiThread = currentUiThread;
    }

    public String getApplicationVersion() { return applicationVersion == null ? "" : applicationVersion; }

    public String getApplicationName() {
        return applicationName == null ? "" : applicationName;
    }

    /**
     * Returns "" when no application is set.
     */
    public String getApplicationPath() { return application == null ? "" : application.getApplicationPath(); }

    public SwingAppliParameters getApplicationParams() { return applicationParams; }

    public String getDataTableName() {
        return dataTableName;
    }

    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    public void setMapPopoverOpened(boolean mapPopoverOpened) {
        this.mapPopoverOpened = mapPopoverOpened;
    }

    public boolean isMapPopoverOpened() {
        return mapPopoverOpened;
    }

    public boolean useFingerprintAuthentication() {
        return authenticationSecurity.useFingerprintAuthentication();
    }

    public HashMap<String, SwingNavigationIcon> getNavigationIcons() { return navigationIcons; }

    /**
     * Collects the element of each navigation icon into a new list; an empty map gives an empty
     * list.
     */
    public ArrayList<SwingShellElement> getShellIconsToDisplay() {
        ArrayList<SwingShellElement> elementList = new ArrayList<SwingShellElement>();

        for (Map.Entry<String, SwingNavigationIcon> entry : navigationIcons.entrySet()) {
            elementList.add(entry.getValue().getElement());
        }

        return elementList;
    }

    public SwingScriptDocument getScriptDocument() {
        return scriptDocument;
    }

    /**
     * doInBackground runs on a worker thread and reads the outer synchro field at that moment, so
     * an engine swapped in by setNewSyncEngine before the task runs is the one used; onPostExecute
     * runs on the UI thread.
     */
    private class SaveUserInfoTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<String> codes;
        private ArrayList<String> values;

        public SaveUserInfoTask(ArrayList<String> codes, ArrayList<String> values) {
            this.codes  = codes;
            this.values = values;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return synchro.saveUserInfo(codes, values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if ( !success ) {
                Log.w("SwingMobile", "[SaveUserInfoTask]{onPostExecute()} Unable to save user info to the server");
            }
        }

    }
}
