/*
 * Runs the login entry screen: it picks the startup application from the stored application list,
 * loads that application's parameters and local database state, and sets the language. Depending
 * on the parameter that marks the server process as done, it then shows either the company-code
 * form or the user login form. After a login it loads the user's tree on a background task and
 * starts the shell activity for a result, finishing itself when that result arrives. The instance
 * fields currentApplication, appliParameters and appliData are replaced whenever the selected
 * application changes. Static fields on SwingMobileApplication, such as autoStart, weavy,
 * switchApplicationId and appliData, carry state between this activity and the rest of the app.
 * The order of calls matters: setCurrentApplication must run before the login and company managers
 * are built, and the logo update needs the login manager already built.
 */
package swingMain.formsv4;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.elratix.swingmobileengine.QuateRixServiceListener;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobileengine.SwingMobileAutoStart;
import com.elratix.swingmobilelib.R;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAndroidPermissionManager;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.classes.SwingCompanyAndSyncURL;
import swingMain.classes.SwingUserLoginManagerListener;
import swingMain.forms.SwingLoadingView;

import oblaVex.crashlytics.CrashlyticsCustomKeysManager;
import oblaVex.swingApplication.Forms.SwingApplicationListener;
import oblaVex.swingApplication.Forms.SwingApplicationView;
import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageItem;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingLanguage.SwingLanguageList;
import oblaVex.swingLanguage.forms.SwingLanguageListener;
import oblaVex.swingLanguage.forms.SwingLanguagePopup;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingPlatformType;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Acts as the listener for the chooser buttons, the language popup, the application chooser, the
 * company-code and URL check, the login outcome and push-token registration, so most of the flow
 * after onCreate arrives through these callbacks.
 */
