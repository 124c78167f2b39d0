package oblaVex.swingShell.forms.swingShellMainView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobile.BuildConfig;
import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;
import swingMain.classes.SwingAppliParameters;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingScript.SwingScriptListener;
import oblaVex.swingScript.SwingScriptListenerArgs;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * The app brought to the shell of a logged-in user, and what the tests do on it. The shell is
 * started in one of four ways, by what a test needs in the device database:
 * <ul>
 * <li>{@link #firstDownload()}: the launcher and the main activity run, the database gets what the
 * sync server sends at the first download (the sw_ tables and rows of stubs/syncserver/schema.sql
 * and seed.sql), ADMIN logs in, the user agrees to the legal message;</li>
 * <li>{@link #withTables(String...)}: the launcher and the main activity run, the database gets the
 * smallest shell configuration (SHELL_TABLES) and the test's tables and rows;</li>
 * <li>{@link #scriptShell(Consumer)}: the login activity's part only, a few shell tables with
 * theme 1 and the test's rows;</li>
 * <li>{@link #formShell()}: the login activity's part, the rows of form.sql (tree MAIN whose home
 * node shows one item, "New customer", opening function 10: a studio-player form on
 * sw_data_customer, model 20, tab 30 "MAIN"), ADMIN logs in. A test adds the controls of its form
 * (rows of sw_data_confControl on tab 30) and opens it with {@link #openForm()}; these tests run
 * with the ShadowRealViewAnimator shadow, so the shell's push and pop end.</li>
 * </ul>
 * In each the tree is loaded and the shell started with the intent the main activity builds.
 * Scripts run as the shell runs them: asynchronously, the test thread playing the UI thread until
 * the script ends.
 */
public final class SwingShellFixture {
    private static final long TIMEOUT_MS = 30000;
    private static final AtomicInteger SCRIPT_COUNT = new AtomicInteger();

    public final SwingAppliData appliData;
    public final ActivityController<SwingShellMainView> controller;
    public final SwingShellMainView shell;
    private final boolean previousSwingV4;

    /** Loads the tree as the main activity does after login, then starts the shell activity. */
    private SwingShellFixture(SwingAppliData appliData, Context context, String treeCode, boolean previousSwingV4) {
        this.appliData = appliData;
        this.previousSwingV4 = previousSwingV4;
        assertTrue("tree " + treeCode + " loaded", appliData.getShell().loadTreeWithCode(treeCode, context));
        Intent toShell = new Intent(context, SwingShellMainView.class);
        toShell.putExtra("rootPackageName", context.getPackageName());
        controller = Robolectric.buildActivity(SwingShellMainView.class, toShell).setup();
        shell = controller.get();
        idle();
    }

    // ----- starting the app -----

    /**
     * Runs the launcher, which sets the engine parameters, and the main activity, which creates
     * the application data and opens its database.
     */
    private static SwingMobileMainActivity_v4 startApplication() {
        Robolectric.buildActivity(SwingMobile.class).setup();
        SwingMobileMainActivity_v4 main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class).setup().get();
        idle();
        return main;
    }

    /** What the login activity sets up before the shell: the font manager and the application data. */
    private static SwingAppliData loginAppliData(SwingActivity login, SwingApplication application, String syncUrl) {
        SwingAppliData appliData = new SwingAppliData(syncUrl,
                SwingConvert.getDevicePlatformType(login, application.getApplicationParams()),
                application.getApplicationParams(), login, application);
        appliData.getDatabase().openDatabase();
        return appliData;
    }

    /** The user ADMIN of company DEMO logs in against the device database. */
    private static void logIn(SwingAppliData appliData) {
        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", "Admin123");
        assertTrue("ADMIN logs in", appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase()));
    }

    public static SwingShellFixture firstDownload() throws IOException {
        SwingMobileMainActivity_v4 main = startApplication();
        SwingAppliData appliData = SwingMobileApplication.appliData;
        appliData.getDatabase().openDatabase();
        for (String file : new String[]{"schema.sql", "seed.sql"}) {
            String sql = new String(Files.readAllBytes(Paths.get("stubs/syncserver", file)), StandardCharsets.UTF_8);
            for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                // The srv_ tables are the server's own and never reach the device
                if (statement.trim().length() > 0 && !statement.trim().matches("(?s)(CREATE TABLE|INSERT INTO) srv_.*")) {
                    appliData.getDatabase().executeNonQueryWithString(statement.trim());
                }
            }
        }
        logIn(appliData);
        SwingShellFixture app = new SwingShellFixture(appliData, main, appliData.getShell().searchActivatedTreeForUser(), SwingMobileApplication.swingV4);
        // The user agrees to the legal message shown at the first start
        // (the login activity may also have shown Play services' own dialog: the legal message is the last AppCompat one)
        AlertDialog legalMessage = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) legalMessage = (AlertDialog) dialog;
        }
        legalMessage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // What the shell asked at its start (permissions) is not part of the jobs tested
        while (shadowOf(app.shell).getNextStartedActivity() != null) {
        }
        return app;
    }

    /**
     * The smallest configuration with which the shell shows its root node: one tree, one node,
     * the GDPR agreement already given (no dialog), empty theme control and picture tables, and
     * the empty tables that the node elements and the start script are read from.
     */
    private static final String[] SHELL_TABLES = {
        "CREATE TABLE sw_data_baseVariable (baseVariable_ID INTEGER PRIMARY KEY, codeBaseVariable VARCHAR(100), value TEXT)",
        "CREATE TABLE sw_data_basePreference (basePreference_ID INTEGER PRIMARY KEY, codeBasePreference VARCHAR(50), moduleName VARCHAR(100), subModuleName VARCHAR(100), varCode VARCHAR(100), device_ID INTEGER, varValue TEXT)",
        "INSERT INTO sw_data_basePreference VALUES (1, 'GDPR', 'GDPR', 'LegalMessage', 'AgreementDate', 0, '2024-01-01 00:00:00')",
        "CREATE TABLE sw_data_confTree (confTree_ID INTEGER PRIMARY KEY, codeConfTree VARCHAR(50), label VARCHAR(100), confnode_ID INTEGER, conftheme_ID INTEGER, debugMode INTEGER, confXmlModel_ID INTEGER, platform VARCHAR(20), metaTable_ID_activation INTEGER, metaColumn_ID_activation INTEGER, operatorActivation VARCHAR(20), valueActivation VARCHAR(100), queryActivation TEXT, referenceActivation VARCHAR(100))",
        "INSERT INTO sw_data_confTree (confTree_ID, codeConfTree, label, confnode_ID, debugMode) VALUES (1, 'MAIN', 'Main', 1, 0)",
        "CREATE TABLE sw_data_confNode (confNode_ID INTEGER PRIMARY KEY, codeConfNode VARCHAR(50), codeAlias VARCHAR(50), label VARCHAR(100), translationKey VARCHAR(100), typeMenu INTEGER, confitem_ID INTEGER, confScript_ID_open INTEGER, confScript_ID_close INTEGER, backscript INTEGER)",
        "INSERT INTO sw_data_confNode (confNode_ID, codeConfNode, codeAlias, label, typeMenu, backscript) VALUES (1, 'HOME', 'HOME', 'Home', 0, 0)",
        "CREATE TABLE sw_data_confItem (confItem_ID INTEGER PRIMARY KEY, codeConfItem VARCHAR(50), aliasCode VARCHAR(50), label VARCHAR(100), translationKey VARCHAR(100), location VARCHAR(50), orderNumber INTEGER, persistantElement INTEGER, enabled INTEGER, breakpoint INTEGER, flashingAlarm INTEGER, alarm INTEGER, environmentActivation VARCHAR(100), showResult INTEGER, hideIfDisabled INTEGER, confscript_ID_open INTEGER, confscript_ID_close INTEGER, activationTableName VARCHAR(100), activationFieldName VARCHAR(100), queryActivation TEXT, shellVariableActivation VARCHAR(100), activationOperator VARCHAR(20), valueActivation VARCHAR(100), confxmlmodel_ID_Search INTEGER, hypersearchParameters TEXT, nodeInsideHypersearch INTEGER, searchExtraQuery TEXT, imageCode VARCHAR(100), confnode_ID INTEGER, conffunction_ID INTEGER, confNode_ID_parent INTEGER, confxmlmodel_ID INTEGER)",
        "CREATE TABLE sw_data_confScript (confScript_ID INTEGER PRIMARY KEY, codeConfScript VARCHAR(100), label VARCHAR(100), script TEXT)",
        "CREATE TABLE sw_data_confFunctionParam (confFunctionParam_ID INTEGER PRIMARY KEY, confitem_ID INTEGER, parameterCode VARCHAR(100), parameterValue TEXT)",
        "CREATE TABLE sw_data_confXmlModel (confXmlModel_ID INTEGER PRIMARY KEY, codeConfXmlModel VARCHAR(50), dataType VARCHAR(50), confXmlModel_ID_Parent INTEGER, dataContentMobile TEXT)",
        "CREATE TABLE sw_data_confThemeControl (confThemeControl_ID INTEGER PRIMARY KEY, conftheme_ID INTEGER, controlName VARCHAR(100), controlParam VARCHAR(100), valueParam TEXT, platform VARCHAR(20))",
        "CREATE TABLE sw_data_confThemePicture (confThemePicture_ID INTEGER PRIMARY KEY, codePicture VARCHAR(100), conftheme_ID INTEGER, platform VARCHAR(20), enabled INTEGER, dataPicture BLOB)",
    };

    public static SwingShellFixture withTables(String... applicationSql) {
        startApplication();
        SwingAppliData appliData = SwingMobileApplication.appliData;
        for (String sql : SHELL_TABLES) {
            appliData.getDatabase().executeNonQueryWithString(sql);
        }
        for (String sql : applicationSql) {
            appliData.getDatabase().executeNonQueryWithString(sql);
        }
        return new SwingShellFixture(appliData, RuntimeEnvironment.getApplication(), "MAIN", SwingMobileApplication.swingV4);
    }

    public static SwingShellFixture scriptShell() {
        return scriptShell(db -> { });
    }

    /**
     * @param serverRows adds the rows a test needs to the device database before the tree loads
     */
    public static SwingShellFixture scriptShell(Consumer<SQLiteDatabase> serverRows) {
        boolean previousSwingV4 = SwingMobileApplication.swingV4;
        // what the launcher SwingMobile sets
        SwingMobileApplication.swingV4 = true;
        SwingMobileApplication.setParameter("SOLUTION", "SWS4");
        SwingMobileApplication.setParameter("LAUNCH_MODE", "0");

        // what the login activity sets up
        SwingActivity login = Robolectric.buildActivity(SwingActivity.class).setup().get();
        SwingFontManager.initFontManager(login);
        SwingApplication application = new SwingApplicationList(login).addApplicationWithCompanyCode("DEMO", 0, null);
        SwingMobileApplication.getDebug().setCurrentApplication(application);
        SwingAppliData appliData = loginAppliData(login, application, "http://127.0.0.1:1/Sync.asmx");
        SQLiteDatabase db = appliData.getDatabase().getDatabase();
        db.execSQL("CREATE TABLE sw_data_baseVariable (baseVariable_ID INTEGER PRIMARY KEY, codeBaseVariable VARCHAR(100), value TEXT)");
        db.execSQL("CREATE TABLE sw_data_basePreference (basePreference_ID INTEGER PRIMARY KEY, moduleName VARCHAR(100), subModuleName VARCHAR(100), varCode VARCHAR(100), device_ID INTEGER, varValue TEXT)");
        db.execSQL("INSERT INTO sw_data_basePreference VALUES (1, 'GDPR', 'LegalMessage', 'AgreementDate', ?, '2024-01-01 00:00:00')",
                new Object[]{appliData.getBaseUserData().getDeviceId()});
        db.execSQL("CREATE TABLE sw_data_confTree (confTree_ID INTEGER PRIMARY KEY, codeConfTree VARCHAR(50), label VARCHAR(100), confnode_ID INTEGER, conftheme_ID INTEGER, debugMode INTEGER, confXmlModel_ID INTEGER)");
        db.execSQL("CREATE TABLE sw_data_confXmlModel (confXmlModel_ID INTEGER PRIMARY KEY, dataContentMobile TEXT)");
        db.execSQL("CREATE TABLE sw_data_confScript (confScript_ID INTEGER PRIMARY KEY, codeConfScript VARCHAR(100), script TEXT)");
        db.execSQL("CREATE TABLE sw_data_confNode (confNode_ID INTEGER PRIMARY KEY, codeConfNode VARCHAR(50), codeAlias VARCHAR(50), label VARCHAR(100), translationKey VARCHAR(100), typeMenu INTEGER, confitem_ID INTEGER, confScript_ID_open INTEGER, confScript_ID_close INTEGER, backscript INTEGER)");
        db.execSQL("CREATE TABLE sw_data_confItem (confItem_ID INTEGER PRIMARY KEY, confNode_ID_parent INTEGER, enabled INTEGER, orderNumber INTEGER)");
        db.execSQL("CREATE TABLE sw_data_confTheme (confTheme_ID INTEGER PRIMARY KEY, codeConfTheme VARCHAR(50), label VARCHAR(100), enabled INTEGER)");
        db.execSQL("CREATE TABLE sw_data_confThemeControl (confThemeControl_ID INTEGER PRIMARY KEY, conftheme_ID INTEGER, controlName VARCHAR(100), controlParam VARCHAR(100), valueParam TEXT, platform VARCHAR(20))");
        db.execSQL("CREATE TABLE sw_data_confThemePicture (confThemePicture_ID INTEGER PRIMARY KEY, codePicture VARCHAR(100), conftheme_ID INTEGER, platform VARCHAR(20), enabled INTEGER, dataPicture BLOB)");
        db.execSQL("INSERT INTO sw_data_confTree VALUES (1, 'MAIN', 'Main', 1, 1, 0, NULL)");
        db.execSQL("INSERT INTO sw_data_confTheme VALUES (1, 'DEFAULT', 'Default', 1)");
        db.execSQL("INSERT INTO sw_data_confNode VALUES (1, 'HOME', 'HOME', 'Home', NULL, 0, NULL, NULL, NULL, 0)");
        serverRows.accept(db);
        return new SwingShellFixture(appliData, login, "MAIN", previousSwingV4);
    }

    public static SwingShellFixture formShell() {
        // what the launcher and the login activity set before the shell starts
        SwingMobileApplication.swingV4 = true;
        SwingMobileApplication.setParameter("SWING_VERSION", 4);
        SwingMobileApplication.setParameter("SOLUTION", "SWS4");
        SwingMobileApplication.setParameter("LAUNCH_MODE", "0");
        SwingMobileApplication.setParameter("FORCE_FIXED_SIZE_APPLICATION", "0");
        SwingMobileApplication.setParameter("SWING_APPLICATION_ID", BuildConfig.APPLICATION_ID);
        SwingMobileApplication.EXTERNAL_FILE_PROVIDER = SwingMobileApplication.getStringParameter("SWING_APPLICATION_ID") + ".fileprovider";

        // the login activity's part: the application, its data, the device database, the user
        SwingActivity login = Robolectric.buildActivity(SwingActivity.class).setup().get();
        SwingApplication application = new SwingApplication("1", "DEMO", 0, "DEMO", true, login);
        SwingMobileApplication.getDebug().setApplication(application);
        SwingAppliData appliData = loginAppliData(login, application, "http://127.0.0.1:8765/Sync.asmx");
        try (InputStream in = SwingShellFixture.class.getResourceAsStream("form.sql")) {
            assertTrue(appliData.getDatabase().loadSqlQueries(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next(), true));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        logIn(appliData);
        SwingShellFixture app = new SwingShellFixture(appliData, login, appliData.getShell().searchActivatedTreeForUser(), SwingMobileApplication.swingV4);
        app.play();
        return app;
    }

    /**
     * Builds the application data as SwingMobileMainActivity_v4 does at start, without its screen:
     * v4 tables, the first application of the list (created on a first start), its platform type,
     * then SwingAppliData over the application's database, opened.
     */
    public static SwingAppliData startupAppliData(SwingActivity activity) {
        SwingMobileApplication.swingV4 = true;
        SwingMobileApplication.ClearScriptLexicalAnalyserCache();
        SwingApplicationList list = new SwingApplicationList(activity);
        if (list.count() == 0) {
            list.addApplicationWithCompanyCode(null, 0, null);
            list.saveToFile(activity);
        }
        SwingApplication app = list.getApplicationWithIndex(0);
        SwingAppliParameters params = app.getApplicationParams();
        SwingAppliData appliData = new SwingAppliData(params.getParamWithCode("Synchro.SyncUrl"),
                SwingConvert.getDevicePlatformType(activity, params), params, activity, app);
        SwingMobileApplication.appliData = appliData;
        appliData.getDatabase().openDatabase();
        return appliData;
    }

    /** Puts back the engine flag scriptShell() changed, for the tests that follow. */
    public void close() {
        SwingMobileApplication.swingV4 = previousSwingV4;
    }

    // ----- on the shell -----

    /** Plain SQL on the device database (rows the server would send). */
    public void execute(String... sql) {
        for (String query : sql) {
            assertTrue(query, appliData.getDatabase().executeNonQueryWithString(query));
        }
    }

    /** Taps the home item: the shell opens function 10 and shows its form (formShell()). */
    public oblaVex.swingStudioPlayer.SwingStudioPlayerView openForm() {
        find(window(), oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement.class).performClick();
        play();
        return find(window(), oblaVex.swingStudioPlayer.SwingStudioPlayerView.class);
    }

    public View window() {
        return shell.getWindow().getDecorView();
    }

    /**
     * Plays the shell's running view transition to its end, as the frames of a device do:
     * Robolectric's ViewAnimator only switches the views' visibility and starts no animation, so
     * the navigation controller would never hear that a pushed view has opened.
     */
    public static void finishTransition(SwingShellMainView shell) {
        Animation transition = shell.getShellNavCtrl().getInAnimation();
        if (transition != null) {
            Transformation transformation = new Transformation();
            long now = AnimationUtils.currentAnimationTimeMillis();
            transition.getTransformation(now, transformation);
            transition.getTransformation(now + transition.getStartOffset() + transition.getDuration() + 1, transformation);
        }
        idle();
    }

    /**
     * A script started as the shell starts one on its current view: on its own thread, its end
     * reported to the listener on the UI thread.
     */
    public final class RunningScript {
        private final AtomicReference<String> result = new AtomicReference<>();
        private final AtomicReference<String> error = new AtomicReference<>();

        RunningScript(String body) {
            SwingScript script = new SwingScript(appliData);
            script.setListener(new SwingScriptListener() {
                @Override
                public void scriptDidFinish(SwingScriptListenerArgs args) {
                    result.set(args.getMessage());
                }

                @Override
                public void scriptError(SwingScriptListenerArgs args) {
                    error.set(args.getMessage());
                }
            });
            // the lexical cache is kept per script code, so each script gets its own
            script.executeScript("TEST" + SCRIPT_COUNT.incrementAndGet(), body, shell.getCurrentView(), null, false);
        }

        /** The script's return value once it has ended, null before. */
        public String get() {
            return result.get();
        }

        /** Waits for the end of the script and gives its result; fails on a script error. */
        public String awaitResult() {
            idleUntil("the script to end", () -> result.get() != null || error.get() != null);
            if (error.get() != null) fail("script error: " + error.get());
            return result.get();
        }
    }

    public RunningScript start(String body) {
        return new RunningScript(body);
    }

    public String runScript(String body) {
        return start(body).awaitResult();
    }

    // ----- time -----

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where the script threads post their UI work, until the condition
     * holds; fails after the timeout.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, SwingShellFixture::idle);
        idle();
    }

    public static void idleUntil(BooleanSupplier condition) {
        idleUntil("the condition", condition);
    }

    /**
     * Lets two seconds pass as on a device: the posted work runs and what falls due (animations,
     * delayed redraws), and every 100 ms the views take their scroll as a drawn frame would make
     * them do, so that a pager settles on its page. Robolectric draws no frames.
     */
    public void play() {
        for (int i = 0; i < 20; i++) {
            frame(window());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Plays two seconds at a time until the condition holds; fails after the timeout. */
    public void playUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, this::play);
    }

    public void playUntil(BooleanSupplier condition) {
        playUntil("the condition", condition);
    }

    private static void waitUntil(String what, BooleanSupplier condition, Runnable step) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last dialog: " + ShadowDialog.getLatestDialog());
            }
            step.run();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What drawing a frame does for the scrolling views: each one brings its scroll up to date. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // ----- views -----

    /** A finger down and up at the middle of the view, 50 ms apart. */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view of this type under root (root included, depth first), or null. */
    public static <T> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of this type under root (root included, depth first) that passes the test, or null. */
    public static <T> T find(View root, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pairs of (view id, class): each id is found under root and is an instance of its class. */
    public static void assertViews(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            String name = root.getResources().getResourceEntryName(id);
            View view = root.findViewById(id);
            assertNotNull(name + " missing", view);
            assertTrue(name + " is a " + view.getClass().getName(), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
        }
    }

    /**
     * The design, the solution, the chosen language and the default fonts are kept in statics
     * that outlive a test: back to what the launcher and the device give.
     */
    public static void resetDesignAndLanguage() {
        SwingMobileApplication.weavy = false;
        SwingMobileApplication.setParameter("SOLUTION", "SWS4");
        SwingLanguage.getInstance().setCodeLanguage(Locale.getDefault().getLanguage().toUpperCase());
        SwingFontManager.DEFAULT_REGULAR = Typeface.DEFAULT;
        SwingFontManager.DEFAULT_BOLD = Typeface.DEFAULT_BOLD;
    }
}
