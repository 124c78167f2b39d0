package com.elratix.swingmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import org.apache.commons.codec.binary.Hex;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The other Bluetooth devices around the device, played on Robolectric's Bluetooth shadows for
 * SwingDevice's commands
 * <pre>
 *   bluetooth on | off                           the adapter on or off (the device has Bluetooth and Bluetooth LE)
 *   bluetooth grant                              the user allows the app Nearby devices in the settings
 *   bluetooth paired ADDRESS NAME CLASSHEX       a paired device (class e.g. 0680 printer, 0404 headset)
 *   bluetooth le ADDRESS NAME CLASSHEX           a device seen by LE scans
 *   bluetooth gatt ADDRESS SERVICE CHAR=HEX ...  a GATT server with one service and its characteristics
 *   bluetooth printer ADDRESS ready|paperout|silent   a Zebra printer on the serial port of ADDRESS
 *   bluetooth scanner ADDRESS NAME               a SocketMobile scanner paired at ADDRESS, switched on
 *   bluetooth scan ADDRESS CODE                  the scanner at ADDRESS sends a scan
 *   bluetooth gone ADDRESS                       the device at ADDRESS is switched off
 * </pre>
 * What the devices receive is printed as "[bluetooth ADDRESS] ...". The two shadows below are
 * registered by the launcher: a device's serial port (RFCOMM socket) is a fresh one at each
 * connection, answered by the device played at its address; legacy LE scans (startLeScan) see the
 * devices advertising the services asked for.
 */
final class SwingBluetoothDevices {

    static final String COMMANDS = "bluetooth on|off|grant | bluetooth paired|le ADDRESS NAME CLASSHEX | "
            + "bluetooth gatt ADDRESS SERVICE CHAR=HEX... | bluetooth printer ADDRESS ready|paperout|silent | "
            + "bluetooth scanner ADDRESS NAME | bluetooth scan ADDRESS CODE | bluetooth gone ADDRESS";

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The serial ports of the devices played, by address: what a connection to one meets. */
    private static final Map<String, SerialPort> SERIAL_PORTS = new LinkedHashMap<>();
    /** The services each LE device advertises, by address. */
    private static final Map<String, Set<UUID>> ADVERTISED = new LinkedHashMap<>();

    private interface SerialPort {
        void connected(ShadowBluetoothSocket socket);
    }

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Set<BluetoothDevice> paired = new HashSet<>();
    private final List<ScanResult> seen = new ArrayList<>();
    private final Map<String, PipedOutputStream> scannerLinks = new LinkedHashMap<>();

    SwingBluetoothDevices(PrintStream out) {
        this.out = out;
        SERIAL_PORTS.clear();
        ADVERTISED.clear();
    }

    void command(String[] args) throws Exception {
        switch (args[0]) {
            case "on":
            case "off":
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                shadowOf(adapter).setEnabled(args[0].equals("on"));
                break;
            case "grant":
                shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
                break;
            case "paired":
                pair(device(args[1], args[2], args[3]));
                break;
            case "le":
                seenByLeScans(device(args[1], args[2], args[3]), new HashSet<>());
                break;
            case "gatt":
                gattServer(args);
                break;
            case "printer":
                printer(args[1], args[2]);
                break;
            case "scanner":
                scanner(args[1], args[2]);
                break;
            case "scan": {
                PipedOutputStream link = scannerLinks.get(args[1]);
                if (link == null) {
                    out.println("[bluetooth " + args[1] + "] no app is connected to this scanner");
                } else {
                    try {
                        link.write((args[2] + "\r").getBytes(StandardCharsets.US_ASCII));
                        link.flush();
                    } catch (IOException e) {
                        out.println("[bluetooth " + args[1] + "] the scanner's link is broken: " + e.getMessage());
                    }
                }
                break;
            }
            case "gone": {
                SERIAL_PORTS.remove(args[1]);
                ADVERTISED.remove(args[1]);
                paired.remove(adapter.getRemoteDevice(args[1]));
                shadowOf(adapter).setBondedDevices(new HashSet<>(paired));
                PipedOutputStream link = scannerLinks.remove(args[1]);
                if (link != null) {
                    link.close();
                }
                break;
            }
            default:
                throw new IllegalArgumentException(args[0]);
        }
        // The LE scanner exists once the adapter is on
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        for (ScanResult result : leScanner != null ? seen : new ArrayList<ScanResult>()) {
            shadowOf(leScanner).addScanResult(result);
        }
    }

