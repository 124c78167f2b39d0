package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import oblaVex.swingScript.ShadowPrintingWebView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import telroRo.swingMapV4.forms.ShadowSupportMapFragment;
import swingMain.formsv4.SwingMobileMainActivity_v4;

/**
 * The start as a person runs it with SwingLauncher, against the sync server stand-in
 * (stubs/syncserver) on a free local port with a fresh database: company view, login view, first
 * download, shell, a tap on its Home item and back; a form designed on the server; and the app's own
 * refusals. The config is the launcher's (SwingLauncher.Run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowRealViewAnimator.class, ShadowPrintingWebView.class,
        ShadowSupportMapFragment.class})
public class SwingStartTest {
    private SwingSyncServerStandIn server;
    private File serverDb;
    private String syncUrl;
    private SwingLauncher launcher;

    @Before
    public void startServerAndApp() throws Exception {
        server = new SwingSyncServerStandIn();
        serverDb = server.db;
        syncUrl = server.syncUrl();

        // A fresh process's value, which the auto-login of an earlier test consumed
        SwingMobileApplication.applicationAutoLogin = true;
        launcher = new SwingLauncher(System.out, null);
        launcher.start();
        launcher.show();
        // First start: the system's question for the location, the crash-report question, and the
        // notice of a device without Play services.
        run("grant", "click OK", "click Allow");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private String run(String... commands) throws Exception {
        for (String command : commands) {
            launcher.command(command);
        }
        return launcher.lastScreen();
    }

    /** The application's variables, designed on the server: CODE=VALUE each. */
    private void applicationVariables(String... variables) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 0; i < variables.length; i++) {
            String[] variable = variables[i].split("=");
            db.execSQL("INSERT INTO sw_data_baseVariable (baseVariable_ID, company_ID, codeBaseVariable, value) VALUES (?, 1, ?, ?)",
                    new Object[]{10 + i, variable[0], variable[1]});
        }
        db.close();
    }

    /** Types the company code; the directory can't be reached, so the app asks for the sync URL. */
    private String companyAndUrl() throws Exception {
        String screen = run("type sw_serverelogin_compagnycode DEMO", "click sw_serverelogin_button");
        assertTrue(screen, screen.contains("sw_serverelogin_url: \"\""));
        return run("click OK", "type sw_serverelogin_url " + syncUrl, "click sw_serverelogin_button");
    }

    @Test
    public void companyThenLoginDownloadsTheApplicationAndShowsTheShell() throws Exception {
        assertTrue(launcher.lastScreen(), launcher.lastScreen().contains("sw_serverelogin_compagnycode: \"\""));

        String screen = companyAndUrl();
        assertTrue(screen, screen.contains("sw_login_title: \"DEMO\""));
        assertTrue(screen, screen.contains("sw_login_login_text: \"\""));

        screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());
        // The tree's first node, HOME, and its item.
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
        assertTrue(screen, screen.contains("\"Customers\""));
        // The tools button is the seed theme's picture NavigationBarToolsButtonPortrait.
        assertNotNull(launcher.topActivity().findViewById(com.elratix.swingmobilelib.R.id.swingshellsubview_toolsbutton).getBackground());
    }

    @Test
    public void aStudioPlayerFormDesignedOnTheServerOpensOnItsRow() throws Exception {
        // Rows a designer adds on the server: an item of HOME opening a studio-player form on
        // customer 1, whose text box shows the name.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String sql : new String[]{
                "INSERT INTO sw_data_confFunction (confFunction_ID, company_ID, codeConfFunction, label, functionName, designer, tableName) VALUES (10, 1, 'CUSTOMER', 'Customer', 'Customer', 2, 'sw_data_customer')",
                "INSERT INTO sw_data_confItem (confItem_ID, company_ID, codeConfItem, aliasCode, label, location, orderNumber, enabled, conffunction_ID, confNode_ID_parent) VALUES (2, 1, 'EDIT', 'EDIT', 'Edit customer', 'node', 2, 1, 10, 1)",
                "INSERT INTO sw_data_confFunctionParam (confFunctionParam_ID, company_ID, confitem_ID, parameterCode, parameterValue) VALUES (1, 1, 2, 'row_ID', '1')",
                "INSERT INTO sw_data_confDisplay (confDisplay_ID, company_ID, label, platform, width, height) VALUES (1, 1, 'Phone', NULL, 320, 480)",
                "INSERT INTO sw_data_confModel (confModel_ID, company_ID, conffunction_ID, confdisplay_ID) VALUES (20, 1, 10, 1)",
                "INSERT INTO sw_data_confTab (confTab_ID, company_ID, confmodel_ID, label, tabName, orderNumber, screenMode, visible) VALUES (30, 1, 20, 'Identity', 'MAIN', 1, 'portrait', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, company_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 1, 30, 'txtName', 8, 'TextBox', 10, 10, 300, 30, '<TextBox modelVersion=\"1\"><Config inlineEdition=\"1\"/></TextBox>', 1)"}) {
            db.execSQL(sql);
        }
        db.close();
        companyAndUrl();
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click OK");

        // The second item of HOME, beside Customers.
        String screen = run("tap 219 200", "wait 2");
        assertTrue(screen, screen.contains("navigationTitle: \"Customer\""));
        assertTrue(screen, screen.contains(": \"First customer\""));

        // The text box takes the finger and the typed text; back asks the save question (a popup
        // window), which a click answers; the form opens again on the saved name.
        screen = run("tap 300 130", "type * First customer renamed", "back");
        assertTrue(screen, screen.contains("[popup]\n  TextView -: \"Do you want to save your changes?\""));
        screen = run("click YES", "wait 1");
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
        screen = run("tap 219 200", "wait 2");
        assertTrue(screen, screen.contains(": \"First customer renamed\""));
    }

    @Test
    public void aTapOnTheHomeItemOpensItsNodeAndBackReturnsHome() throws Exception {
        companyAndUrl();
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click OK");

        // The item is drawn (no text view): the finger finds it at its place on the screenshot.
        String screen = run("tap 79 200");
        assertTrue(screen, screen.contains("navigationTitle: \"Customers\""));
        screen = run("back");
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
        assertTrue(screen, screen.contains("(drawn) \"Customers\""));
    }

    @Test
    public void twoActivitiesStartedAtOnceShowInTheirOrderAndAnswerTheirStarter() throws Exception {
        // An item of HOME whose script asks the system's question for the phone (DIAL), then opens
        // the browser (OPEN_URL), both at once.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(serverDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO sw_data_confScript (confScript_ID, company_ID, codeConfScript, label, script) VALUES (20, 1, 'DIALURL', 'DIALURL', "
                + "'DIAL(\"0612345678\")\nOPEN_URL(\"https://example.com/orders\")\nMSGBOX(\"done\")')");
        db.execSQL("INSERT INTO sw_data_confItem (confItem_ID, company_ID, codeConfItem, aliasCode, label, location, orderNumber, persistantElement, enabled, confscript_ID_open, confNode_ID_parent) "
                + "VALUES (2, 1, 'DIALURL', 'DIALURL', 'Dial and URL', 'node', 2, 0, 1, 20, 1)");
        db.close();
        companyAndUrl();
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click OK",
                "feature android.hardware.telephony");

        // The browser, started last, is on top of the question; the shell's message is under both.
        String screen = run("tap 219 200");
        assertTrue(screen, screen.contains("[other app] android.intent.action.VIEW https://example.com/orders"));
        assertFalse(screen, screen.contains("\"done\""));
        screen = run("result cancel");
        assertTrue(screen, screen.contains("[system] Allow the app android.permission.CALL_PHONE?"));
        // The answer reaches the shell, which calls.
        screen = run("grant");
        assertTrue(screen, screen.contains("[other app] android.intent.action.CALL tel:0612345678"));
        screen = run("result cancel");
        assertTrue(screen, screen.contains("message: \"done\""));
    }

    @Test
    public void emptyCompanyCodeAndWrongPasswordGetTheAppsOwnRefusals() throws Exception {
        String screen = run("click sw_serverelogin_button");
        assertTrue(screen, screen.contains("message: \"Please enter the company code\""));

        run("click OK");
        companyAndUrl();
        // A first login (no synchro done yet) gets the server's refusal, not the password confirmation.
        screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Wrong123", "click sw_login_connect_button");
        assertEquals(SwingMobileMainActivity_v4.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("Authentication failed. Check your user name and password and try again."));
        assertFalse(screen, screen.contains("edit_confirm_password"));
        assertFalse(screen, screen.contains("navigationTitle"));
        // The login's task waits for the answers; answered, it leaves the tasks' runner to the next tests.
        screen = run("click OK");
        assertTrue(screen, screen.contains("Connection to server failed."));
        run("click OK");
    }

    @Test
    public void theApplicationsVariablesOfferBiometricLoginAndLogInAgainAfterExit() throws Exception {
        // Designed on the server: biometric login at the user's choice, and auto-login.
        applicationVariables("mobileAuthenticationSecurityLevel=2", "mobileAllowAutoLogin=1");

        companyAndUrl();
        String screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button");
        assertTrue(screen, screen.contains("message: \"Would you like to enable biometric authentication?\""));

        // Leaving the shell brings the login view, which logs the user in again by itself.
        screen = run("click No", "click OK", "back", "back");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
        assertFalse(screen, screen.contains("sw_login_login_text"));
    }

    @Test
    public void lockApplicationBringsTheLoginViewForwardAndThePasswordTheShellBack() throws Exception {
        applicationVariables("mobileAuthenticationSecurityLevel=2");
        companyAndUrl();
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click Yes", "click OK");

        String screen = run("click swingshellsubview_toolsbutton", "click Lock application");
        assertEquals(SwingMobileMainActivity_v4.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("sw_login_password_text: \"\""));
        // The form is in view again, not where the login's slide put it.
        assertEquals(0f, launcher.topActivity().findViewById(com.elratix.swingmobilelib.R.id.sw_main_formcontainer).getTranslationX(), 0f);
        // The biometric prompt shown over it holds the input: the form under it gets no text
        assertTrue(screen, screen.contains("[biometric] "));
        screen = run("type sw_login_password_text Wrong999", "show");
        assertTrue(screen, screen.contains("sw_login_password_text: \"\""));
        // It is answered as the sensor would
        screen = run("biometric ok");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
    }

    @Test
    public void lockAfterAnAutoLoginShowsTheLoginFormWhosePasswordUnlocks() throws Exception {
        applicationVariables("mobileAuthenticationSecurityLevel=2", "mobileAllowAutoLogin=1");
        companyAndUrl();
        // Exit logs the user in again at once (the new login activity's biometric prompt cancelled)
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click Yes", "click OK",
                "longtap 360 45", "click Exit", "biometric cancel");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());

        String screen = run("click swingshellsubview_toolsbutton", "click Lock application");
        assertEquals(SwingMobileMainActivity_v4.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("sw_login_password_text: \"\""));
        screen = run("biometric cancel", "click OK", "type sw_login_password_text Admin123", "click sw_login_connect_button");
        assertEquals(SwingShellMainView.class, launcher.topActivity().getClass());
        assertTrue(screen, screen.contains("navigationTitle: \"Home\""));
    }

    @Test
    public void aClickOnTheDisabledValidateOfTheChangePasswordDialogDoesNothing() throws Exception {
        companyAndUrl();
        run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button", "click OK",
                "click swingshellsubview_toolsbutton", "click Change your password", "type edit_old_password Admin123",
                "type edit_new_password short", "type edit_confirm_password short");

        // The new password breaks the rules: VALIDATE is disabled, and a finger on it sends nothing
        String screen = run("click VALIDATE");
        assertTrue(screen, screen.contains("alertTitle: \"Change your password\""));
        assertFalse(screen, screen.contains("not correct"));
    }

    @Test
    public void aLongPressOnTheNavigationBarRevealsExitWhichLeavesTheShell() throws Exception {
        companyAndUrl();
        String screen = run("type sw_login_login_text ADMIN", "type sw_login_password_text Admin123", "click sw_login_connect_button",
                "click OK");
        assertFalse(screen, screen.contains("\"Exit\""));

        screen = run("longtap 360 45");
        assertTrue(screen, screen.contains("SwingNavigationBarButtonView -: \"Exit\""));
        run("click Exit");
        assertEquals(SwingMobileMainActivity_v4.class, launcher.topActivity().getClass());
    }
}
