// Stand-in for the Zebra Link-OS SDK (not published as a Maven artifact): a classic Bluetooth
// (serial port profile) connection to the printer with the given MAC address.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection implements Connection {
    // Serial port profile, the service printers listen on.
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Once the printer has started to answer, this much silence ends the answer.
    private static final int QUIET_END_MS = 200;

    private final String macAddress;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ConnectionException("Bluetooth not available");
        }
        if (macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            throw new ConnectionException("Invalid Bluetooth address: " + macAddress);
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            // A running discovery slows the connection down.
            adapter.cancelDiscovery();
            newSocket.connect();
            socket = newSocket;
            input = newSocket.getInputStream();
            output = newSocket.getOutputStream();
        } catch (IOException | SecurityException e) {
            throw new ConnectionException("Could not connect to " + macAddress + ": " + e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        BluetoothSocket oldSocket = socket;
        socket = null;
        input = null;
        output = null;
        if (oldSocket != null) {
            try {
                oldSocket.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            }
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (output == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public byte[] read(int timeoutMs) throws ConnectionException {
        if (input == null) {
            throw new ConnectionException("The connection is not open");
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Waits are measured with the real clock: the printer answers in real time.
        long deadline = System.currentTimeMillis() + timeoutMs;
        long lastData = 0;
        try {
            while (true) {
                int available = input.available();
                if (available > 0) {
                    int count = input.read(buffer, 0, Math.min(available, buffer.length));
                    if (count < 0) break;
                    received.write(buffer, 0, count);
                    lastData = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    if (lastData > 0 ? now - lastData >= QUIET_END_MS : now >= deadline) break;
                    Thread.sleep(20);
                }
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return received.toByteArray();
    }
}
