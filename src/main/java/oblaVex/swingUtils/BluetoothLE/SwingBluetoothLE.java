package oblaVex.swingUtils.BluetoothLE;

import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;

/**
 * Bluetooth LE functions of the scripts (BLUETOOTHLE_ENUM_BY_UUID, _OPEN, _CLOSE, _WRITE_HEX,
 * _READ_HEX). They run on the script thread and block it until the device answers or the timeout
 * ends, through the application's SwingBLEManager. Devices are identified by their address, as
 * returned by enumByUUID.
 */
public class SwingBluetoothLE {

    private static final String TAG = "SwingMobile";

    //Constants
    /**
     * Milliseconds to wait for a connection, and for each read or write.
     */
    public static final long CONNECT_TIMEOUT = 10000;
    public static final long OPERATION_TIMEOUT = 5000;

    //Fields
    private SwingAppliData appliData;
    private SwingScriptThreadListener listener;

    //Methods
    /**
     * Created by each script function processor, which passes itself as the listener.
     */
    public SwingBluetoothLE(SwingAppliData aAppliData, SwingScriptThreadListener aListener) {
        appliData = aAppliData;
        listener = aListener;
    }

    /**
     * Scans timeoutMs milliseconds for the devices advertising the service. Returns their addresses
     * joined with ";", e.g. "00:11:22:33:44:55;66:77:88:99:AA:BB", or "" when none was found.
     */
    public static String enumByUUID(String serviceUuid, long timeoutMs) {
        SwingBLEManager manager = SwingMobileApplication.bleManager;
        UUID uuid = toUUID(serviceUuid);
        if (manager == null || uuid == null) {
            return "";
        }
        ArrayList<String> addresses = manager.scanForService(uuid, timeoutMs);
        String returnValue = "";
        for (String address : addresses) {
            if (returnValue.length() > 0) {
                returnValue += ";";
            }
            returnValue += address;
        }
        return returnValue;
    }

    public static boolean open(String deviceId) {
        SwingBLEManager manager = SwingMobileApplication.bleManager;
        if (manager == null) {
            return false;
        }
        return manager.connect(deviceId, CONNECT_TIMEOUT);
    }

    public static boolean close(String deviceId) {
        SwingBLEManager manager = SwingMobileApplication.bleManager;
        if (manager == null) {
            return false;
        }
        return manager.disconnect(deviceId);
    }

    /**
     * Writes the bytes given in hexadecimal, e.g. "0A1B", to the characteristic of an open device.
     * Text that is not hexadecimal writes nothing and returns false.
     */
    public static boolean write(String deviceId, String characteristicUuid, String hexData) {
        SwingBLEManager manager = SwingMobileApplication.bleManager;
        UUID uuid = toUUID(characteristicUuid);
        if (manager == null || uuid == null) {
            return false;
        }
        byte[] data;
        try {
            data = Hex.decodeHex(hexData.toCharArray());
        } catch (DecoderException e) {
            Log.e(TAG, "[SwingBluetoothLE]{write} " + e.getMessage());
            return false;
        }
        return manager.writeCharacteristic(deviceId, uuid, data, OPERATION_TIMEOUT);
    }

    /**
     * Reads the characteristic of an open device and returns its bytes in upper case hexadecimal,
     * or "" when it cannot be read.
     */
    public static String read(String deviceId, String characteristicUuid) {
        SwingBLEManager manager = SwingMobileApplication.bleManager;
        UUID uuid = toUUID(characteristicUuid);
        if (manager == null || uuid == null) {
            return "";
        }
        byte[] data = manager.readCharacteristic(deviceId, uuid, OPERATION_TIMEOUT);
        if (data == null) {
            return "";
        }
        return new String(Hex.encodeHex(data)).toUpperCase();
    }

    /**
     * Null for a text that is not a UUID.
     */
    private static UUID toUUID(String aUuid) {
        try {
            return UUID.fromString(aUuid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "[SwingBluetoothLE] invalid UUID " + aUuid);
            return null;
        }
    }
}
