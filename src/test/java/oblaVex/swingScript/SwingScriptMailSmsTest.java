/*
 * Tests MAIL and SENDSMS run from the shell. Each test starts a script and waits until the shell
 * has started the outside app, then checks the intent. It then acts out the user's return: a pause
 * and resume for mail, an activity result for SMS. The script stays blocked, with a null result,
 * until that return and only then answers. The mail test also checks that SHELL_EXIT_APP_ON_RELOAD
 * is off while the mail app is in front and back on afterwards.
 */
package oblaVex.swingScript;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * The MAIL and SENDSMS script functions, run on the shell: they open the mail or SMS app from the
 * shell and the script goes on when the user is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptMailSmsTest {

    private ActivityController<SwingShellMainView> controller;
    private SwingShellFixture app;
    private SwingShellMainView shell;

    @Before
    public void startShell() throws Exception {
        app = SwingShellFixture.firstDownload();
        // The controller drives the shell's lifecycle, which is how the mail tests act out the
        // user's return.
        controller = app.controller;
        shell = app.shell;
    }

    @Test
    public void mailOpensTheMailAppsAndTheScriptGoesOnWhenTheUserIsBack() {
        // result.get() reads without waiting, giving null while the script is still blocked.
        SwingShellFixture.RunningScript result = app.start("r = MAIL(\"anne@example.com\", \"Order 42\", \"Ready\")\nRETURN(r)");
        ShadowActivity shadowShell = shadowOf(shell);
        idleUntil(() -> shadowShell.peekNextStartedActivity() != null);

        // The mail intent is wrapped in a chooser, and the SEND intent travels in its
        // EXTRA_INTENT.
        Intent chooser = shadowShell.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The address goes in as a one-element array, as EXTRA_EMAIL expects.
        assertArrayEquals(new String[]{"anne@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Order 42", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ready", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(result.get());

        // Pausing and resuming the shell is what tells the waiting script that the user is back;
        // MAIL then answers "3".
        controller.pause().resume();
        idleUntil(() -> result.get() != null);
        assertEquals("3", result.get());
    }

    @Test
    public void mailKeepsTheShellOnReloadWhileOpenAndSendsOnlyWellFormedAttachments() throws Exception {
        File invoice = new File(shell.getFilesDir(), "invoice.pdf");
        File photo = new File(shell.getFilesDir(), "photo.png");
        Files.write(invoice.toPath(), new byte[]{1});
        Files.write(photo.toPath(), new byte[]{2});
        // Entries are split on ';', each as path|label. The third entry, with no label, is left
        // out, so two attachments remain.
        String attachments = invoice.getPath() + "|Invoice;" + photo.getPath() + "|Photo;" + invoice.getPath();
        SwingShellFixture.RunningScript result = app.start("r = MAIL(\"anne@example.com\", \"\", \"\", \"" + attachments + "\")\nRETURN(r)");
        idleUntil(() -> shadowOf(shell).peekNextStartedActivity() != null);

        // The shell must not exit on reload while the mail app is in front
        assertFalse(SwingMobileApplication.getBoolParameter("SHELL_EXIT_APP_ON_RELOAD"));
        Intent mail = shadowOf(shell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // More than one attachment switches the intent to ACTION_SEND_MULTIPLE, with the files as
        // a list of stream URIs.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().endsWith("invoice.pdf"));
        assertTrue(streams.get(1).toString().endsWith("photo.png"));
        // A blank subject and body leave those extras off entirely.
        assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT) || mail.hasExtra(Intent.EXTRA_TEXT));

        controller.pause().resume();
        idleUntil(() -> result.get() != null);
        // Once the user is back, the flag is restored.
        assertTrue(SwingMobileApplication.getBoolParameter("SHELL_EXIT_APP_ON_RELOAD"));
    }

    @Test
    public void sendSmsOpensTheSmsAppAndAnyReturnCountsAsSent() {
        // With telephony reported, SENDSMS goes on to start the SMS app.
        shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SwingShellFixture.RunningScript result = app.start("r = SENDSMS(\"0612345678\", \"On my way\")\nRETURN(r)");
        ShadowActivity shadowShell = shadowOf(shell);
        // The script's thread starts the SMS app: read among the activities started for a result, where
        // it is logged after the plain list, the last one once logged (the shell's start asked before it)
        idleUntil(() -> shadowShell.peekNextStartedActivityForResult() != null
                && Intent.ACTION_SENDTO.equals(shadowShell.peekNextStartedActivityForResult().intent.getAction()));

        ShadowActivity.IntentForResult sms = shadowShell.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
        // The number travels in an smsto: URI and the text in the sms_body extra.
        assertEquals(Uri.parse("smsto:0612345678"), sms.intent.getData());
        assertEquals("On my way", sms.intent.getStringExtra("sms_body"));
        assertNull(result.get());

        // The SMS app gives no result when the user comes back from it
        shadowShell.receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> result.get() != null);
        // Even a cancelled result counts as sent, and the function answers "1".
        assertEquals("1", result.get());
    }

    @Test
    public void sendSmsOnADeviceWithoutTelephonySaysSoAndSendsNothing() {
        // Without telephony, SENDSMS shows an alert instead of starting an app.
        shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        SwingShellFixture.RunningScript result = app.start("SENDSMS(\"0612345678\", \"On my way\")\nRETURN(\"done\")");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert shows the default translation of App_NoTelephonyOnDevice.
        assertEquals(SwingLanguageKeys.App_NoTelephonyOnDevice.getDefaultTranslation(), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The script stays blocked until the alert is confirmed.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> result.get() != null);
        assertEquals("done", result.get());
        // No activity was started at all.
        assertNull(shadowOf(shell).getNextStartedActivity());
    }
}
