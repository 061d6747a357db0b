/*
 * Runs one daemon thread that, once a second, takes the first attached USB device, asks for
 * permission once if allowed, opens it and claims the first interface holding both a bulk IN and a
 * bulk OUT endpoint. It then reads until the device leaves the device list, pushing every byte
 * into receivedBytes, and clears the connection afterwards. sendBytes writes on the caller's
 * thread through the connection and OUT endpoint the reading thread publishes, and does nothing
 * while none is open.
 */
package com.garleno.sharedlibrary.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.StaticApp;

/**
 * A serial link to a USB device (a flight controller or its radio) through its bulk endpoints.
 * A thread looks for an attached device, opens it and reads into receivedBytes; connectionError is
 * 0 while connected, 1 without permission and 2 when its interface could not be claimed.
 */
public class UsbConnectionManagerBulkTransfer {
    private static final String ACTION_USB_PERMISSION = "com.garleno.sharedlibrary.USB_PERMISSION";
    private static final int TIMEOUT_MILLIS = 100;

    public final CircularByteBuffer receivedBytes = new CircularByteBuffer();
    public volatile UsbDevice usbDevice = null;
    /**
     * -1 at start and again after an open device is detached; left as it is when no device is
     * attached.
     */
    public volatile int connectionError = -1;
    private final boolean connectAutomatically, requestPermission;
    /**
     * Touched only by the reading thread; it makes permission be requested at most once per
     * instance.
     */
    private boolean permissionRequested = false;
    private volatile UsbDeviceConnection connection = null;
    private volatile UsbEndpoint endpointOut = null;

    /** connectAutomatically: take any attached device; requestPermission: ask the user for it. */
    public UsbConnectionManagerBulkTransfer(boolean connectAutomatically, boolean requestPermission) {
        this.connectAutomatically = connectAutomatically;
        this.requestPermission = requestPermission;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // connectAndRead blocks for as long as a device stays connected, so the sleep only
                // paces retries while none is; an interrupt ends the thread.
                while (true) {
                    connectAndRead();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "USB");
        thread.setDaemon(true);
        thread.start();
    }

    private void connectAndRead() {
        UsbManager usbManager = (UsbManager) StaticApp.getInstance().getSystemService(Context.USB_SERVICE);
        usbDevice = null;
        // usbDevice is cleared first so it names a device only while one is attached.
        if (usbManager == null || !connectAutomatically || usbManager.getDeviceList().isEmpty()) {
            return;
        }
        UsbDevice device = usbManager.getDeviceList().values().iterator().next();
        usbDevice = device;
        if (!usbManager.hasPermission(device)) {
            connectionError = 1;
            if (requestPermission && !permissionRequested) {
                permissionRequested = true;
                // Newer Android releases require a mutability flag on a PendingIntent; nothing in
                // this class listens for the broadcast, and a later pass sees the granted
                // permission through hasPermission.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(StaticApp.getContext(), 0,
                        new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
            }
            return;
        }
        UsbDeviceConnection newConnection = usbManager.openDevice(device);
        UsbInterface usbInterface = null;
        UsbEndpoint in = null, out = null;
        // Stops at the first interface with both bulk endpoints; in and out are cleared for each
        // interface tried, so an IN from one interface is never paired with an OUT from another.
        for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
            usbInterface = device.getInterface(i);
            in = out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                    else out = endpoint;
                }
            }
        }
        // The null checks come first so claimInterface is only tried on an interface that has both
        // endpoints; force true lets it take the interface from a kernel driver.
        if (newConnection == null || in == null || out == null || !newConnection.claimInterface(usbInterface, true)) {
            connectionError = 2;
            if (newConnection != null) newConnection.close();
            return;
        }
        connection = newConnection;
        endpointOut = out;
        connectionError = 0;
        // Packet size from the endpoint, or 64 when it reports none.
        byte[] buffer = new byte[in.getMaxPacketSize() > 0 ? in.getMaxPacketSize() : 64];
        while (usbManager.getDeviceList().containsValue(device)) {
            // A negative result on timeout or error adds nothing; the 100 ms timeout keeps the
            // loop checking whether the device is still attached.
            int n = newConnection.bulkTransfer(in, buffer, buffer.length, TIMEOUT_MILLIS);
            for (int i = 0; i < n; i++) {
                receivedBytes.add(buffer[i]);
            }
        }
        // The published fields are cleared before closing so sendBytes stops using the connection.
        connection = null;
        endpointOut = null;
        connectionError = -1;
        newConnection.close();
    }

    public void sendBytes(byte[] bytes) {
        // Both fields are read once into locals so a disconnect between the check and the transfer
        // cannot null them.
        UsbDeviceConnection out = connection;
        UsbEndpoint endpoint = endpointOut;
        if (out != null && endpoint != null) {
            out.bulkTransfer(endpoint, bytes, bytes.length, TIMEOUT_MILLIS);
        }
    }
}
