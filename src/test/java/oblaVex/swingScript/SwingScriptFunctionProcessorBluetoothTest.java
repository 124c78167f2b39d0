/*
 * Runs BLUETOOTH_ENUM on a script shell whose adapter is set up through Robolectric shadows. The
 * script assigns the function's result and then appends "|after", which proves the script carried
 * on after discovery. In the first test the adapter is on with three bonded devices, and only the
 * named printer comes back. In the second the adapter is off, so an error string is returned and
 * no printer list is set.
 */
package oblaVex.swingScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * BLUETOOTH_ENUM: the script waits for the printer discovery and goes on with the names found.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingScriptFunctionProcessorBluetoothTest {
    // major class imaging, minor printer
    private static final int PRINTER_CLASS = 0x0680;
    /**
     * A phone class instead of imaging, so this device is not a printer.
     */
    private static final int PHONE_CLASS = 0x020C;

    private SwingShellFixture app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // The permission is granted on the application before the shell is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        app = SwingShellFixture.scriptShell();
        adapter = ((BluetoothManager) app.shell.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * BluetoothClass has no public constructor, so its int constructor is called through
     * reflection.
     */
    private static BluetoothDevice pairedDevice(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    @Test
    public void discoveryEndsAndTheScriptGetsThePairedPrinters() {
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<>();
        // The named printer is kept. The unnamed printer and the phone are expected to be left
        // out.
        paired.add(pairedDevice("00:11:22:33:44:55", "ZQ520", PRINTER_CLASS));
        paired.add(pairedDevice("00:11:22:33:44:66", "", PRINTER_CLASS));
        paired.add(pairedDevice("00:11:22:33:44:77", "Phone", PHONE_CLASS));
        shadowOf(adapter).setBondedDevices(paired);

        // awaitResult blocks until the script returns, which happens only after discovery has
        // ended.
        String result = app.start("printers = BLUETOOTH_ENUM(\"0\")\nresult = CONCAT(printers, \"|after\")\nRETURN(result)").awaitResult();

        // the printer without a name is left out
        assertEquals("ZQ520|after", result);
        // The application-wide printer list holds the single printer that was kept.
        assertEquals(1, SwingMobileApplication.bluetoothPrinters.size());
    }

    @Test
    public void aDiscoveryErrorIsTheResultAndLeavesNoPrinterList() {
        shadowOf(adapter).setEnabled(false);

        String result = app.start("printers = BLUETOOTH_ENUM(\"0\")\nresult = CONCAT(printers, \"|after\")\nRETURN(result)").awaitResult();

        // The error text becomes the value of printers, and the script still reaches CONCAT.
        assertEquals("error:Bluetooth is disabled|after", result);
        // The list stays null rather than becoming empty.
        assertNull(SwingMobileApplication.bluetoothPrinters);
    }
}
