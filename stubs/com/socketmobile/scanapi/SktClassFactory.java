// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): creates the
// ScanAPI instance. Scanners are reached over Bluetooth; without an enabled adapter Open fails, and
// with one the service opens but no scanner ever connects to it here, so no device arrival and no
// decoded data are ever reported.
package com.socketmobile.scanapi;

import android.bluetooth.BluetoothAdapter;

public class SktClassFactory {
    /** Open failed: there is no Bluetooth adapter, or it is off. */
    public static final long ERROR_NOT_AVAILABLE = -1;
    /** Open was called on a service that is already open. */
    public static final long ERROR_ALREADY_OPEN = -2;
    /** Close was called on a service that is not open. */
    public static final long ERROR_NOT_OPEN = -3;

    public static ISktScanApi createScanApiInstance() {
        return new ISktScanApi() {
            private boolean opened;

            @Override
            public synchronized long Open(String deviceName) {
                if (opened) {
                    return ERROR_ALREADY_OPEN;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    return ERROR_NOT_AVAILABLE;
                }
                opened = true;
                return 0;
            }

            @Override
            public synchronized long Close() {
                if (!opened) {
                    return ERROR_NOT_OPEN;
                }
                opened = false;
                return 0;
            }
        };
    }
}
