package com.garleno.sharedlibrary.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A serial (SPP) link to one Bluetooth device. A thread connects, reads and, when the link
 * drops, connects again for as long as the device stays chosen; received bytes wait in a queue.
 */
public class BluetoothConnectionManager {
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private static final long RECONNECT_DELAY_MILLIS = 1000;

    private volatile BluetoothDevice bluetoothDevice = null;
    private volatile BluetoothSocket socket = null;
    private volatile OutputStream outputStream = null;
    private Thread thread = null;
    private final ConcurrentLinkedQueue<byte[]> received = new ConcurrentLinkedQueue<>();

    /** A device that offers the serial port profile, or whose profiles are not known. */
    public static boolean isSerialDevice(BluetoothDevice device) {
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null || uuids.length == 0) {
            return true;
        }
        for (ParcelUuid uuid : uuids) {
            if (SERIAL_PORT_UUID.equals(uuid.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /** Connects to the device, dropping any earlier one; null disconnects. */
    public synchronized void setBluetoothDevice(BluetoothDevice device) {
        if (thread != null) {
            thread.interrupt();
            closeSocket();
            thread = null;
        }
        bluetoothDevice = device;
        received.clear();
        if (device != null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    connectAndRead(Thread.currentThread());
                }
            }, "Bluetooth " + device.getAddress());
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void connectAndRead(Thread me) {
        byte[] buffer = new byte[1024];
        while (!me.isInterrupted()) {
            try {
                BluetoothSocket newSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                socket = newSocket;
                newSocket.connect();
                InputStream inputStream = newSocket.getInputStream();
                outputStream = newSocket.getOutputStream();
                while (!me.isInterrupted()) {
                    int n = inputStream.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    received.add(chunk);
                }
            } catch (IOException | RuntimeException e) {
                // dropped or refused; try again below
            }
            closeSocket();
            try {
                Thread.sleep(RECONNECT_DELAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void closeSocket() {
        outputStream = null;
        BluetoothSocket oldSocket = socket;
        socket = null;
        if (oldSocket != null) {
            try {
                oldSocket.close();
            } catch (IOException e) {
            }
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public boolean connected() {
        return outputStream != null;
    }

    public boolean hasBytes() {
        return !received.isEmpty();
    }

    /** The next bytes received, or null when there are none. */
    public byte[] getBytes() {
        return received.poll();
    }

    /** Sends the bytes if connected; a failed write drops the link, which then reconnects. */
    public void sendBytes(byte[] bytes) {
        OutputStream out = outputStream;
        if (out == null) {
            return;
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            closeSocket();
        }
    }
}