    /** The device at this address, with its name and device class; it asks the app for BLUETOOTH_CONNECT. */
    private BluetoothDevice device(String address, String name, String classHex) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(classHex, 16))));
        shadow.setShouldThrowSecurityExceptions(true);
        return device;
    }

    private void pair(BluetoothDevice device) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        paired.add(device);
        shadowOf(adapter).setBondedDevices(new HashSet<>(paired));
    }

    private void seenByLeScans(BluetoothDevice device, Set<UUID> services) {
        ADVERTISED.put(device.getAddress(), services);
        seen.add(new ScanResult(device, null, -60, System.nanoTime()));
    }

    /** A GATT server: accepts the connection, offers its service, answers reads, confirms writes. */
    private void gattServer(String[] args) {
        String address = args[1];
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(args[2]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String characteristicValue : Arrays.copyOfRange(args, 3, args.length)) {
            String[] parts = characteristicValue.split("=", 2);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(parts[0]),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue(parts.length > 1 ? hex(parts[1]) : new byte[0]);
            service.addCharacteristic(characteristic);
        }
        BluetoothDevice device = device(address, "GATT-" + address.replace(":", ""), "1F00");
        seenByLeScans(device, new HashSet<>(List.of(service.getUuid())));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt server = shadowOf(gatt);
            server.addDiscoverableService(service);
            BluetoothGattCallback client = server.getGattCallback();
            server.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt aGatt, int status, int newState) {
                    client.onConnectionStateChange(aGatt, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt aGatt, int status) {
                    client.onServicesDiscovered(aGatt, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt aGatt, BluetoothGattCharacteristic characteristic, int status) {
                    out.println("[bluetooth " + address + "] written " + characteristic.getUuid() + " = "
                            + new String(Hex.encodeHex(characteristic.getValue())).toUpperCase());
                    client.onCharacteristicWrite(aGatt, characteristic, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt aGatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                    client.onCharacteristicRead(aGatt, characteristic, value, status);
                }
            });
            server.notifyConnection(address);
        });
    }

    private static byte[] hex(String text) {
        try {
            return Hex.decodeHex(text.toCharArray());
        } catch (Exception e) {
            throw new IllegalArgumentException("hexadecimal value expected: " + text);
        }
    }

    /**
     * A Zebra printer on the serial port of the address (paired under its name there, if any). It
     * answers each command as it arrives: the language query (getvar "device.languages") and the
     * host status ~HS (three STX..ETX strings: paper out in the first), unless silent; the rest is
     * the document, printed once the data stops.
     */
    private void printer(String address, String state) {
        if (!List.of("ready", "paperout", "silent").contains(state)) {
            throw new IllegalArgumentException("ready|paperout|silent expected: " + state);
        }
        SERIAL_PORTS.put(address, socket -> socket.setOutputStream(new PipedOutputStream() {
            private int documentBytes;
            private String documentStart;
            private long lastData;

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] data, int off, int len) throws IOException {
                String text = new String(data, off, len, StandardCharsets.ISO_8859_1);
                if (text.startsWith("! U1 ") || text.startsWith("~HS")) {
                    out.println("[bluetooth " + address + "] printer received " + text.trim());
                    String answer = null;
                    if (state.equals("silent")) {
                        answer = null;
                    } else if (text.startsWith("! U1 getvar \"device.languages\"")) {
                        answer = "\"zpl\"";
                    } else if (text.startsWith("! U1 getvar")) {
                        answer = "\"?\"";
                    } else if (text.startsWith("~HS")) {
                        String paperOut = state.equals("paperout") ? "1" : "0";
                        answer = "\u0002030," + paperOut + ",0,0245,000,0,0,0,000,0,0,0\u0003\r\n"
                                + "\u0002000,0,0,0,0,2,6,0,00000000,1,000\u0003\r\n\u00021234,0\u0003\r\n";
                    }
                    if (answer != null) {
                        socket.getInputStreamFeeder().write(answer.getBytes(StandardCharsets.US_ASCII));
                        socket.getInputStreamFeeder().flush();
                    }
                    return;
                }
                if (documentBytes == 0) {
                    documentStart = text.substring(0, Math.min(16, len)).replaceAll("[^\\x20-\\x7E]", ".");
                    Thread printing = new Thread(this::printWhenDataStops, "printer " + address);
                    printing.setDaemon(true);
                    printing.start();
                }
                documentBytes += len;
                lastData = System.currentTimeMillis();
            }

            private void printWhenDataStops() {
                try {
                    while (true) {
                        Thread.sleep(100);
                        synchronized (this) {
                            if (System.currentTimeMillis() - lastData >= 500) {
                                out.println("[bluetooth " + address + "] printer printed a document of " + documentBytes
                                        + " bytes: " + documentStart);
                                documentBytes = 0;
                                return;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // the launcher ends
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        }));
    }

    /**
     * A SocketMobile scanner paired at the address. Its serial port takes one connection at a
     * time (a new one ends the one before); a scan sends the code and a carriage return on it.
     */
    private void scanner(String address, String name) {
        pair(device(address, name, "0500"));
        SERIAL_PORTS.put(address, socket -> {
            synchronized (scannerLinks) {
                PipedOutputStream before = scannerLinks.put(address, socket.getInputStreamFeeder());
                if (before != null) {
                    try {
                        before.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        });
    }

    /** Each connection to a device's serial port is a new socket, met by the device played there, if any. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPlayedDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // the device's own permission check
            super.createRfcommSocketToServiceRecord(uuid);
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            SerialPort port = SERIAL_PORTS.get(device.getAddress());
            if (port != null && SERIAL_PORT.equals(uuid)) {
                port.connected(shadowOf(socket));
            } else {
                // nobody answers there
                shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
                socket.close();
            }
            return socket;
        }
    }

    /** Legacy LE scans see the devices that advertise all the services asked for (any device when none is asked). */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAir extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            if (!super.startLeScan(serviceUuids, callback)) {
                return false;
            }
            for (Map.Entry<String, Set<UUID>> advertised : new ArrayList<>(ADVERTISED.entrySet())) {
                if (serviceUuids == null || advertised.getValue().containsAll(Arrays.asList(serviceUuids))) {
                    callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(advertised.getKey()), -60, new byte[0]);
                }
            }
            return true;
        }
    }
}
