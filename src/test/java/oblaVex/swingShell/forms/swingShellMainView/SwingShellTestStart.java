package oblaVex.swingShell.forms.swingShellMainView;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingScript.SwingScriptListener;
import oblaVex.swingScript.SwingScriptListenerArgs;

/**
 * Brings the app from its launcher to the shell of a logged-in user, as the main activity does:
 * the launcher sets the engine parameters, the main activity creates the application and its
 * database, the database gets what the sync server sends at the first download (the sw_ tables
 * and rows of stubs/syncserver/schema.sql and seed.sql), the user ADMIN logs in against it, the
 * tree is loaded and the shell is started with the intent the main activity builds.
 */
public final class SwingShellTestStart {

    private SwingShellTestStart() {
    }

    public static ActivityController<SwingShellMainView> startShell() throws IOException {
        Robolectric.buildActivity(SwingMobile.class).setup();
        SwingMobileMainActivity_v4 main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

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
        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", "Admin123");
        if (!appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase())) {
            throw new IllegalStateException("ADMIN could not log in");
        }
        if (!appliData.getShell().loadTreeWithCode(appliData.getShell().searchActivatedTreeForUser(), main)) {
            throw new IllegalStateException("no tree loaded");
        }

        Intent toShell = new Intent(main, SwingShellMainView.class);
        toShell.putExtra("rootPackageName", main.getPackageName());
        ActivityController<SwingShellMainView> shell = Robolectric.buildActivity(SwingShellMainView.class, toShell).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The user agrees to the legal message shown at the first start
        // (the login activity may also have shown Play services' own dialog: the legal message is the last AppCompat one)
        AlertDialog legalMessage = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) legalMessage = (AlertDialog) dialog;
        }
        legalMessage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // What the shell asked at its start (permissions) is not part of the jobs tested
        while (shadowOf(shell.get()).getNextStartedActivity() != null) {
        }
        return shell;
    }

    /**
     * Runs the script on the shell's current view as the shell's script manager does: on its own
     * thread, reporting its end to a listener. The reference gets the script's return value once it
     * has ended.
     */
    public static AtomicReference<String> startScript(SwingShellMainView shell, String body) {
        final AtomicReference<String> result = new AtomicReference<>();
        SwingScript script = new SwingScript(SwingMobileApplication.appliData);
        script.setListener(new SwingScriptListener() {
            @Override
            public void scriptDidFinish(SwingScriptListenerArgs args) {
                result.set(args.getMessage());
            }

            @Override
            public void scriptError(SwingScriptListenerArgs args) {
            }
        });
        // The app's lexical cache is kept per script code: one code per script text
        script.executeScript("TEST" + Integer.toHexString(body.hashCode()), body, shell.getCurrentView(), null, false);
        return result;
    }

    public static String runScript(SwingShellMainView shell, String body) {
        AtomicReference<String> result = startScript(shell, body);
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Runs the main looper, where the script threads post their UI work, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout; last dialog: " + ShadowDialog.getLatestDialog());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /**
     * Runs the launcher and the main activity, which create the application data and open its
     * database; then the shell tables and the given application tables and rows are written.
     */
    public static SwingAppliData startApplication(String... applicationSql) {
        Robolectric.buildActivity(SwingMobile.class).setup();
        Robolectric.buildActivity(SwingMobileMainActivity_v4.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        SwingAppliData appliData = SwingMobileApplication.appliData;
        SwingDatabase database = appliData.getDatabase();
        for (String sql : SHELL_TABLES) {
            database.executeNonQueryWithString(sql);
        }
        for (String sql : applicationSql) {
            database.executeNonQueryWithString(sql);
        }
        return appliData;
    }

    /**
     * The application data of the started application.
     */
    public static SwingAppliData appliData() {
        return SwingMobileApplication.appliData;
    }

    /**
     * Loads the tree as the main activity does after login, then starts the shell activity.
     */
    public static SwingShellMainView startShell(SwingAppliData appliData) {
        appliData.getShell().loadTreeWithCode("MAIN", RuntimeEnvironment.getApplication());
        Intent toShell = new Intent(RuntimeEnvironment.getApplication(), SwingShellMainView.class);
        toShell.putExtra("rootPackageName", RuntimeEnvironment.getApplication().getPackageName());
        SwingShellMainView shell = Robolectric.buildActivity(SwingShellMainView.class, toShell).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shell;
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
