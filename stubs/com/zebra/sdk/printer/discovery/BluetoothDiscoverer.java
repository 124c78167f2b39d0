// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): finds the Bluetooth
// printers this device knows, that is its paired devices whose class is imaging (printers and
// scanners). The answer always comes later, on a thread of its own started as findPrinters
// returns: each printer found, then discoveryFinished; or discoveryError when there is no usable
// Bluetooth.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zebra.sdk.comm.ConnectionException;

import java.util.Set;

public class BluetoothDiscoverer {

    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        final BluetoothAdapter adapter = getAdapter(context);
        Thread discovery = new Thread(() -> {
            if (adapter == null) {
                handler.discoveryError("Bluetooth not available");
                return;
            }
            try {
                if (!adapter.isEnabled()) {
                    handler.discoveryError("Bluetooth is disabled");
                    return;
                }
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                if (bondedDevices != null) {
                    for (BluetoothDevice device : bondedDevices) {
                        if (isPrinter(device)) {
                            handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
                        }
                    }
                }
            } catch (SecurityException e) {
                // Bluetooth permission not granted
                handler.discoveryError(e.getMessage());
                return;
            }
            handler.discoveryFinished();
        }, "BluetoothDiscoverer");
        discovery.start();
    }

    /**
     * The adapter of the given context, or null on a device without Bluetooth.
     */
    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = context != null ? (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE) : null;
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Printers announce the imaging major device class.
     */
    public static boolean isPrinter(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }
}
