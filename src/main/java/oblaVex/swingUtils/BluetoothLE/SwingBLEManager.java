package oblaVex.swingUtils.BluetoothLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth LE service of the process, created once by the application (API 18 and later). It
 * holds the adapter and the open GATT connections, keyed by device address. Every call blocks the
 * calling thread until the GATT callback answers or the timeout ends, so it must not run on the
 * main thread.
 */
public class SwingBLEManager {

    private static final String TAG = "SwingMobile";

    //Fields
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private final HashMap<String, SwingBLEConnection> connections = new HashMap<>();

    //Methods
    public SwingBLEManager(Context aContext) {
        context = aContext;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // No Bluetooth on the device leaves the adapter null: every call then finds nothing.
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * Scans for timeoutMs for the devices advertising the service aServiceUuid. Returns their
     * addresses in the order they were seen, each once; none when Bluetooth is off or missing.
     */
    public ArrayList<String> scanForService(UUID aServiceUuid, long timeoutMs) {
        final LinkedHashSet<String> addresses = new LinkedHashSet<>();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return new ArrayList<>(addresses);
        }

        BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                synchronized (addresses) {
                    addresses.add(device.getAddress());
                }
            }
        };

        try {
            if (bluetoothAdapter.startLeScan(new UUID[]{aServiceUuid}, scanCallback)) {
                try {
                    Thread.sleep(Math.max(timeoutMs, 0));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[SwingBLEManager]{scanForService} " + e.getMessage());
        }

        synchronized (addresses) {
            return new ArrayList<>(addresses);
        }
    }

    /**
     * Connects to the device and discovers its services. An address already connected counts as
     * opened. Returns false when the device does not answer within timeoutMs.
     */
    public boolean connect(String anAddress, long timeoutMs) {
        synchronized (connections) {
            SwingBLEConnection existing = connections.get(anAddress);
            if (existing != null && existing.connected) {
                return true;
            }
            // A connection lost since it was opened is released before connecting again
            if (existing != null) {
                connections.remove(anAddress);
                closeGatt(existing);
            }
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(anAddress)) {
            return false;
        }

        SwingBLEConnection connection = new SwingBLEConnection();
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(anAddress);
            connection.startOperation();
            connection.gatt = device.connectGatt(context, false, connection.callback);
            if (connection.gatt == null || !connection.waitOperation(timeoutMs) || !connection.connected) {
                closeGatt(connection);
                return false;
            }
            // Services are needed to find the characteristics read and written later
            connection.startOperation();
            if (!connection.gatt.discoverServices() || !connection.waitOperation(timeoutMs) || !connection.connected || connection.status != BluetoothGatt.GATT_SUCCESS) {
                closeGatt(connection);
                return false;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[SwingBLEManager]{connect} " + e.getMessage());
            closeGatt(connection);
            return false;
        }

        synchronized (connections) {
            connections.put(anAddress, connection);
        }
        return true;
    }

    /**
     * Disconnects and releases the device. Returns false when the address was not open.
     */
    public boolean disconnect(String anAddress) {
        SwingBLEConnection connection;
        synchronized (connections) {
            connection = connections.remove(anAddress);
        }
        if (connection == null) {
            return false;
        }
        try {
            connection.gatt.disconnect();
        } catch (SecurityException e) {
            Log.e(TAG, "[SwingBLEManager]{disconnect} " + e.getMessage());
        }
        closeGatt(connection);
        return true;
    }

    /**
     * Writes aValue to the characteristic of an open device and waits for the acknowledgement.
     */
    public boolean writeCharacteristic(String anAddress, UUID aCharacteristicUuid, byte[] aValue, long timeoutMs) {
        SwingBLEConnection connection = getConnection(anAddress);
        if (connection == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection.gatt, aCharacteristicUuid);
        if (characteristic == null) {
            return false;
        }
        try {
            // One GATT operation at a time on a connection
            synchronized (connection.operationMutex) {
                characteristic.setValue(aValue);
                connection.startOperation();
                if (!connection.gatt.writeCharacteristic(characteristic) || !connection.waitOperation(timeoutMs)) {
                    return false;
                }
                return connection.connected && connection.status == BluetoothGatt.GATT_SUCCESS;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[SwingBLEManager]{writeCharacteristic} " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the characteristic of an open device. Returns null when it cannot be read.
     */
    public byte[] readCharacteristic(String anAddress, UUID aCharacteristicUuid, long timeoutMs) {
        SwingBLEConnection connection = getConnection(anAddress);
        if (connection == null) {
            return null;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection.gatt, aCharacteristicUuid);
        if (characteristic == null) {
            return null;
        }
        try {
            synchronized (connection.operationMutex) {
                connection.value = null;
                connection.startOperation();
                if (!connection.gatt.readCharacteristic(characteristic) || !connection.waitOperation(timeoutMs)) {
                    return null;
                }
                return (connection.connected && connection.status == BluetoothGatt.GATT_SUCCESS) ? connection.value : null;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "[SwingBLEManager]{readCharacteristic} " + e.getMessage());
            return null;
        }
    }

    private SwingBLEConnection getConnection(String anAddress) {
        synchronized (connections) {
            SwingBLEConnection connection = connections.get(anAddress);
            return (connection != null && connection.connected) ? connection : null;
        }
    }

    /**
     * The first characteristic with this UUID among the discovered services.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt aGatt, UUID aCharacteristicUuid) {
        for (BluetoothGattService service : aGatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(aCharacteristicUuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private void closeGatt(SwingBLEConnection aConnection) {
        if (aConnection.gatt != null) {
            try {
                aConnection.gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "[SwingBLEManager]{closeGatt} " + e.getMessage());
            }
        }
        aConnection.connected = false;
    }

    /**
     * One GATT connection. Each operation arms a fresh latch that the matching callback releases,
     * after storing its status (and the value read). A disconnection releases a pending operation
     * too, which then fails.
     */
    private static class SwingBLEConnection {
        private BluetoothGatt gatt;
        private volatile boolean connected;
        private volatile int status;
        private volatile byte[] value;
        private CountDownLatch operationLock;
        private final Object operationMutex = new Object();

        private final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt aGatt, int aStatus, int newState) {
                connected = (aStatus == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED);
                status = aStatus;
                endOperation();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt aGatt, int aStatus) {
                status = aStatus;
                endOperation();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt aGatt, BluetoothGattCharacteristic characteristic, int aStatus) {
                status = aStatus;
                endOperation();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt aGatt, BluetoothGattCharacteristic characteristic, int aStatus) {
                value = characteristic.getValue();
                status = aStatus;
                endOperation();
            }
        };

        private synchronized void startOperation() {
            operationLock = new CountDownLatch(1);
        }

        private synchronized void endOperation() {
            if (operationLock != null) {
                operationLock.countDown();
            }
        }

        /**
         * False when the timeout ended first.
         */
        private boolean waitOperation(long timeoutMs) {
            CountDownLatch lock;
            synchronized (this) {
                lock = operationLock;
            }
            try {
                return lock.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
