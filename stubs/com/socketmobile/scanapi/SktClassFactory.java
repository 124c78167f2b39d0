// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): creates the
// ScanAPI instance. Scanners are reached over Bluetooth; without an enabled adapter Open fails.
// Once open, the service looks every half second for the paired Socket Mobile scanners (their
// names begin with "Socket") and connects to the serial port of each: a connection reports the
// scanner's arrival, each line the scanner sends (ended by a carriage return or a line feed) is
// its decoded data, and the end of the connection reports its removal. Close ends it all without
// reporting.
package com.socketmobile.scanapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SktClassFactory {
    /** Open failed: there is no Bluetooth adapter, or it is off. */
    public static final long ERROR_NOT_AVAILABLE = -1;
    /** Open was called on a service that is already open. */
    public static final long ERROR_ALREADY_OPEN = -2;
    /** Close or WaitForScanObject was called on a service that is not open. */
    public static final long ERROR_NOT_OPEN = -3;
    /** WaitForScanObject: nothing came within the timeout. */
    public static final long ESKT_WAITTIMEOUT = 1;

    public static ISktScanApi createScanApiInstance() {
        return new ScanApi();
    }

    private static class ScanApi implements ISktScanApi {
        // Serial port profile, the service the scanners offer.
        private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        private static final String SCANNER_NAME_PREFIX = "Socket";
        private static final long LOOK_EVERY_MS = 500;

        private boolean opened;
        private final LinkedBlockingQueue<ISktScanObject> scanObjects = new LinkedBlockingQueue<>();
        // The connected scanners, by address.
        private final Map<String, BluetoothSocket> scanners = new HashMap<>();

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
            Thread watcher = new Thread(() -> watch(adapter), "ScanAPI");
            watcher.setDaemon(true);
            watcher.start();
            return 0;
        }

        @Override
        public synchronized long Close() {
            if (!opened) {
                return ERROR_NOT_OPEN;
            }
            opened = false;
            for (BluetoothSocket socket : scanners.values()) {
                closeQuietly(socket);
            }
            scanners.clear();
            scanObjects.clear();
            return 0;
        }

        @Override
        public long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs) {
            synchronized (this) {
                if (!opened) {
                    return ERROR_NOT_OPEN;
                }
            }
            try {
                ISktScanObject next = scanObjects.poll(timeoutMs, TimeUnit.MILLISECONDS);
                if (next == null) {
                    return ESKT_WAITTIMEOUT;
                }
                scanObject[0] = next;
                return 0;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ESKT_WAITTIMEOUT;
            }
        }

        private synchronized boolean isOpen() {
            return opened;
        }

        private void watch(BluetoothAdapter adapter) {
            while (isOpen()) {
                try {
                    if (adapter.isEnabled()) {
                        for (BluetoothDevice device : adapter.getBondedDevices()) {
                            String name = device.getName();
                            if (name != null && name.startsWith(SCANNER_NAME_PREFIX)) {
                                connect(device, name);
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // Bluetooth permission not granted: no scanner can be reached
                }
                try {
                    Thread.sleep(LOOK_EVERY_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void connect(BluetoothDevice device, String name) {
            String address = device.getAddress();
            synchronized (this) {
                if (scanners.containsKey(address)) {
                    return;
                }
            }
            BluetoothSocket socket;
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                socket.connect();
            } catch (IOException e) {
                // The scanner is off or out of reach: tried again later
                return;
            }
            synchronized (this) {
                if (!opened) {
                    closeQuietly(socket);
                    return;
                }
                scanners.put(address, socket);
                scanObjects.add(new ScanObject(ISktScanObject.kSktScanMsgIdDeviceArrival, name, null));
            }
            Thread reader = new Thread(() -> read(socket, address, name), "ScanAPI " + name);
            reader.setDaemon(true);
            reader.start();
        }

        private void read(BluetoothSocket socket, String address, String name) {
            StringBuilder line = new StringBuilder();
            try {
                InputStream in = socket.getInputStream();
                int b;
                while ((b = in.read()) >= 0) {
                    if (b != '\r' && b != '\n') {
                        line.append((char) b);
                        continue;
                    }
                    synchronized (this) {
                        if (scanners.get(address) != socket) {
                            return;
                        }
                        if (line.length() > 0) {
                            final char[] data = line.toString().toCharArray();
                            scanObjects.add(new ScanObject(ISktScanObject.kSktScanMsgEvent, name, () -> data));
                        }
                    }
                    line.setLength(0);
                }
            } catch (IOException e) {
                // the connection broke
            }
            synchronized (this) {
                if (scanners.remove(address, socket)) {
                    scanObjects.add(new ScanObject(ISktScanObject.kSktScanMsgIdDeviceRemoval, name, null));
                }
            }
            closeQuietly(socket);
        }

        private static void closeQuietly(BluetoothSocket socket) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static class ScanObject implements ISktScanObject {
        private final int msgId;
        private final String deviceName;
        private final ISktScanDecodedData decodedData;

        ScanObject(int msgId, String deviceName, ISktScanDecodedData decodedData) {
            this.msgId = msgId;
            this.deviceName = deviceName;
            this.decodedData = decodedData;
        }

        @Override
        public int getMsgId() {
            return msgId;
        }

        @Override
        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public ISktScanDecodedData getDecodedData() {
            return decodedData;
        }
    }
}
