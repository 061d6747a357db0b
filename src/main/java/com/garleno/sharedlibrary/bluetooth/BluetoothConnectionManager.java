/*
 * Runs one daemon thread for the chosen device that connects an RFCOMM socket, queues incoming
 * bytes and reconnects after a pause whenever the link drops. The thread field acts as an
 * ownership token: a worker keeps going only while the field still refers to it. sendBytes and
 * connected use the volatile output stream, which is non-null only while a socket is published.
 */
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
    /**
     * Volatile so that the worker's publishing of socket and stream is seen by sendBytes and
     * connected on other threads without locking.
     */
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
    public synchronized void setBluetoothDevice(final BluetoothDevice device) {
        // The interrupt wakes the old worker from its reconnect sleep, and clearing thread makes
        // its loop checks fail. Closing the socket ends a blocked read, which an interrupt alone
        // would not.
        if (thread != null) {
            thread.interrupt();
            thread = null;
            closeSocket(socket);
        }
        bluetoothDevice = device;
        received.clear();
        if (device != null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker receives its own Thread, so it can compare it to the field, which
                    // may already name a newer worker.
                    connectAndRead(Thread.currentThread(), device);
                }
            }, "Bluetooth " + device.getAddress());
            thread.setDaemon(true);
            thread.start();
        }
    }

    // Runs until another device is chosen; only the current thread touches the shared link
    private void connectAndRead(Thread me, BluetoothDevice device) {
        byte[] buffer = new byte[1024];
        while (thread == me) {
            BluetoothSocket mySocket = null;
            try {
                mySocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                mySocket.connect();
                InputStream inputStream = mySocket.getInputStream();
                // If another device was chosen while connect() blocked, this socket is closed here
                // instead of overwriting the new worker's link.
                synchronized (this) {
                    if (thread != me) {
                        closeSocket(mySocket);
                        break;
                    }
                    socket = mySocket;
                    outputStream = mySocket.getOutputStream();
                }
                while (thread == me) {
                    int n = inputStream.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    // Copied because buffer is reused by the next read; a 5-byte read queues a new
                    // 5-byte array.
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    received.add(chunk);
                }
            } catch (IOException | RuntimeException e) {
                // dropped or refused; try again below
            }
            // Reached on end of stream, on failure or after the device changed; only a socket that
            // is still published clears the shared fields.
            closeSocket(mySocket);
            try {
                Thread.sleep(RECONNECT_DELAY_MILLIS);
            } catch (InterruptedException e) {
                // In the code shown, only setBluetoothDevice interrupts a worker, so an interrupt
                // during the pause means this worker was replaced and it exits.
                return;
            }
        }
    }

    private synchronized void closeSocket(BluetoothSocket toClose) {
        if (toClose == null) {
            return;
        }
        if (toClose == socket) {
            socket = null;
            outputStream = null;
        }
        try {
            toClose.close();
        } catch (IOException e) {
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
        // Read once into a local, so a concurrent close cannot make it null between the check and
        // the write.
        OutputStream out = outputStream;
        if (out == null) {
            return;
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // Closing the published socket makes the worker's blocked read fail, so its loop
            // reconnects after the pause.
            closeSocket(socket);
        }
    }
}

