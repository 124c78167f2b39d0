// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): finds printers by a
// Bluetooth Low Energy scan that lasts the discovery timeout. Devices whose class is imaging are
// reported once each. The answer always comes later, on a thread of its own started as
// findPrinters returns: each printer found, then discoveryFinished; or discoveryError when there is
// no usable Bluetooth.
package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.HashSet;
import java.util.Set;

public class BluetoothLeDiscoverer {
    // Scan length when no positive timeout was set.
    private static final long DEFAULT_DISCOVERY_TIMEOUT_MS = 10000;

    private static volatile long discoveryTimeoutInterval = DEFAULT_DISCOVERY_TIMEOUT_MS;

    /**
     * How long the next scans last, in milliseconds. 0 or less restores the default length.
     */
    public static void setDiscoveryTimeoutInterval(long timeoutMs) {
        discoveryTimeoutInterval = timeoutMs > 0 ? timeoutMs : DEFAULT_DISCOVERY_TIMEOUT_MS;
    }

    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        final BluetoothAdapter adapter = BluetoothDiscoverer.getAdapter(context);
        final long scanLength = discoveryTimeoutInterval;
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
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner == null) {
                    handler.discoveryError("Bluetooth LE not available");
                    return;
                }
                final Set<String> reported = new HashSet<>();
                ScanCallback callback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice device = result.getDevice();
                        if (device == null || !BluetoothDiscoverer.isPrinter(device)) return;
                        synchronized (reported) {
                            if (!reported.add(device.getAddress())) return;
                        }
                        handler.foundPrinter(new DiscoveredPrinterBluetoothLe(device.getAddress(), device.getName()));
                    }
                };
                scanner.startScan(callback);
                SystemClock.sleep(scanLength);
                scanner.stopScan(callback);
            } catch (SecurityException e) {
                // Bluetooth permission not granted
                handler.discoveryError(e.getMessage());
                return;
            }
            handler.discoveryFinished();
        }, "BluetoothLeDiscoverer");
        discovery.start();
    }
}
