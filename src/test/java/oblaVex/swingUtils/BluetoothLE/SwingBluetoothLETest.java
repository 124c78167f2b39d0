/*
 * Runs one script in a freshly set up shell that calls the five BLUETOOTHLE_* functions in order
 * (enumerate by service UUID, open, write hex, read hex, close) and checks their results joined by
 * '|'. Both tests expect the same string. With the adapter enabled, the second test also checks
 * how long the run took and that the scan left no callback registered.
 */
package oblaVex.swingUtils.BluetoothLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * The BLUETOOTHLE_* script functions on a machine where no Bluetooth LE device is around: each
 * returns its "nothing" value and the script goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingBluetoothLETest {

    private static final String DEVICE = "00:11:22:33:44:55";
    private static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";

    private SwingShellFixture app;

    @Before
    public void startShell() throws Exception {
        app = SwingShellFixture.firstDownload();
    }

    /**
     * scanMs is passed as the scan duration. Each result goes into its own variable, so the CONCAT
     * line reports all five in call order.
     */
    private String runAll(String scanMs) {
        return app.runScript(""
                + "e = BLUETOOTHLE_ENUM_BY_UUID(\"" + HEART_RATE_SERVICE + "\", \"" + scanMs + "\")\n"
                + "o = BLUETOOTHLE_OPEN(\"" + DEVICE + "\")\n"
                + "w = BLUETOOTHLE_WRITE_HEX(\"" + DEVICE + "\", \"" + HEART_RATE_MEASUREMENT + "\", \"0A1B\")\n"
                + "d = BLUETOOTHLE_READ_HEX(\"" + DEVICE + "\", \"" + HEART_RATE_MEASUREMENT + "\")\n"
                + "c = BLUETOOTHLE_CLOSE(\"" + DEVICE + "\")\n"
                + "r = CONCAT(e, \"|\", o, \"|\", w, \"|\", d, \"|\", c)\n"
                + "RETURN(r)");
    }

    @Test
    public void bluetoothLeFunctionsReturnNothingFoundWithBluetoothOff() {
        // Split on '|', the expected string means the enumeration and the read return empty
        // strings, while open, write and close each return 0.
        assertEquals("|0|0||0", runAll("500"));
    }

    @Test
    public void withBluetoothOnTheScanLastsItsTimeAndAnUnansweredOpenGivesUp() {
        // The first test leaves the adapter off. Here the shadow reports it enabled, so the
        // functions go on to scan and try to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        long start = System.currentTimeMillis();
        assertEquals("|0|0||0", runAll("500"));

        // This is a lower bound only: the 500 ms passed as scanMs plus the connect timeout that
        // the open waits out when no device answers.
        assertTrue(System.currentTimeMillis() - start >= 500 + SwingBluetoothLE.CONNECT_TIMEOUT);
        // The scan must have unregistered its callback once it ended.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }
}
