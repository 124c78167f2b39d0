/*
 * Starts the login activity through the launcher with a chosen solution and walks its screens. At
 * each screen, assertViews checks that the inflated layout holds the given ids with the given view
 * classes. The first test goes from the company form through the language popup, the login form,
 * the application list with its add, format and upload dialogs, and the two password dialogs. The
 * second deletes and re-adds an application. The third walks the WEAVY layouts, including the
 * inline password form and the message dialog. The last drives the earlier main activity offline.
 * tearDown calls the fixture's reset after every test.
 */
package swingMain.formsv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.assertViews;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.resetDesignAndLanguage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobile.SwingMobile;
import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import oblaVex.swingApplication.Forms.SwingApplicationView;
import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUtils.SwingDrive;
import oblaVex.swingUtils.ui.message.SwingConfirmPasswordDialog;
import oblaVex.swingUtils.ui.message.SwingMessageBox;
import swingMain.forms.SwingAccountLoginView;
import swingMain.forms.SwingMobileMainActivity;

/**
 * The login screens inflate their layouts in the activity and the views that use them, with the
 * views those classes look up: the company form, the login form, the application chooser and
 * the language popup, in the standard (SWS4) and the WEAVY design.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwingMobileMainActivity_v4LayoutsTest {

    /** The launcher sets the engine parameters and starts the main activity, as on a device. */
    private static SwingMobileMainActivity_v4 start(String solution) {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // SOLUTION is set after the launcher has run and before the main activity is built, so it
        // replaces any value the launcher stored and the activity's setup picks its layouts from
        // it.
        SwingMobileApplication.setParameter("SOLUTION", solution);
        SwingMobileMainActivity_v4 activity = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, next).setup().get();
        // Two seconds of main-looper time let posted startup work and delayed transitions finish
        // before the caller inspects the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @After
    public void tearDown() {
        // An @After method runs whether the test passed or failed, so a design or language
        // switched in one test is reset before the next one.
        resetDesignAndLanguage();
    }

    @Test
    public void firstScreenShowsCompanyFormThenLoginAndItsChoosers() throws Exception {
        SwingMobileMainActivity_v4 activity = start("SWS4");
        View decor = activity.getWindow().getDecorView();
        assertViews(decor,
                R.id.sw_main_layout, RelativeLayout.class,
                R.id.sw_main_formcontainer, FrameLayout.class,
                R.id.sw_main_text_version, TextView.class,
                R.id.sw_main_language_chooser, ImageButton.class,
                R.id.sw_main_background, ImageView.class,
                R.id.sw_main_logo, ImageView.class,
                R.id.sw_main_applications_chooser, ImageView.class);
        FrameLayout forms = activity.findViewById(R.id.sw_main_formcontainer);
        // On start the company form must be the container's first child. The cast fails if another
        // form is there.
        SwingCompanyView company = (SwingCompanyView) forms.getChildAt(0);
        assertViews(company,
                R.id.sw_serverelogin_compagnycode, EditText.class,
                R.id.sw_serverelogin_url, EditText.class,
                R.id.sw_serverelogin_button, Button.class);
        // Alpha 1 shows the form container is not left partway through a fade at start.
        assertEquals(1f, forms.getAlpha(), 0f);

        // Renders the whole decor view into a bitmap and writes it to target/first-screen.png,
        // which no assertion reads. The quality value 100 has no effect for lossless PNG.
        File png = new File("target/first-screen.png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The language button lists the language files of assets/language_v4 under the names of
        // SwingLanguage.config; choosing one translates the form from its file.
        activity.findViewById(R.id.sw_main_language_chooser).performClick();
        // The popup is shown through the looper; idling makes it the latest dialog, which the next
        // line reads.
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Two rows are expected; row 1 is the French entry used below.
        assertEquals(2, languages.getChildCount());
        assertViews(languages.getChildAt(1), R.id.language_row, LinearLayout.class, R.id.language_name, TextView.class, R.id.language_icon, ImageView.class);
        assertEquals("Français", ((TextView) languages.getChildAt(1).findViewById(R.id.language_name)).getText().toString());
        // Before the choice the hint is in English, so the later check proves the text came from
        // the chosen file.
        assertEquals("Company code", company.getCompanyCodeInput().getHint().toString());
        // Clicks row 1 with position 1 and id 1, as a tap on that row would.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Code société", company.getCompanyCodeInput().getHint().toString());

        // The server accepted the company code: the login form replaces the company form.
        activity.companyCodeAndURLIsWorking();
        // The change from company form to login form is delayed, so two seconds of looper time
        // pass before the first child is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SwingUserLoginView login = (SwingUserLoginView) forms.getChildAt(0);
        assertViews(login,
                R.id.sw_login_title, TextView.class,
                R.id.sw_login_login_text, EditText.class,
                R.id.sw_login_password_text, EditText.class,
                R.id.sw_change_password, TextView.class,
                R.id.sw_login_remember_me_checkbox, CompoundButton.class,
                R.id.sw_login_connect_button, Button.class,
                R.id.sw_login_connect_biometrics, Button.class);
        // The login form is inflated in French too, so the language chosen on the company form
        // carries over.
        assertEquals("Nom d'utilisateur", ((EditText) login.findViewById(R.id.sw_login_login_text)).getHint().toString());

        // The applications button slides in the application list.
        activity.findViewById(R.id.sw_main_applications_chooser).performClick();
        // One second lets the application list slide in before it is looked up in the decor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SwingApplicationView applications = find(decor, SwingApplicationView.class);
        ListView list = find(applications, ListView.class);
        // Row 0 exists only if the list holds at least one application; the next test deletes that
        // same entry.
        assertViews(list.getChildAt(0), R.id.lbAppTitle, TextView.class, R.id.lbAppDesc, TextView.class, R.id.lbAppSize, TextView.class);
        applications.findViewById(R.id.swingapplicationview_addbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog add = ShadowDialog.getLatestDialog();
        assertViews(add.getWindow().getDecorView(), R.id.sw_et_company_code, EditText.class, R.id.sw_device_format, TextView.class, R.id.sw_radio_group, RadioGroup.class);
        // The add dialog's format group must offer three choices.
        assertEquals(3, ((RadioGroup) add.findViewById(R.id.sw_radio_group)).getChildCount());
        add.dismiss();
        // The gear opens the action sheet; "Device format" asks for the format alone.
        applications.findViewById(R.id.swingapplicationview_actionbtn).performClick();
        // The format button is clicked right after the gear, so the action sheet's buttons must
        // already be in the view tree.
        applications.findViewById(R.id.swingapplicationview_asdeviceformatbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup formats = ShadowDialog.getLatestDialog().findViewById(R.id.sw_radio_group);
        assertEquals(3, formats.getChildCount());
        ShadowDialog.getLatestDialog().dismiss();
        // "Upload database" shows its progress dialog (the upload itself needs the Drive service).
        SwingApplication application = activity.getApplicationList().getApplicationWithIndex(0);
        new SwingDrive(activity, application, "ISB" + File.separator + "ADMIN");
        assertViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.sw_dialog_upload_db_text, TextView.class, R.id.sw_dialog_upload_db_progressbar, ProgressBar.class);
        ShadowDialog.getLatestDialog().dismiss();

        // "Change password" on the login form asks for the old and the new password.
        login.findViewById(R.id.sw_change_password).performClick();
        // The password dialog is shown through the looper and must be idled before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.lb_current_user, TextView.class,
                R.id.edit_old_password, EditText.class,
                R.id.edit_new_password, EditText.class,
                R.id.edit_confirm_password, EditText.class,
                R.id.picto_upper, ImageView.class,
                R.id.picto_lower, ImageView.class,
                R.id.picto_digit, ImageView.class,
                R.id.picto_length, ImageView.class,
                R.id.picto_different, ImageView.class,
                R.id.picto_new_password, ImageView.class,
                R.id.picto_confirm_password, ImageView.class);
        ShadowDialog.getLatestDialog().dismiss();

        // A refused login during the synchronisation asks for the password again.
        SwingConfirmPasswordDialog confirm = SwingConfirmPasswordDialog.newInstance();
        // The dialog fragment is shown with its tag through the support fragment manager. Its
        // dialog exists only after the looper is idled.
        confirm.show(activity.getSupportFragmentManager(), "confirm_pwd_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(confirm.getDialog().getWindow().getDecorView(),
                R.id.lb_confirm_password, TextView.class, R.id.edit_confirm_password, EditText.class);
    }

    @Test
    public void anApplicationAddedAfterTheLastOneWasDeletedCanBeUsed() {
        SwingMobileMainActivity_v4 activity = start("SWS4");
        activity.findViewById(R.id.sw_main_applications_chooser).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SwingApplicationView applications = find(activity.getWindow().getDecorView(), SwingApplicationView.class);
        // The gear deletes the only application: Use and the gear are disabled.
        applications.findViewById(R.id.swingapplicationview_actionbtn).performClick();
        // The delete button belongs to the action sheet the gear just opened. Its confirmation is
        // an AlertDialog, and the positive button confirms it.
        applications.findViewById(R.id.swingapplicationview_asappdelbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no application left, Use must be disabled.
        assertFalse(applications.findViewById(R.id.swingapplicationview_usebtn).isEnabled());
        // A new application is added and selected: both work again.
        applications.findViewById(R.id.swingapplicationview_addbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.sw_et_company_code)).setText("DEMO");
        // Confirming with company code DEMO adds the application, which the checks below treat as
        // selected.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // These checks, made after the add, show that adding re-enables the controls the delete
        // turned off.
        assertTrue(applications.findViewById(R.id.swingapplicationview_usebtn).isEnabled());
        assertTrue(applications.findViewById(R.id.swingapplicationview_actionbtn).isEnabled());
    }

    @Test
    public void weavyDesignInflatesItsOwnLayouts() {
        // The WEAVY solution switches to the other layout set. It adds a language chevron and a
        // grey logo, and uses a TextView instead of an ImageView for the applications chooser.
        SwingMobileMainActivity_v4 activity = start("WEAVY");
        View decor = activity.getWindow().getDecorView();
        assertViews(decor,
                R.id.sw_main_layout, RelativeLayout.class,
                R.id.sw_main_formcontainer, FrameLayout.class,
                R.id.sw_main_text_version, TextView.class,
                R.id.sw_main_language_chooser, ImageButton.class,
                R.id.sw_main_language_chooser_layout, View.class,
                R.id.sw_main_language_chooser_chevron, TextView.class,
                R.id.sw_main_background, ImageView.class,
                R.id.sw_main_logo, ImageView.class,
                R.id.sw_main_applications_chooser, TextView.class,
                R.id.weavy_logo_grey, ImageView.class);
        FrameLayout forms = activity.findViewById(R.id.sw_main_formcontainer);
        SwingCompanyView company = (SwingCompanyView) forms.getChildAt(0);
        // In this design the company form itself holds the format group, which has three choices.
        assertViews(company,
                R.id.sw_serverelogin_compagnycode, EditText.class,
                R.id.sw_serverelogin_url, EditText.class,
                R.id.sw_serverelogin_button, Button.class,
                R.id.sw_device_format, TextView.class,
                R.id.sw_radio_group, RadioGroup.class);
        assertEquals(3, ((RadioGroup) company.findViewById(R.id.sw_radio_group)).getChildCount());
        // The icon-font glyphs are in the fonts the activity sets on them.
        for (int id : new int[] {R.id.sw_main_applications_chooser, R.id.sw_main_language_chooser_chevron}) {
            TextView glyph = activity.findViewById(id);
            assertTrue(glyph.getPaint().hasGlyph(glyph.getText().toString()));
        }

        activity.companyCodeAndURLIsWorking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SwingUserLoginView login = (SwingUserLoginView) forms.getChildAt(0);
        // Kept in an array so the same list can be checked again after coming back from the
        // password form.
        Object[] loginViews = {
                R.id.sw_login_container, android.view.ViewGroup.class,
                R.id.sw_login_title, TextView.class,
                R.id.sw_login_login_text, EditText.class,
                R.id.sw_login_password_text, EditText.class,
                R.id.sw_change_password, TextView.class,
                R.id.sw_login_remember_me_checkbox, CompoundButton.class,
                R.id.sw_login_connect_button, Button.class,
                R.id.sw_login_connect_biometrics, Button.class};
        assertViews(login, loginViews);
        // In this design the login form itself must contain the sw_main_logo image.
        assertViews(login, R.id.sw_main_logo, ImageView.class);
        Button biometrics = login.findViewById(R.id.sw_login_connect_biometrics);
        assertTrue(biometrics.getPaint().hasGlyph(biometrics.getText().toString()));

        // "Change password" swaps the login fields for the password form, and back.
        login.findViewById(R.id.sw_change_password).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // find returns null when nothing matches, so the next line is what catches a missing form.
        SwingUserChangePasswordView change = find(login, SwingUserChangePasswordView.class);
        assertNotNull(change);
        assertViews(change,
                R.id.old_password_text, EditText.class,
                R.id.new_password_text, EditText.class,
                R.id.confirm_new_password_text, EditText.class,
                R.id.back_to_login_bt, Button.class,
                R.id.validate_btn, Button.class,
                R.id.picto_container, android.view.ViewGroup.class,
                R.id.picto_upper, ImageView.class,
                R.id.picto_lower, ImageView.class,
                R.id.picto_digit, ImageView.class,
                R.id.picto_length, ImageView.class,
                R.id.picto_different, ImageView.class);
        change.findViewById(R.id.back_to_login_bt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the back button and two seconds of idling, the password form must be gone from the
        // login form.
        assertEquals(null, find(login, SwingUserChangePasswordView.class));
        // The original login fields must be back, with the same ids and classes as before the
        // switch.
        assertViews(login, loginViews);

        // This design opens the language popup from the wrapping layout rather than the image
        // button.
        activity.findViewById(R.id.sw_main_language_chooser_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView languages = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertViews(languages.getChildAt(0), R.id.language_row, LinearLayout.class, R.id.language_name, TextView.class, R.id.language_icon, ImageView.class);
        ShadowDialog.getLatestDialog().dismiss();

        // Messages use the WEAVY dialog; a third button title becomes a light button.
        SwingMessageBox.showMessageWithButtons("Title", "Message", new String[] {"Yes", "No", "Later"}, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The message box is a DialogFragment tagged swing_fragment_dialog. Its content view is
        // read, not a platform dialog.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_dialog")).getView();
        assertViews(dialog,
                R.id.dialog_title, TextView.class,
                R.id.dialog_message, TextView.class,
                R.id.dialog_primary_button, Button.class,
                R.id.dialog_secondary_button, Button.class,
                R.id.dialog_light_button_layout, LinearLayout.class);
        LinearLayout lightButtons = dialog.findViewById(R.id.dialog_light_button_layout);
        // The third title, Later, must be the first child of the light-button layout.
        assertEquals("Later", ((Button) lightButtons.getChildAt(0)).getText().toString());
    }

    /**
     * The earlier main activity, started by the launcher's other mode, logs in on the server from
     * its account login form when the launch mode is above two; the device is offline.
     */
    @Test
    public void aFailedServerLoginInLaunchModeThreeShowsWhyAndTheAccountLoginAgain() throws Exception {
        // Only the launcher's setup is needed. The activity below is built without the launcher's
        // started intent.
        Robolectric.buildActivity(SwingMobile.class).setup();
        // Set after the launcher so it replaces what the launcher stored.
        SwingMobileApplication.setParameter("LAUNCH_MODE", "3");
        // A version of three parts, as this activity's footer expects
        Context context = RuntimeEnvironment.getApplication();
        // Writes the version name into the shadow package manager's info for this package, so the
        // activity reads 4.0.1.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "4.0.1";
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both reported disconnected, so the activity finds no network.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        SwingMobileMainActivity activity = Robolectric.buildActivity(SwingMobileMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Triggers the server login path directly, as if the account login form had just finished.
        activity.accountLoginDidFinish();
        View decor = activity.getWindow().getDecorView();
        // The failure arrives through work outside the test thread. The loop therefore alternates
        // real 50 ms sleeps with 500 ms of looper time, for at most 100 rounds, until the account
        // login view is back.
        for (int i = 0; i < 100 && find(decor, SwingAccountLoginView.class) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNotNull("the account login is shown again", find(decor, SwingAccountLoginView.class));
        assertTrue(find(decor, SwingAccountLoginView.class).isEnabled());
        // The latest dialog's message must be the language text for the server connection error
        // key.
        assertEquals(SwingLanguage.getInstance().getTextWithKey("SwingMobileViewController_mgErrorServerConnection"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the failure, no fragment tagged swing_fragment_alert may remain.
        assertNull("the synchro view is closed", activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_alert"));
    }
}
