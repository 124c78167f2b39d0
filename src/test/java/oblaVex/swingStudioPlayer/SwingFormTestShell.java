package oblaVex.swingStudioPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elratix.swingmobile.BuildConfig;
import com.elratix.swingmobileengine.SwingMobileApplication;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingActivity;
import swingMain.classes.SwingAppliData;

/**
 * The app as a logged-in user has it, for the form tests: the device database holds the rows of
 * form.sql (user ADMIN of company DEMO, tree MAIN whose home node shows one item, "New customer",
 * opening function 10: a studio-player form on sw_data_customer, model 20, tab 30 "MAIN"), the
 * user is authenticated against it, the tree is loaded and the shell activity is started, as the
 * login activity does it. A test adds the controls of its form (rows of sw_data_confControl on tab
 * 30) and opens the form with a tap on the home item.
 * Tests using it run with the ShadowRealViewAnimator shadow, so the shell's push and pop end.
 */
public class SwingFormTestShell {

    public final SwingAppliData appliData;
    public final SwingShellMainView shell;

    public SwingFormTestShell() {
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
        appliData = new SwingAppliData("http://127.0.0.1:8765/Sync.asmx",
                SwingConvert.getDevicePlatformType(login, application.getApplicationParams()),
                application.getApplicationParams(), login, application);
        appliData.getDatabase().openDatabase();
        try (InputStream in = SwingFormTestShell.class.getResourceAsStream("form.sql")) {
            assertTrue(appliData.getDatabase().loadSqlQueries(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next(), true));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        appliData.getBaseUserData().setUserDataWithCompanyCode("DEMO", "ADMIN", "Admin123");
        assertTrue(appliData.getBaseUserData().authenticateUserWithDatabase(appliData.getDatabase()));

        assertTrue(appliData.getShell().loadTreeWithCode(appliData.getShell().searchActivatedTreeForUser(), login));
        Intent intent = new Intent(login, SwingShellMainView.class).putExtra("rootPackageName", login.getPackageName());
        shell = Robolectric.buildActivity(SwingShellMainView.class, intent).setup().get();
        idle();
    }

    /** Plain SQL on the device database (rows the server would send). */
    public void execute(String... sql) {
        for (String query : sql) {
            assertTrue(query, appliData.getDatabase().executeNonQueryWithString(query));
        }
    }

    /** Taps the home item: the shell opens function 10 and shows its form. */
    public SwingStudioPlayerView openForm() {
        find(window(), SwingShellUIElement.class).performClick();
        idle();
        return find(window(), SwingStudioPlayerView.class);
    }

    public View window() {
        return shell.getWindow().getDecorView();
    }

    /**
     * Lets two seconds pass as on a device: the posted work runs and what falls due (animations,
     * delayed redraws), and every 100 ms the views take their scroll as a drawn frame would make
     * them do, so that a pager settles on its page. Robolectric draws no frames.
     */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            frame(window());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    /** Waits for the scripts, which run on their own threads, until the condition holds. */
    public void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A finger down and up at the middle of the view, 50 ms apart. */
    public static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