public class SwingMobileMainActivity_v4 extends SwingActivity implements
        View.OnClickListener, SwingLanguageListener,
        SwingApplicationListener,
        SwingCompanyAndSyncURL,
        SwingUserLoginManagerListener,
        QuateRixServiceListener
{
    private static final String TAG = "SwingMobileMainActivity";
    /**
     * Passed as the request code when the shell activity is started; onActivityResult does not
     * check it.
     */
    private static final int LOAD_TREE_SUCCESS = 4269;
    private static final int LOAD_TREE_FAIL = 64017;

    /**
     * Joined to the application folder to build databaseFilePath, and passed to every
     * SwingDatabase opened here.
     */
    public static final String SWINGDATABASE_FILENAME = "SwingDatabase.swdb";
    /**
     * Extra set to true in the result intent right after the shell is launched, so the caller of
     * this activity can see it.
     */
    public static final String SWINGMOBILE_INTENT_WAS_DESTROYED = "SwingMobileIntentWasDestroyed";

    private RelativeLayout mainLayout;
    private FrameLayout formContainer;
    private ImageView logo;
    private ImageView background;

    private ImageButton btLanguageChooser;
    private ImageView btAppChooser;
    private TextView txAppChooser;
    private TextView txChevron;
    private TextView txPlayerVersion;

    /**
     * Replaced on every setCurrentApplication call; the managers below are built from whichever
     * instance is current at that moment.
     */
    private SwingAppliParameters appliParameters;
    private SwingAppliData appliData;
    /**
     * Both managers are rebuilt in several callbacks, so code must always reach them through these
     * fields rather than keep its own reference.
     */
    private SwingCompanyManager companyManager;
    private SwingUserLoginManager userLoginManager;
    private SwingLoadingView loadingView;

    private SwingApplicationView appChooserView;
    /**
     * Rebuilt from storage by getStartupApplication; applicationGotoOnExit uses it to resolve a
     * switch target.
     */
    private SwingApplicationList applicationList = null;
    private SwingLanguageList languageList;

    private SharedPreferences sharedPreferences;

    private SwingApplication currentApplication;
    private String databaseFilePath;
    /**
     * Reset to false for each selected application and set to true only by LoadTreeForUserTask on
     * its background thread; loadTreeForUserDidFinish reads it afterwards on the UI thread.
     */
    private boolean userTreeLoaded;

    /**
     * Null when the application's theme folder has no matching image; the built-in drawable for
     * the solution is shown instead.
     */
    private Bitmap backgroundImagePortrait;
    private Bitmap backgroundImageLandscape;

    private String solutionName; // SWB4 | SWS4 | VETS | WEAVY

    /**
     * Filled at once by setGcmServiceListener and updated by onRegister.
     */
    private String deviceToken;
    /**
     * Set asynchronously by the Firebase token task, so it can still be null when
     * setCurrentApplication first hands tokens to appliData; validateUserLoginWitDbDidFinish hands
     * them over again.
     */
    private String firebaseDeviceToken;

    /**
     * Builds the whole screen in a fixed order: font scale, relaunch check, layout choice by
     * solution, tokens, view lookups, background, optional autostart project from the database,
     * current application, loading view, managers, images, then the company or login form, consent
     * popup and permission requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated text ignores the system font-size setting.
        this.adjustFontScale(this.getResources()); // à supprimer

        AndroidThreeTen.init(this); // Enable Android ThreeTenBp
        SwingFontManager.initFontManager(this);

        // Relaunch from the first activity and kill this process
        sharedPreferences = getSharedPreferences("MainSwingMobilePrefs", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("MustRelaunchFromFirstActivity", false)) {
            // Uses commit, which writes synchronously, because the process is killed right after
            // and an asynchronous apply could be lost, which would trigger the relaunch again on
            // the next start.
            sharedPreferences.edit().remove("MustRelaunchFromFirstActivity").commit();
            Intent newIntent;
            try {
                // If the class cannot be found, the stack trace is printed and the process is
                // still killed.
                newIntent = new Intent(this, Class.forName("com.elratix.swingmobile.SwingMobile"));
                this.startActivity(newIntent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        }

        // The parameter is cast to String and compared with equals below, so it must be present.
        solutionName = (String) SwingMobileApplication.getParameter("SOLUTION");

        // The static weavy flag set here is read later by the background and logo code, so it must
        // be set before either runs.
        if (solutionName.equals("WEAVY")) {
            SwingMobileApplication.weavy = true;
            setContentView(R.layout.weavy_main_login);
        } else {
            SwingMobileApplication.weavy = false;
            setContentView(R.layout.sw_main_login);
        }

        SwingMobileApplication baseApplication = (SwingMobileApplication) getBaseContext().getApplicationContext();

        // True only when SWING_VERSION equals 4; it decides whether setApplicationLanguage tries
        // the database language list.
        SwingMobileApplication.swingV4 = (SwingMobileApplication.getIntParameter("SWING_VERSION") == 4); // à supprimer quand nettoyage classes v3

        SwingMobileApplication applicationContext = (SwingMobileApplication) getBaseContext().getApplicationContext();
        // Builds the provider authority as the application id plus ".fileprovider", for example
        // "a.b" gives "a.b.fileprovider".
        SwingMobileApplication.EXTERNAL_FILE_PROVIDER = SwingMobileApplication
                .getStringParameter("SWING_APPLICATION_ID") + ".fileprovider";

        // Returns the current token at once and registers this activity so onRegister receives
        // later tokens.
        deviceToken = ((SwingMobileApplication) getApplicationContext()).setGcmServiceListener(this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure only a warning is logged and firebaseDeviceToken stays as it was.
            if (!task.isSuccessful()) {
                Log.w(TAG, "firebaseDeviceToken : Fetching FCM registration token failed", task.getException());
                return;
            }
            firebaseDeviceToken = task.getResult();

            Log.d(TAG, "firebaseDeviceToken : " + firebaseDeviceToken);
        });

        this.mainLayout = findViewById(R.id.sw_main_layout);

        this.formContainer = findViewById(R.id.sw_main_formcontainer);
        this.txPlayerVersion = findViewById(R.id.sw_main_text_version);
        this.btLanguageChooser = findViewById(R.id.sw_main_language_chooser);
        this.background = findViewById(R.id.sw_main_background);
        this.logo = findViewById(R.id.sw_main_logo);

        // The Weavy layout uses text views drawn with icon fonts for the chooser and chevron, so
        // both are looked up and styled only in this branch.
        if (solutionName.equals("WEAVY")) {
            Typeface font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/fa-solid-900.ttf");
            Typeface font2 = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/fa-regular-400.ttf");
            Typeface font3 = Typeface.createFromAsset(this.getApplicationContext().getAssets(),
                    "fonts/OpenSans-Regular.ttf");

            this.txAppChooser = findViewById(R.id.sw_main_applications_chooser);
            this.txChevron = findViewById(R.id.sw_main_language_chooser_chevron);

            this.txAppChooser.setTypeface(font);
            this.txChevron.setTypeface(font2);
            this.txPlayerVersion.setTypeface(font3);

            // setStatusBarColor exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#2F3B46"));
            }

        } else { // à mettre en commentaire proprement
            // À supprimer à terme
            this.btAppChooser = findViewById(R.id.sw_main_applications_chooser);
        }
        // No application is selected yet, so both background bitmaps are still null and the
        // solution's built-in drawable is shown; updateBackgroundAndLogoImages replaces it later.
        int orientation = getResources().getConfiguration().orientation;
        setBackgroundAccordingToOrientation(orientation);

        fillPlayerVersion();
        // Reads btAppChooser, which is looked up only for solutions other than WEAVY; the WEAVY
        // case there touches nothing.
        this.setThemeSolution(); // à réimplémenter : changement couleurs (texte, ...)

        // Runs only during the first creation after startup and only when no autostart was
        // supplied; it looks for a default startup project in the first application's database.
        if (SwingMobileApplication.autoStart == null && SwingMobileApplication.applicationIsStarting) {
            String project = null;
            // Search the first application and get the startup project from the database if present (custom install,
            // ...)
            SwingApplicationList lst = new SwingApplicationList(this);
            SwingApplication app = lst.getApplicationWithIndex(0);
            if (app != null) {
                SwingDatabase db = new SwingDatabase(this, SWINGDATABASE_FILENAME, app);
                db.openDatabase();
                if (db.isOpen()) {
                    // The query runs only if the table exists; otherwise project stays null and no
                    // autostart is created.
                    if (db.tableExists("sw_data_basevariable"))
                        project = db
                                .executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable LIKE 'mobileDefaultStartupProject'");
                    db.closeDatabase();
                }
                // An empty or missing value creates no autostart; a found value creates one that
                // carries only the project, with no login or password.
                if (project != null && project.length() > 0) {
                    SwingMobileApplication.autoStart = new SwingMobileAutoStart();
                    SwingMobileApplication.autoStart.setProject(project);
                }
            }
        }

        // Cleared so later recreations of this activity skip the database lookup above.
        SwingMobileApplication.applicationIsStarting = false;

        // Passes false because userLoginManager does not exist yet and the image update may call
        // it for Weavy; the images are refreshed after the managers are built.
        setCurrentApplication(false);

        hideKeyboard();

        this.initLoadingView();

        // Read from the parameters loaded by setCurrentApplication; it chooses between the login
        // form and the company-code form.
        boolean serverProcessCompleted = SwingConvert
                .stringToBoolean(this.appliParameters.getParamWithCode("Main.ServerProcessCompleted"));

        this.userLoginManager = new SwingUserLoginManager(this, this.appliParameters, this);
        this.companyManager = new SwingCompanyManager(this, this.appliParameters, this);

        this.updateBackgroundAndLogoImages();

        // A successful auto-login or a switch to the application chooser takes over the screen;
        // only when neither happens is the login form added.
        if (serverProcessCompleted) {
            boolean go = false;
            if (SwingMobileApplication.applicationAutoLogin) {
                go = applicationAutoLogin();
            } else {
                go = applicationGotoOnExit();
            }
            if (!go) {
                // The index check keeps the view from being added twice, since adding a view that
                // already has a parent throws IllegalStateException.
                if (formContainer.indexOfChild(userLoginManager.getView()) == -1) {
                    this.formContainer.addView(userLoginManager.getView());
                    if (SwingMobileApplication.autoStart != null) {
                        autoStartLoginApp();
                    }
                }
            }
        } else {
            // With autostart set, the project code is typed into the company form after a short
            // delay and submitted.
            this.formContainer.addView(companyManager.getView());
            if (SwingMobileApplication.autoStart != null) {
                autoStartCreateApp();
            }
        }
        if (!solutionName.equals("WEAVY")) {
            // Fades the form container to full opacity over 500 ms after a 500 ms delay; Weavy
            // skips this fade.
            this.formContainer.animate().alpha(1).setDuration(500).setStartDelay(500).start();
        }
        else {
            double inches = SwingDeviceInfo.getScreenDiagonalInch(this);
            // On screens under 7 inches diagonal, the grey logo is resized to 80 by 13 dp,
            // converted to pixels.
            if (inches < 7.0) {
                ImageView imageView = findViewById(R.id.weavy_logo_grey);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = SwingConvert.dpValueOf(80, this);
                params.height = SwingConvert.dpValueOf(13, this);
                imageView.setLayoutParams(params);
            }
        }

        // The key is written only when the user answers, so the question comes back on every start
        // until it is answered.
        if (!sharedPreferences.contains("CrashInfoAllowed")) {
            this.showCrashlyticsPopup();
        }

        // The result is ignored here; if the problem is one the user can fix, Play Services shows
        // its own dialog.
        this.checkPlayServices();
        if (SwingAndroidPermissionManager.oneOrMoreStartupPermissionsNeeded(this)) {
            SwingAndroidPermissionManager.askForAllStartupPermissions(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other new intent is ignored.
        if (intent.getBooleanExtra("refreshLogin", false)) {
            // An auto-login removed the login view from the container: the lock puts it back.
            if (formContainer.indexOfChild(userLoginManager.getView()) == -1) {
                formContainer.addView(userLoginManager.getView());
            }
            // Refreshes the login fields whether or not the view had to be re-added.
            userLoginManager.fill();
            // The login's slide (SwingUserLoginAnimator) left the form out of view: it comes back.
            formContainer.setTranslationX(0);
        }
    }

    /**
     * Forces a font scale of 1 and sets scaledDensity equal to density. For example, density 2.0
     * gives scaledDensity 2.0, so 10 sp becomes 20 px whatever the user's font setting. Any
     * exception is printed and ignored.
     */
    public void adjustFontScale(Resources res) {
        try {
            // Setup size of text on screen on Android 7 or newer
            Configuration configuration = res.getConfiguration();
            configuration.fontScale = 1; // Normal size of text
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 500 ms, then on the UI thread types the autostart project into the company-code field
     * and submits the form. autoStart must still be non-null when the delayed code runs.
     */
    private void autoStartCreateApp() {
        final SwingMobileMainActivity_v4 activity = this;
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(() -> {
            activity.runOnUiThread(() -> {
                companyManager.getView().getCompanyCodeInput()
                        .setText(SwingMobileApplication.autoStart.getProject(), BufferType.EDITABLE);
                companyManager.getView().validateForm();
            });
        }, 500);
    }

    /**
     * After 500 ms, copies the autostart variables into the shell, applies the autostart language
     * if there is one, and fills in the login. When a password is present it also validates the
     * login. It then clears autoStart and switchApplicationId so the autostart is used only once;
     * with no password the login is filled in but not submitted.
     */
    private void autoStartLoginApp() {
        final SwingMobileMainActivity_v4 activity = this;
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(() -> {
            activity.runOnUiThread(() -> {
                for (Map.Entry<String, String> entry : SwingMobileApplication.autoStart.getVariables().entrySet()) {
                    activity.appliData.getShell().getVariables()
                            .addUpdateVariable(entry.getKey(), entry.getValue(), null, null, "SwingShell", null);
                }
                String lang = SwingMobileApplication.autoStart.getLanguage();
                if (lang != null && lang.length() > 0) {
                    activity.appliParameters.setParamWithCode("Main.UserLanguage",
                            SwingMobileApplication.autoStart.getLanguage());
                    activity.setStartupLanguage();
                }
                activity.userLoginManager.getView().getLoginTx()
                        .setText(SwingMobileApplication.autoStart.getLogin(), BufferType.EDITABLE);

                String pwd = SwingMobileApplication.autoStart.getPassword();

                if (pwd != null && pwd.length() > 0) {
                    Log.i(TAG, "validateLogin");
                    activity.userLoginManager.getView().getPwdTx().setText(pwd, BufferType.EDITABLE);
                    activity.userLoginManager.getView().validateLogin(pwd);
                }
                SwingMobileApplication.autoStart = null;
                SwingMobileApplication.switchApplicationId = "";
            });
        }, 500);
    }

    /**
     * Auto-login is allowed by a non-zero Main.AllowAutoLogin or by the static allow flag, and it
     * is tried only when both the stored user name and password are non-empty. For example, with
     * "0" and the flag false it returns false without validating. Both static flags are cleared on
     * every call, so each request gives one attempt. On success the login view is removed and any
     * autostart is dropped.
     */
    private boolean applicationAutoLogin() {
        boolean autoLogin = false;
        if (SwingConvert.stringToInteger(appliParameters.getParamWithCode("Main.AllowAutoLogin"), 0) != 0
                || SwingMobileApplication.applicationAllowAutoLogin) {
            String userName = appliParameters.getParamWithCode("Main.UserName", "");
            String userPwd = appliParameters.getParamWithCode("Main.UserPassword", "");
            if (userName.length() > 0 && userPwd.length() > 0) {
                autoLogin = userLoginManager.validateUserLogin();
                Log.i(TAG, "autoLogin=" + autoLogin);
                if (autoLogin) {
                    formContainer.removeView(userLoginManager.getView());
                    SwingMobileApplication.autoStart = null;
                }
            }
        }
        SwingMobileApplication.applicationAutoLogin = false;
        SwingMobileApplication.applicationAllowAutoLogin = false;
        return autoLogin;
    }

    /**
     * A pending switchApplicationId takes precedence: it is cleared, and if the id is found that
     * application becomes the startup one, is loaded and is auto-logged in. An unknown id (index
     * -1) returns false. Otherwise a Main.GotoOnApplicationExit of 1 opens the chooser without
     * animation and returns true, so the caller does not add the login form.
     */
    private boolean applicationGotoOnExit() {
        String sGotoOnExit = appliParameters.getParamWithCode("Main.GotoOnApplicationExit");
        boolean goback = false;
        int gotoOnExit = SwingConvert.stringToInteger(sGotoOnExit, 0);
        if (SwingMobileApplication.switchApplicationId.length() > 0) {
            int index = applicationList.getIndexWithApplicationId(SwingMobileApplication.switchApplicationId);
            SwingMobileApplication.switchApplicationId = "";
            if (index != -1) {
                applicationList.setStartupApplicationWithIndex(index);
                applicationList.saveToFile(this);
                applicationDidSelect(false);
                goback = applicationAutoLogin();
            }
        } else if (gotoOnExit == 1) {
            showApplicationSelectionView(false);
            goback = true;
        }
        Log.i(TAG, "gotoOnExit=" + goback);
        return goback;
    }

    /**
     * Replaces whatever the container holds with the company form and animates the container back
     * to full opacity.
     */
    public void addCompagnyManager() {
        this.formContainer.removeAllViews();
        this.formContainer.addView(companyManager.getView());
        this.formContainer.animate().alpha(1).start();
    }

    /**
     * Under v4 the language list comes from the application database; when that yields null or no
     * entries, the default list is used. The startup language is then applied. Runs for every
     * application change and on every resume.
     */
    private void setApplicationLanguage() {
        if (SwingMobileApplication.swingV4) {
            this.languageList = SwingLanguageList.initWithDatabase(this, appliData.getDatabase(), currentApplication);
        }
        if (this.languageList == null || this.languageList.count() == 0) {
            this.languageList = SwingLanguageList.initLanguageList(this);
        }
        this.setStartupLanguage();
    }

    private void setThemeSolution() {
        // laisser vide ne rien enlever du code : définition couleurs etc
        // à réimplémenter
        switch (solutionName) {
            case "SWB4":
            case "VETS":
                this.txPlayerVersion.setTextColor(SwingConvert.stringToUIColor("2F4050C0"));
                this.btAppChooser.setBackgroundResource(R.drawable.appli_launcher_v4_swb);
                break;
            // btAppChooser is null for WEAVY, so this case must not touch it.
            case "WEAVY":
                // Notes : Design geré motié dans shared colors etc et motié dans main.xml
                break;
            case "SWS4":
            default:
                this.txPlayerVersion.setTextColor(Color.WHITE);
                this.btAppChooser.setBackgroundResource(R.drawable.appli_launcher_v4_sws);
                break;
        }
    }

    /**
     * Centered in the main layout and added after the layout's existing children, so it draws
     * above them.
     */
    private void initLoadingView() {
        this.loadingView = new SwingLoadingView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(layoutParams);

        this.mainLayout.addView(loadingView);
    }

    /**
     * The answer is stored with apply; loadTreeForUserDidFinish reads it with a default of false,
     * so no answer means no crash keys.
     */
    private void showCrashlyticsPopup() {
        new AlertDialog.Builder(this).setTitle(R.string.SwingCrashInfoAsk_title)
                .setMessage(R.string.SwingCrashInfoAsk)
                .setPositiveButton(R.string.SwingCrashInfoAsk_allow, (dialog, which) -> {
                    dialog.dismiss();
                    sharedPreferences.edit().putBoolean("CrashInfoAllowed", true).apply();
                }).setNegativeButton(R.string.SwingCrashInfoAsk_reject, (dialog, which) -> {
                    dialog.dismiss();
                    sharedPreferences.edit().putBoolean("CrashInfoAllowed", false).apply();
                }).create().show();
    }

    /**
     * Same as the boolean version but also refreshes the background and logo, for callers where
     * the login manager already exists.
     */
    private void setCurrentApplication() { // à conserver jusqu'à remplacement méthode
        setCurrentApplication(true);
    }

    /**
     * Selects the startup application and loads its parameters. It resets the tree flag, builds
     * the database path, stores the device class and creates a new SwingAppliData that is shared
     * with the static field. It then checks the database, opening it on a background thread when
     * it is consistent, and finally applies the language.
     */
    private void setCurrentApplication(boolean updateImages) {
        currentApplication = getStartupApplication();
        appliParameters = currentApplication.getApplicationParams();
        userTreeLoaded = false;
        databaseFilePath = SwingFile.searchPathForDocumentDir(this) + File.separator
                + currentApplication.getApplicationPath() + File.separator + SWINGDATABASE_FILENAME;

        // ForceSmartPhone (Android) = 0 | 1 ##TODO: Pourquoi ?

        if (SwingDeviceInfo.getScreenDiagonalInch(this) > 7) {
            appliParameters.setParamWithCode("Main.ForceSmartPhone", "0");
            appliParameters.setParamWithCode("Main.ForceTablet", "1");
        } else {
            appliParameters.setParamWithCode("Main.ForceSmartPhone", "1");
            appliParameters.setParamWithCode("Main.ForceTablet", "0");
        }
        // Persisted before the platform type is read from these same parameters.
        appliParameters.updateFile(); // Force Smartphone : Possible effect de bord
        if (updateImages) {
            this.updateBackgroundAndLogoImages();
        }
        SwingPlatformType platformType = SwingConvert.getDevicePlatformType(this, appliParameters);
        // Checked before SwingAppliData opens (and so creates) the database file.
        boolean databaseIsConsistent = this.checkDatabaseIsConsistent();

        SwingMobileApplication.appliData = this.appliData = new SwingAppliData(
                appliParameters.getParamWithCode("Synchro.SyncUrl"), platformType, appliParameters, this,
                currentApplication);

        appliData.setDeviceToken(this.deviceToken, this.firebaseDeviceToken);

        // A consistent database is opened and closed on a background task, whose callback then
        // does nothing. Otherwise the callback runs at once with false, which turns
        // Main.SynchroProcessCompleted back to "0" if it was set.
        if (databaseIsConsistent) {
            OpenDatabaseTask task = new OpenDatabaseTask();
            task.execute(true); // Pas d'interet ?
        } else {
            this.loadApplicationDataAfterOpenDatabaseAsync(false);
        }
        // Runs after appliData is built because the database language list reads appliData's
        // database.
        this.setApplicationLanguage();
    }

    /**
     * Loads the portrait and landscape backgrounds and the logo from the current application's
     * theme folder. A custom logo is shown and hides the Weavy logo. Without one, each solution
     * gets its built-in logo, or none for VETS. For Weavy, userLoginManager must already exist.
     */
    private void updateBackgroundAndLogoImages() {
        this.backgroundImagePortrait = this.getImageThemeInFolder("ApplicationLoginBackgroundPortrait");
        this.backgroundImageLandscape = this.getImageThemeInFolder("ApplicationLoginBackgroundLandscape");

        int orientation = this.getResources().getConfiguration().orientation;
        this.setBackgroundAccordingToOrientation(orientation);

        Bitmap customLogo = this.getImageThemeInFolder("ApplicationLoginLogo");
        if (customLogo != null) {
            if (this.logo != null) {
                this.logo.setImageBitmap(customLogo);
                this.logo.setVisibility(View.VISIBLE);
                if (SwingMobileApplication.weavy) {
                    userLoginManager.hideWeavyLogo();
                }
            }
        } else {
            switch (solutionName) {
                case "WEAVY":
                    userLoginManager.showWeavyLogo();
                    this.logo.setVisibility(View.GONE);
                    break;
                case "SWS4":
                    this.logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_sws));
                    break;
                case "VETS":
                    this.logo.setVisibility(View.GONE);
                    break;
                default: // SWB4
                    this.logo.setImageDrawable(getResources().getDrawable(R.drawable.logo_swb));
                    break;
            }
        }
    }

    private Bitmap getImageThemeInFolder(String image) {
        return SwingUITheme.getImageThemeInFolder(this, image, currentApplication);
    }

    /**
     * Reloads the application list from storage into applicationList. An empty list first gets a
     * default entry, which is saved, so index 0 always exists. In autostart mode the company code
     * must match ignoring case; when a login is given, the stored user name must match too. For
     * example, with entries A/x and A/y and an autostart of project A, login y, the first is
     * skipped and index 1 becomes the startup one. With no match, autostart is dropped and index 0
     * is returned.
     */
    private SwingApplication getStartupApplication() {
        SwingApplicationList list = new SwingApplicationList(this);
        this.applicationList = list;

        int count = list.count();
        if (count == 0) { // Propose un compte par défaut s'il n'exite aucune application
            list.addApplicationWithCompanyCode(null, 0, null);
            list.saveToFile(this);
        }

        SwingApplication app = null;

        if (SwingMobileApplication.autoStart != null && SwingMobileApplication.autoStart.getProject() != null
                && SwingMobileApplication.autoStart.getProject().length() > 0) { // mode autoStart

            int idx = 0;
            for (SwingApplication a : list.getList()) {
                if (a.getCompanyCode().equalsIgnoreCase(SwingMobileApplication.autoStart.getProject())) {
                    String lg = SwingMobileApplication.autoStart.getLogin();
                    if (lg != null && lg.length() > 0) {
                        if (!a.getApplicationParams().getParamWithCode("Main.UserName")
                                .equalsIgnoreCase(SwingMobileApplication.autoStart.getLogin())) {
                            // Pas le bon compte, on continue de chercher
                            idx++;
                            continue;
                        }
                    }
                    // Application trouvée
                    app = a;
                    break;
                }
                idx++;
            }

            if (app == null) {
                SwingMobileApplication.autoStart = null;
            } else {
                list.setStartupApplicationWithIndex(idx);
                list.saveToFile(this);
            }
        }
        if (app == null) {
            app = list.getApplicationWithIndex(0);
        }

        SwingMobileApplication applicationContext = (SwingMobileApplication) getApplicationContext();
        SwingMobileApplication.getDebug().setApplication(app);

        return app;
    }

    /**
     * Opens and closes the current application's database off the UI thread, then passes its
     * boolean argument through to the completion handler on the UI thread.
     */
    private class OpenDatabaseTask extends AsyncTask<Boolean, String, String> {
        private boolean dbStatus;

        @Override
        protected String doInBackground(Boolean... booleans) {
            Thread.currentThread().setName("OpenDatabase (AsyncTask)");
            dbStatus = booleans[0];

            SwingDatabase database = new SwingDatabase(SwingMobileMainActivity_v4.this.getApplicationContext(),
                    SWINGDATABASE_FILENAME, currentApplication);
            database.openDatabase();
            database.closeDatabase();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            SwingMobileMainActivity_v4.this.loadApplicationDataAfterOpenDatabaseAsync(dbStatus);
        }
    }

    /**
     * Returns false when the database file is missing, or when its dirty flag is set, in which
     * case an error message is also shown. For a database without the dirty flag,
     * Main.SynchroProcessCompleted is set to "1" and saved if needed, and true is returned.
     */
    private boolean checkDatabaseIsConsistent() {
        boolean databaseIsConsistent = false;
        if (new File(this.databaseFilePath).exists()) {
            SwingDatabase database = new SwingDatabase(this, SWINGDATABASE_FILENAME, currentApplication);
            if (database.dirtyFlagIsOn()) {

                SwingLanguage lang = SwingLanguage.getInstance();
                String msg = lang.getTextWithKey("SwingMobileViewController_mgErrorDb",
                        SwingLanguageKeys.App_ErrorOpenDB);

                String error = msg;
                SwingMessageBox.showInfoMessage(error, this);
            } else {
                if (!SwingConvert
                        .stringToBoolean(appliParameters.getParamWithCode("Main.SynchroProcessCompleted"))) {
                    appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "1");
                    appliParameters.updateFile();
                }
                databaseIsConsistent = true;
            }
        }
        return databaseIsConsistent;
    }

    public SwingAppliData getAppliData() {
        return this.appliData;
    }

    /**
     * With dbStatus true it does nothing; with false it resets a set Main.SynchroProcessCompleted
     * to "0" and saves the parameters.
     */
    private void loadApplicationDataAfterOpenDatabaseAsync(boolean dbStatus) {
        if (!dbStatus && SwingConvert
                .stringToBoolean(appliParameters.getParamWithCode("Main.SynchroProcessCompleted"))) {
            appliParameters.setParamWithCode("Main.SynchroProcessCompleted", "0");
            appliParameters.updateFile();
        }
    }

    /**
     * Starts from the device locale with the underscore replaced, for example "fr_FR" becomes
     * "fr-FR". A stored Main.UserLanguage overrides it, and "en-US" is used when the list has no
     * matching item. The list must hold either code. The language singleton is then set to the
     * requested code, which differs from the item's code after a fallback.
     */
    private void setStartupLanguage() {
        // get language parameters
        String userLanguage = Locale.getDefault().toString().replace("_", "-");
        userLanguage = appliParameters.getParamWithCode("Main.UserLanguage", userLanguage);

        SwingLanguageItem selectedLanguage = this.languageList.getLanguageItemWithCode(userLanguage);
        if (selectedLanguage == null) {
            selectedLanguage = this.languageList.getLanguageItemWithCode("en-US");
        }
        this.setSelectedLanguage(selectedLanguage);

        SwingLanguage.getInstance().setCodeLanguage(userLanguage);
        this.btLanguageChooser.setImageDrawable(selectedLanguage.getFlagIcon());

    }

    /** Translation **/
    private void translateForm() {
        companyManager.translateFormWithLanguage();
        userLoginManager.translateFormWithLanguage();
        loadingView.translateFormWithLanguage();
    }

    /** Language manager **/

    private void showLanguageSelectionView() {
        SwingLanguagePopup popup = new SwingLanguagePopup(this, this.languageList, this);
        popup.show();
        popup.getWindow().setLayout(SwingConvert.dpValueOf(340, this), LayoutParams.WRAP_CONTENT);

        this.btLanguageChooser.setBackgroundColor(SwingConvert.stringToUIColor("2F4050"));
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(this.btLanguageChooser, "backgroundColor",
                new ArgbEvaluator(), Integer.valueOf(0),
                Integer.valueOf(SwingConvert.stringToUIColor("2F4050")));
        colorAnim.setDuration(200);
        colorAnim.start();
    }

    /** Application manager **/

    private void showApplicationSelectionView(boolean animated) {
        this.appChooserView = new SwingApplicationView(this);
        this.appChooserView.setListener(this);
        this.addViewToContentView(this.appChooserView);
        this.appChooserView.show(animated);
    }

    private void addViewToContentView(View view) {// Nettoyage peut etre

        ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
        contentView.addView(view);
    }

    private void fillPlayerVersion() {

        String version = "Version " + SwingDeviceInfo.getApplicationVersion(this);
        this.txPlayerVersion.setText(version);
    }

    /**
     * The application chooser and the three language-related ids are the only views handled;
     * clicks on any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sw_main_applications_chooser) {
            showApplicationSelectionView(true);
        } else if (view.getId() == R.id.sw_main_language_chooser
                || view.getId() == R.id.sw_main_language_chooser_layout
                || view.getId() == R.id.sw_main_language_chooser_chevron) {
            showLanguageSelectionView();
        }
    }

    /** oblaVex.swingLanguage.forms.SwingLanguageListener **/
    @Override
    public void languageDidSelect(SwingLanguageItem language) {
        this.setSelectedLanguage(language);

        ObjectAnimator colorAnim = ObjectAnimator.ofObject(this.btLanguageChooser, "backgroundColor",
                new ArgbEvaluator(), Integer.valueOf(SwingConvert.stringToUIColor("2F4050")),
                Integer.valueOf(0));
        colorAnim.setDuration(200);
        colorAnim.start();

        this.translateForm();

    }

    @Override
    public void languagePopupDimiss() {
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(this.btLanguageChooser, "backgroundColor",
                new ArgbEvaluator(), Integer.valueOf(SwingConvert.stringToUIColor("2F4050")),
                Integer.valueOf(0));
        colorAnim.setDuration(200);
        colorAnim.start();
    }

    @Override
    public void languagePanelAnimationDidFinish() {
    }

    /**
     * Updates the language singleton and the flag icon, then saves the code to the parameters file
     * so later starts use it.
     */
    private void setSelectedLanguage(SwingLanguageItem language) {
        SwingLanguage.getInstance().setCodeLanguage(language.getCode());

        this.btLanguageChooser.setImageDrawable(language.getFlagIcon());
        appliParameters.setParamWithCode("Main.UserLanguage", language.getCode());
        appliParameters.updateFile();
    }

    /** swingMain.classes.SwingCompanyAndSyncURL **/
    @Override
    public void companyCodeAndURLIsWorking() {
        this.loadingView.show(true);
        this.userLoginManager = new SwingUserLoginManager(this, this.appliParameters, this);

        this.appliData.getSynchro().getSynchroEngine()
                .updateUrl(this.appliParameters.getParamWithCode("Synchro.SyncUrl"));

        // Animation
        SwingUserLoginAnimator animator = new SwingUserLoginAnimator(this.formContainer, solutionName);
        animator.setListener(() -> {
            formContainer.removeAllViews();
            userLoginManager.showView();
            formContainer.addView(userLoginManager.getView());
            formContainer.animate().alpha(1).start();
            loadingView.hide(true);
            if (SwingMobileApplication.autoStart != null) {
                this.autoStartLoginApp();
            }
        });
        animator.animateAlpha();
    }

    /** swingMain.classes.SwingUserLoginManagerListener **/
    @Override
    public void validateUserLoginWitDbDidFinish(SwingAppliData appliData) { // à tester

        this.appliData = appliData;
        appliData.setDeviceToken(this.deviceToken, this.firebaseDeviceToken);

        // Animate User Login
        SwingUserLoginAnimator animator = new SwingUserLoginAnimator(this.formContainer, solutionName);
        animator.setListener(() -> {
            loadingView.show(true);
            LoadTreeForUserTask task = new LoadTreeForUserTask();
            task.execute();
        });
        animator.animateTranslation();
    }

    @Override
    public void validateUserLoginWithoutDbDidFinish() {
        if (this.appliParameters != null) {
            this.appliParameters.setParamWithCode("Synchro.OverloadVersion_ID", "0");
            this.appliParameters.updateFile();
        }

        // Animate User Login
        SwingUserLoginAnimator animator = new SwingUserLoginAnimator(this.formContainer, solutionName);
        animator.setListener(() -> userLoginManager.createNewDatabase());
        animator.animateTranslation();
    }

    /**
     * Opens the database if needed and finds the tree activated for the user. If the tree loads,
     * it sets userTreeLoaded and records the tree code. An empty or null code leaves the flag
     * false. Completion always goes through loadTreeForUserDidFinish on the UI thread.
     */
    private class LoadTreeForUserTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Thread.currentThread().setName("LoadTreeForUser (AsyncTask)");

            if (appliData != null && appliData.getDatabase() != null && !appliData.getDatabase().isOpen()) {
                appliData.getDatabase().openDatabase();
            }

            String codeFormArbo = appliData.getShell().searchActivatedTreeForUser();
            if (codeFormArbo != null && codeFormArbo.length() > 0) {
                if (appliData.getShell().loadTreeWithCode(codeFormArbo, getApplicationContext())) {
                    userTreeLoaded = true;
                    appliData.setCodeFormarbo(codeFormArbo);
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            loadTreeForUserDidFinish();
        }
    }

    /**
     * Loads crash report keys only with the user's consent. When a tree was loaded, it starts the
     * shell for a result and marks this activity's result as OK with the extra flag; otherwise it
     * shows a message that no tree could be loaded.
     */
    private void loadTreeForUserDidFinish() { // à tester
        if (sharedPreferences.getBoolean("CrashInfoAllowed", false)) {
            CrashlyticsCustomKeysManager.loadCustomKeysWithCurrentApplication(this, currentApplication);
        }

        this.loadingView.hide(true);

        this.loadingView.hide(true);

        if (userTreeLoaded) {
            Intent toShell = new Intent(this, SwingShellMainView.class);
            Rect visibleFrame = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

            // The top of the visible window frame is stored in a static field for the shell to
            // use.
            SwingDeviceInfo.NAVIGATION_BAR_HEIGHT = visibleFrame.top; // à nettoyer

            toShell.putExtra("rootPackageName", getBaseContext().getPackageName());
            startActivityForResult(toShell, LOAD_TREE_SUCCESS);

            Intent data = new Intent("");
            data.putExtra(SwingMobileMainActivity_v4.SWINGMOBILE_INTENT_WAS_DESTROYED, true);
            setResult(RESULT_OK, data);

        } else {
            SwingLanguage language = SwingLanguage.getInstance();
            SwingMessageBox.showInfoMessage(
                    language.getTextWithKey("SwingMobileViewController_mgErrorArboLoad",
                            SwingLanguageKeys.App_mgNoTreeToLoad),
                    getResources().getString(R.string.swingmobile_app_name), this);
        }
    }

    public String getSolutionName() { // à nettoyer
        return solutionName;
    }

    public SwingApplicationList getApplicationList() {
        return applicationList;
    }

    @Override
    public void applicationViewAnimationDidFinish(boolean hiding) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setBackgroundAccordingToOrientation(newConfig.orientation);

    }

    /**
     * A custom theme bitmap takes precedence and is stretched to fill for Weavy; otherwise the
     * solution's built-in image is used, with Weavy set to crop to centre. Any orientation other
     * than portrait takes the landscape branch.
     */
    private void setBackgroundAccordingToOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (this.backgroundImagePortrait != null) {
                this.background.setImageBitmap(backgroundImagePortrait);
                if (SwingMobileApplication.weavy) {
                    background.setScaleType(ScaleType.FIT_XY);
                }
            } else {
                switch (solutionName) {
                    case "SWS4":
                        this.background.setImageResource(R.drawable.v4_sws_login_bg_portrait);
                        break;
                    case "WEAVY":
                        this.background.setScaleType(ScaleType.CENTER_CROP);
                        this.background.setImageResource(R.drawable.weavy_login_bg_portrait);
                        break;
                    case "VETS":
                        this.background.setImageResource(R.drawable.v4_audevard_portrait);
                        break;
                    default: // SWB4
                        this.background.setImageResource(R.drawable.v4_swb_login_bg_portrait);
                        break;
                }
            }
        } else {
            if (this.backgroundImageLandscape != null) {
                this.background.setImageBitmap(backgroundImageLandscape);
                if (SwingMobileApplication.weavy) {
                    background.setScaleType(ScaleType.FIT_XY);
                }
            } else {
                switch (solutionName) {
                    case "SWS4":
                        this.background.setImageResource(R.drawable.v4_sws_login_bg_landscape);
                        break;
                    case "WEAVY":

                        this.background.setScaleType(ScaleType.CENTER_CROP);
                        this.background.setImageResource(R.drawable.weavy_login_bg_landscape);
                        break;
                    case "VETS":
                        this.background.setImageResource(R.drawable.v4_audevard_portrait);
                        break;
                    default: // SWB4
                        this.background.setImageResource(R.drawable.v4_swb_login_bg_landscape);
                        break;
                }
            }
        }
    }

    /**
     * Keeps the soft keyboard closed when the window gets focus, so no text field opens it on
     * arrival.
     */
    private void hideKeyboard() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void applicationDidSelect(boolean getout) {
        this.setCurrentApplication(false);
        SwingLanguage.getInstance().clearAllLanguages();
        this.userLoginManager.hideView();

        this.formContainer.removeAllViews();
        this.formContainer.setAlpha(0);

        if (this.appliParameters.getParamWithCode("Main.ServerProcessCompleted").equals("1")) {
            this.userLoginManager = new SwingUserLoginManager(this, this.appliParameters, this);
            this.formContainer.addView(userLoginManager.getView());
            this.loadingView.hide(true);
            this.userLoginManager.showView();
            this.formContainer.animate().alpha(1).setDuration(200).start();
            if (getout) {
                applicationAutoLogin();
            }
        } else {
            this.companyManager = new SwingCompanyManager(this, this.appliParameters, this);
            this.companyManager.validateCompanyCode();
        }
        this.updateBackgroundAndLogoImages();
    }

    @Override
    public void applicationDidCancelWithReloadDb(boolean reloadDatabase) {
        if (SwingConvert
                .stringToBoolean(this.appliParameters.getParamWithCode("Main.ServerProcessCompleted"))) {
            if (this.formContainer.indexOfChild(userLoginManager.getView()) == -1) {
                this.formContainer.addView(userLoginManager.getView());
            }
        }

        SwingApplication app = getStartupApplication();
        this.appliParameters.refresh();

        if (app == null || reloadDatabase || !this.appliParameters.getParamWithCode("Main.CompanyCode")
                .equals(app.getApplicationParams().getParamWithCode("Main.CompanyCode"))) {
            this.setCurrentApplication();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == SwingShellMainView.RELOAD_SHELL_AFTER_FINISH || resultCode == SwingShellMainView.QUIT_SHELL) {
            setResult(resultCode, data);
        }
        // cancel login
        finish();
        this.overridePendingTransition(0, 0);

    }

    @Override
    public void onBackPressed() {
        if (this.appChooserView == null || this.appChooserView.isHidden()) {
            finish();
        } else {
            // à conserver sinon le hide de applis ne marche pas quand la
            // liste s'est cachée avec
            // image (from interactions)
            if (!this.appChooserView.isActionSheetHidden()) {
                this.appChooserView.hideActionSheet();
            } else {
                this.appChooserView.btBackDidClick();
            }
        }
    }

    /** Firebase **/

    @Override
    public void onRegister(String onTokenRegistered) {
        this.deviceToken = onTokenRegistered == null ? deviceToken : onTokenRegistered;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a dialog that allows
     * users
     * to download the APK from the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, 0).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.setApplicationLanguage();
    }

    /**
     * Shows a biometric prompt whose callbacks run on the main thread; the title, description and
     * cancel label come from the language singleton with built-in fallbacks.
     */
    public void showBiometricPrompt(BiometricPrompt.AuthenticationCallback authenticationCallback) {
        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                this.getMainThreadExecutor(), authenticationCallback);
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(SwingLanguage.getInstance().getTextWithKey("App_ConfirmYourIdentity",
                        SwingLanguageKeys.App_ConfirmYourIdentity))
                .setDescription(SwingLanguage.getInstance().getTextWithKey("App_UseYourFingerprintToConfirmYourIdentity",
                        SwingLanguageKeys.App_UseYourFingerprintToConfirmYourIdentity))
                .setNegativeButtonText(SwingLanguage.getInstance().getTextWithKey("SwingApplicationView_btBack",
                        SwingLanguageKeys.App_Cancel))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private Executor getMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Each execute posts the task to a handler on the main looper, so it runs later on the UI
     * thread even when called from there.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
