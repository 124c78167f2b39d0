/*
 * Models one application instance: an id, a folder under the documents area, and a settings file
 * "SwingMobile.rsw" held in a SwingAppliParameters object. The constructor resolves the absolute
 * data path, can create the settings file, loads it, and reads the solution from the global
 * parameters. When a company code is given, it also seeds and saves the first settings. Most
 * getters and setters read or write named "Main.*" settings, and each setter saves at once through
 * updateFile. Lifecycle hooks pass stored script code to a listener, and the static helpers
 * resolve a synchronization URL either from a caller-given URL or by querying a directory service.
 */
package oblaVex.swingApplication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.File;

import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingAppliScriptInterface;

import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.swingShellScriptManager.SwingShellScriptManagerItemType;
import oblaVex.swingSynchro.swingSyncTools.SwingSynchroProxy;
import oblaVex.swingUtils.SwingConvert;

public class SwingApplication {
    /**
     * Base name of the application's database, and dropDatabase appends ".swdb" to it.
     */
    public static final String SWINGDATABASE_FILENAME = "SwingDatabase";
    public static final String SWINGDATABASECONFIG_FILENAME = "SwingDatabaseConfig";

    private String applicationId;
    private String applicationPath;
    private String absoluteApplicationPath;
    private String applicationSolution;
    private String description;
    private boolean reloadDb;

    /**
     * Script code for the two lifecycle hooks; null or empty means the hook does nothing.
     */
    private String scriptCodeOnApplicationBecomeActive;
    private String scriptCodeOnApplicationOnExit;

    /**
     * Runs the hook scripts; while it is null, both hooks skip their scripts.
     */
    private SwingAppliScriptInterface listenerScript;

    /**
     * Every "Main.*" setting read or written by this class lives in this object, which is backed
     * by the settings file.
     */
    private SwingAppliParameters applicationParams;

    /**
     * A null companyCode means an existing instance is being reloaded, so the settings file is
     * only read and nothing is written; checkPath asks for the settings file path to be checked or
     * created first.
     */
    public SwingApplication(String applicationId, String companyCode, int deviceformat, String applicationPath, boolean checkPath, Context context) {
        // Settings file path relative to the documents area, e.g. applicationPath
        // "Applications/[id]" gives "Applications/[id]/SwingMobile.rsw".
        String relativePath = applicationPath + File.separator + "SwingMobile.rsw";

        this.applicationId = applicationId;
        this.applicationPath = applicationPath;

        // computeAbsoluteAppPath reads this.applicationPath, so the field must be assigned before
        // this call; the method also sets the field itself.
        this.absoluteApplicationPath = computeAbsoluteAppPath(context);
        this.reloadDb = false;

        // check or create settings file
        if (checkPath) {
            SwingFile.CheckFilePathInDocuments(relativePath, false, context);
        }

        //----------------------------------------------
        // open settings file
        //----------------------------------------------
        this.applicationParams = new SwingAppliParameters(SwingFile.pathInDocumentsWithFolderName(relativePath, context));

        //----------------------------------------------
        // Application Solution
        //----------------------------------------------
        SwingMobileApplication application = (SwingMobileApplication) context.getApplicationContext();
        // The solution comes from a global static parameter, not from this instance's settings.
        this.applicationSolution = SwingMobileApplication.getStringParameter("SOLUTION");

        //----------------------------------------------
        // Initialization
        //----------------------------------------------
        if (companyCode != null) {
            this.applicationParams.setParamWithCode("Main.CompanyCode", companyCode);
            // Settings are stored as text, so the device format is written as a decimal string,
            // e.g. 2 becomes "2".
            this.applicationParams.setParamWithCode("Main.DeviceFormat", String.format("%d", deviceformat));
            this.applicationParams.setParamWithCode("Main.LayoutWasChosenByUser", "0"); //Par defaut l'application n'utilise pas le layout choisi par utilisateur
            // save to file
            this.applicationParams.updateFile();
        }
    }
    //--------------------------------
    // Getters and Setters
    //--------------------------------
    //region Getters and Setters
    public String getCompanyCode() {
        // Falls back to the global DEFAULT_COMPANY_CODE when no company code is stored.
        return getApplicationParams().getParamWithCode("Main.CompanyCode",
                SwingMobileApplication.getStringParameter("DEFAULT_COMPANY_CODE"));
    }
    public int getDeviceFormat() {
        // The stored text is parsed back to an int; Integer.parseInt throws NumberFormatException
        // if it is not a decimal integer.
        return Integer.parseInt(getApplicationParams().getParamWithCode("Main.DeviceFormat",
                String.format("%d", SwingMobileApplication.getDefaultDeviceFormat())));
    }
    public void setDeviceFormat(int deviceFormat) {
        // Each call rewrites the settings file right away.
        applicationParams.setParamWithCode("Main.DeviceFormat", String.format("%d", deviceFormat));
        applicationParams.updateFile();
    }

