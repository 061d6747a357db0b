/*
 * Joins the MAVLink drone logic to a USB controller. Incoming bytes need no copy step because the
 * receive buffer is the connection manager's own receivedBytes. Each update lets MavlinkDrone
 * parse them, hands the queued send bytes to the manager, and rebuilds connectionStatus from the
 * device and its connectionError.
 */
package com.garleno.sharedlibrary.mavlink;

import android.hardware.usb.UsbDevice;

import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.usb.UsbConnectionManagerBulkTransfer;

public class MavlinkDroneUsb extends MavlinkDrone {
    public UsbConnectionManagerBulkTransfer usbControllerConnectionManager = new UsbConnectionManagerBulkTransfer(true, true);
    private StringBuilder statusStringBuilder = new StringBuilder(); // To avoid garbage.

    public MavlinkDroneUsb() {
        super();
        // Sharing the manager's buffer means bytes it stores are seen by the next super.update
        // call directly.
        receivedByteBuffer = usbControllerConnectionManager.receivedBytes; // A buffer for bytes received from the USB controller.
        sendByteBuffer = new CircularByteBuffer();
    }

    @Override
    public void update() {
        // Let the MAVLink parent class process the received bytes and update various variables.
        super.update();

        // Get bytes that now need to be sent to the drone.
        byte[] outgoingBytes = sendByteBuffer.transferBytesToNewByteArray();
        if (outgoingBytes != null) {
            usbControllerConnectionManager.sendBytes(outgoingBytes);
        }

        // Report the connection status to the user.
        statusStringBuilder.setLength(0);
        boolean reportIfConnectedToDrone = false;
        StringBuilder sb = statusStringBuilder; // For liberal use below.
        UsbDevice usbDevice = usbControllerConnectionManager.usbDevice;
        String usbDeviceName = null;
        // Builds a display name from whichever names exist: both give "manufacturer product",
        // product only gives "product", manufacturer only gives "manufacturer device", and neither
        // gives "unknown USB device".
        if (usbDevice != null) {
            String manufacturerName = usbDevice.getManufacturerName();
            usbDeviceName = usbDevice.getProductName();
            if (usbDeviceName == null) {
                if (manufacturerName == null) {
                    usbDeviceName = "unknown USB device";
                } else {
                    usbDeviceName = manufacturerName+" device";
                }
            } else if (manufacturerName != null) {
                usbDeviceName = manufacturerName + " " + usbDeviceName;
            }
        }
        // connectionError: 0 = connected, 1 = no permission, 2 = couldn't claim the device.
        if (usbDevice == null) {
            sb.append("No connected USB controller\n");
        } else if (usbControllerConnectionManager.connectionError == 0) {
            sb.append("Connected to controller ("+usbDeviceName+")\n"); reportIfConnectedToDrone = true;
        } else if (usbControllerConnectionManager.connectionError == 1) {
            sb.append("Couldn't connect to "+usbDeviceName+" (The app needs permission to access this device)\n");
        } else if (usbControllerConnectionManager.connectionError == 2) {
            sb.append("Couldn't connect to "+usbDeviceName+" (Couldn't claim the device. Is another app using it?)\n");
        } else {
            sb.append("Couldn't connect to "+usbDeviceName+" (Unknown error)\n");
        }
        // Only reached as true when connectionError is 0, so failed or missing controllers never
        // report drone status.
        if (reportIfConnectedToDrone) {
            if (isConnected()) {
                sb.append("Connected to drone");
            } else {
                sb.append("No connection to drone");
            }
        }
        connectionStatus = sb.toString();
    }
}
