package oblaVex.swingShell.forms.swingShellMainView;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingDatabase.SwingDatabase;

/**
 * Starts the app as a user who has logged in: the launcher and the main activity build the
 * application data and its database, the test fills the tables the shell reads (as the first
 * download would), the tree is loaded and the shell activity is started on its root node.
 */
public final class SwingShellTestStart {

    private SwingShellTestStart() {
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