    public boolean isBiometricAuthentication() {
        // Stored as text through SwingConvert; "0" is used when the setting is absent.
        return SwingConvert.stringToBoolean(this.applicationParams.getParamWithCode("Main.BiometricAuthentication", "0"));
    }
    public void setBiometricAuthentication(boolean isBiometricAuthentication) {
        applicationParams.setParamWithCode("Main.BiometricAuthentication", SwingConvert.booleanToString(isBiometricAuthentication));
        applicationParams.updateFile();
    }

    public String getUserName() {
        return this.applicationParams.getParamWithCode("Main.UserName");
    }

    public String getApplicationSolution() {
        return applicationSolution;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAbsoluteApplicationPath() {
        return this.absoluteApplicationPath;
    }

    public String getApplicationPath() {
        return this.applicationPath;
    }

    public String getDescription() {
        // An explicit description is kept only when both the company code and the user name are
        // non-empty. When it is null or empty, it becomes "user @ code", e.g. user "u1" and code
        // "C01" give "u1 @ C01". If either setting is missing or empty, the result is "".
        String _desc = this.description;
        String companyCode = this.applicationParams.getParamWithCode("Main.CompanyCode");
        String username = this.applicationParams.getParamWithCode("Main.UserName");

        if ((companyCode != null) && (username != null) && (companyCode.length() != 0) && (username.length() != 0)) {
            if ((description == null) || (description.length() == 0)) {
                _desc = username + " @ " + companyCode;
            }
        } else {
            _desc = "";
        }

        return _desc;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public SwingAppliParameters getApplicationParams() {
        return applicationParams;
    }

    public boolean getReloadDb() { return this.reloadDb; }
    //endregion

    //--------------------------------
    // Actions
    //--------------------------------
    //region Actions
    public boolean dropDatabase(Context context) {
        boolean _isDeleted = false;

        // Builds a database object for this instance's "SwingDatabase.swdb" and closes it if it is
        // open, so the drop runs on a closed database.
        SwingDatabase _database = new SwingDatabase(context, SWINGDATABASE_FILENAME + ".swdb", this);

        if (_database.isOpen()) {
            _database.closeDatabase();
        }

        _isDeleted = _database.dropDatabase();

        return _isDeleted;
    }
    public void applicationDidBecomeActive() {
        // The script runs only when there is non-empty code and a listener.
        if ((this.scriptCodeOnApplicationBecomeActive != null) && (this.scriptCodeOnApplicationBecomeActive.length() > 0)) {
            if (this.listenerScript != null) {
                this.listenerScript.runScript(this.scriptCodeOnApplicationBecomeActive, SwingShellScriptManagerItemType.ApplicationBecomeActive, null);
            }
        }
    }
    /**
     * Returns true when the caller may end the application now. It returns false once the exit
     * script has been handed to the listener, so the end of the application is left to that
     * script.
     */
    public boolean applicationDidOnExit() {
        boolean shouldTerminate = true;

        if ((this.scriptCodeOnApplicationOnExit != null) && (this.scriptCodeOnApplicationOnExit.length() > 0)) {
            if (this.listenerScript != null) {
                this.listenerScript.runScript(this.scriptCodeOnApplicationOnExit, SwingShellScriptManagerItemType.ApplicationOnExit, null);
                shouldTerminate = false;
            }
        }

        return shouldTerminate;
    }
    // company name if set, otherwise the company code
    public String applicationName() {
        String companyCode = this.applicationParams.getParamWithCode("Main.CompanyCode");
        String companyName = this.applicationParams.getParamWithCode("Main.CompanyName");
        return (companyName.length() > 0) ? companyName : companyCode;
    }
    public String applicationInformations() {
        String companyCode = this.applicationParams.getParamWithCode("Main.CompanyCode");
        String username = this.applicationParams.getParamWithCode("Main.UserName");
        // Unlike getDescription, this ignores any stored description and gives "user @ code"
        // whenever the user name is non-empty, even if the company code is empty.
        return (username.length() > 0) ? username + " @ " + companyCode : "";
    }
    //endregion
    //--------------------------------
    // Private Methods
    //--------------------------------
    //region Private Methods
    private String computeAbsoluteAppPath(Context context) {
        // Builds the path as the package's data directory, then "Documents", then applicationPath,
        // looked up for the app's own package.
        PackageInfo packageInfo = null;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String dataDir = packageInfo.applicationInfo.dataDir;

        absoluteApplicationPath = dataDir + File.separator + "Documents" + File.separator + applicationPath;
        return absoluteApplicationPath;
    }
    /**
     * Walks the folder tree depth-first and sums the lengths of all files in bytes, using a float
     * accumulator.
     */
    private float calculAppSizeInBytes(String dir) {
        float result = 0;
        File fileList[] = new File(dir).listFiles();
        for (File file : fileList) {
            if (file.isDirectory()) {
                result += calculAppSizeInBytes(file.getAbsolutePath());
            } else {
                result += file.length();
            }
        }
        return result;
    }
    /**
     * Any exception while walking the tree is printed, and the method then returns 0.
     */
    public float getSizeInMB() {
        float result = 0f;
        try {
            result = SwingConvert.bytesToMegaBytes(calculAppSizeInBytes(this.absoluteApplicationPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //endregion

    //--------------------------------
    // Listeners
    //--------------------------------
    public void setListener(SwingAppliScriptInterface listener) {
        this.listenerScript = listener;
    }
    //region

    //--------------------------------
    // Script Code
    //--------------------------------
    public void setScriptCodeOnApplicationBecomeActive(String newCode) {
        this.scriptCodeOnApplicationBecomeActive = newCode;
    }
    public void setScriptCodeOnApplicationOnExit(String newCode) {
        this.scriptCodeOnApplicationOnExit = newCode;
    }
    //endregion

    //--------------------------------
    // Static Methods
    //--------------------------------
    //region Static Methods
    public static String[] getApplicationSynchroUrlAttributesWithCompanyCode(String companyCode, Context context, String url) {
        // If a URL is given, the result is [companyCode, companyCode, url] with no network call.
        // Otherwise the directory service is queried with the company code and the fixed key. A
        // failure yields a single element that starts with "error:" and carries a localized
        // message. A success yields the response split on ";".
        String[] result = null;

        if ((url != null) && (!url.isEmpty())) {
            result = new String[3];
            result[0] = companyCode;
            result[1] = companyCode;
            result[2] = url;
        }
        else {
            String urlServerInfoService = "https://directory.example/AppDirectory.asmx"; // url du service web d'annuaire
            String companyCodeServerInfoService = "YOUR_MASTER_KEY";  // Company code associé

            SwingSynchroProxy synchroProxy = new SwingSynchroProxy(urlServerInfoService, context);

            SwingError swingError = new SwingError();

            StringBuilder appInfo = synchroProxy.getApplicationInfoAsCsvWithMasterKey(companyCode, companyCodeServerInfoService, swingError);
            // Three signs of failure are checked: no response, an error set on swingError, or
            // response text that begins with "error:".
            if ((null == appInfo) || (null != swingError.getError()) || appInfo.toString().startsWith("error:")) {
                String errorResponse = "error:";

                SwingLanguage swingLanguage = SwingLanguage.getInstance();
                errorResponse += swingLanguage.getTextWithKey("SwingMobileViewController_mgApplicationNotFound", SwingLanguageKeys.App_mgApplicationNotFound);


                result = new String[1];
                result[0] = errorResponse;
            }
            else {
                // Callers read index 2 of these fields as the synchronization URL.
                result = appInfo.toString().split(";");
            }

        }

        return result;
    }
    /**
     * Passes a null URL, so the directory service is always queried. The result is the error text
     * itself, the third field, or null when fewer than three fields come back; e.g. "A;B;C" gives
     * "C" and "A;B" gives null.
     */
    public static String getApplicationSynchroUrlWithCompanyCode(String companyCode, Context context) {
        String result = null;
        // ===================================
        // Get app info with company code
        // ===================================

        String[] appInfo = getApplicationSynchroUrlAttributesWithCompanyCode(companyCode, context, null);

        // The error check comes first, so a one-element error array returns its message instead of
        // null.
        if ((appInfo.length >= 1) && (appInfo[0].startsWith("error:"))) {
            result = appInfo[0];
        }
        else if (appInfo.length >= 3) {
            result = appInfo[2];
        }

        return result;
    }
    //endregion

}
