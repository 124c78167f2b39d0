package oblaVex.swingScript;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

import org.robolectric.Robolectric;

import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;

/**
 * The app as it stands after login: a v4 application with its device database (the few tables
 * the shell reads, as the server sends them), the tree MAIN loaded by SwingShell and the shell
 * activity on screen. Scripts run as the shell runs them: asynchronously, the test thread playing
 * the UI thread until the script ends.
 */
public class ScriptShellFixture {
    private static final long TIMEOUT_MS = 20000;
    private static final AtomicInteger SCRIPT_COUNT = new AtomicInteger();

    public final SwingAppliData appliData;
    public final SwingShellMainView shell;
    private final boolean previousSwingV4;

    public ScriptShellFixture() {
        this(db -> { });
    }

    /**
     * @param serverRows adds the rows a test needs to the device database before the tree loads
     */
    public ScriptShellFixture(Consumer<SQLiteDatabase> serverRows) {
        previousSwingV4 = SwingMobileApplication.swingV4;
        // what the launcher SwingMobile sets
        SwingMobileApplication.swingV4 = true;
        SwingMobileApplication.setParameter("SOLUTION", "SWS4");
        SwingMobileApplication.setParameter("LAUNCH_MODE", "0");

        // what the login activity sets up
        SwingActivity login = Robolectric.buildActivity(SwingActivity.class).setup().get();
        SwingFontManager.initFontManager(login);
        SwingApplication application = new SwingApplicationList(login).addApplicationWithCompanyCode("DEMO", 0, null);
        SwingMobileApplication.getDebug().setCurrentApplication(application);
        appliData = new SwingAppliData("http://127.0.0.1:1/Sync.asmx",
                SwingConvert.getDevicePlatformType(login, application.getApplicationParams()),
                application.getApplicationParams(), login, application);
        appliData.getDatabase().openDatabase();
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
        assertTrue(appliData.getShell().loadTreeWithCode("MAIN", login));

        Intent intent = new Intent(login, SwingShellMainView.class).putExtra("rootPackageName", login.getPackageName());
        shell = Robolectric.buildActivity(SwingShellMainView.class, intent).setup().get();
        idle();
    }

    /** Puts back the engine flag the fixture changed, for the tests that follow. */
    public void close() {
        SwingMobileApplication.swingV4 = previousSwingV4;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The first view of this type under root (root included) that passes the test. */
    public static <T extends View> T findView(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A script started as the shell starts one: on its own thread, its end reported to the
     * listener on the UI thread.
     */
    public class RunningScript {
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
            script.executeScript("TEST" + SCRIPT_COUNT.incrementAndGet(), body, null, null, false);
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
}
