package oblaVex.swingShell.forms.swingShellMainView;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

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
}
