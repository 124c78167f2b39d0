/*
 * Runs the barcode script functions against the application-wide scanner manager on a simulated
 * device with no scanner. Each test gets a fresh shell from the fixture and a listener that turns
 * every manager callback into a short string in events, so a test can assert exactly which
 * callbacks fired and in what order. Before a connect script runs, bluetooth() sets whether the
 * device has Bluetooth and whether the adapter is on. Which of those two checks fails decides the
 * toast the user sees.
 */
package oblaVex.swingBarcodeScannerManager;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * A script connects the shell's barcode manager to a Socket Mobile scanner; this machine has none.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingBarcodeScannerManagerTest {

    private SwingShellFixture app;
    private SwingShellMainView shell;
    /**
     * Callback log in arrival order. JUnit builds a new test instance for each test method, so the
     * list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startShell() throws Exception {
        app = SwingShellFixture.firstDownload();
        shell = app.shell;
        // The manager is reached through the static appliData, so the listener is attached to
        // whatever manager the freshly started shell set up.
        SwingMobileApplication.appliData.getBarcodeScannerManager().addBarcodeScannerListener(new SwingBarcodeScannerManagerListener() {
            @Override
            public void deviceDidConnect() {
                events.add("connect");
            }

            @Override
            public void deviceDidDisconnect() {
                events.add("disconnect");
            }

            @Override
            public void barcodeDidScan(String barcodeStr) {
                events.add("scan " + barcodeStr);
            }

            @Override
            public void barcodeCanceled() {
                events.add("cancel");
            }
        });
    }

    /**
     * Both switches act on Robolectric shadows only: present sets the package manager's Bluetooth
     * feature flag, and on sets the default adapter's enabled state.
     */
    private void bluetooth(boolean present, boolean on) {
        shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, present);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    @Test
    public void socketMobileScannerIsAwaitedAndNoneIsFound() {
        bluetooth(true, true);

        // The script's RETURN value comes back as a string, and it is "0" here even though both
        // Bluetooth checks pass.
        assertEquals("0", app.runScript("r = BARCODESCANNER_CONNECT(\"SocketMobile\")\nRETURN(r)"));

        // ScanAPI is open and waits for a scanner to arrive; none does
        idleUntil(() -> ShadowLog.getLogsForTag("SwingMobile").stream().anyMatch(log -> log.msg.contains("Waiting for SocketMobile scanner")));
        // Still "0" after the wait, because no scanner ever arrived.
        assertEquals("0", app.runScript("r = BARCODESCANNER_ISCONNECTED()\nRETURN(r)"));
        // The manager keeps the requested scanner type even though nothing connected.
        assertEquals(SwingBarcodeScannerType.SocketMobile, SwingMobileApplication.appliData.getBarcodeScannerManager().getScannerType());
        // No callback fired: no connect, no disconnect, no scan and no cancel.
        assertEquals(new ArrayList<String>(), events);
        // Both Bluetooth checks passed, so no toast was shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutBluetoothOrWithItOffTheUserIsToldAndNothingConnects() {
        // First case: the device has no Bluetooth at all, which gives the not-available message.
        bluetooth(false, false);
        assertEquals("0", app.runScript("r = BARCODESCANNER_CONNECT(\"SocketMobile\")\nRETURN(r)"));
        assertEquals(SwingLanguageKeys.App_BluetoothNotAvailable.getDefaultTranslation(), ShadowToast.getTextOfLatestToast());

        // Second case: Bluetooth exists but is off, which gives a different message. The
        // lower-case type name still reaches this check.
        bluetooth(true, false);
        assertEquals("0", app.runScript("r = BARCODESCANNER_CONNECT(\"socketmobile\")\nRETURN(r)"));
        assertEquals(SwingLanguageKeys.App_BluetoothNotActivated.getDefaultTranslation(), ShadowToast.getTextOfLatestToast());
        // Neither failed check may report a connection.
        assertFalse(events.contains("connect"));
    }

    @Test
    public void disconnectingTheAwaitedScannerIsReported() {
        bluetooth(true, true);
        app.runScript("r = BARCODESCANNER_CONNECT(\"SocketMobile\")\nRETURN(r)");
        app.runScript("BARCODESCANNER_DISCONNECT()\nRETURN(\"\")");

        // The disconnect is reported once, with no connect before it, even though no scanner ever
        // connected.
        assertEquals(List.of("disconnect"), events);
    }
}
