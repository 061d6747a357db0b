/*
 * Joins the MAVLink drone logic to a Bluetooth link. Each update copies incoming bytes into the
 * receive buffer, lets MavlinkDrone process them, sends whatever it queued in the send buffer, and
 * rebuilds connectionStatus. The order matters: the parent sees only bytes copied before
 * super.update, and anything it queues goes out in the same call.
 */
package com.garleno.sharedlibrary.mavlink;

import android.bluetooth.BluetoothDevice;

import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;

public class MavlinkDroneBluetooth extends MavlinkDrone {
    public BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager();
    private StringBuilder statusStringBuilder = new StringBuilder(); // To avoid garbage.

    public MavlinkDroneBluetooth() {
        super();
        receivedByteBuffer = new CircularByteBuffer(); // A buffer for bytes received from the Bluetooth device.
        sendByteBuffer = new CircularByteBuffer();
    }

    @Override
    public void update() {
        // Get bytes received from Bluetooth device.
        byte[] newBytes = bluetoothConnectionManager.getBytes();
        // Drains every pending chunk, stopping at the first null, so all available bytes are
        // buffered before parsing.
        while (newBytes != null) {
            receivedByteBuffer.add(newBytes);
            newBytes = bluetoothConnectionManager.getBytes();
        }

        // Let the MAVLink parent class process the received bytes and update various variables.
        super.update();

        // Get bytes that now need to be sent to the drone.
        byte[] outgoingBytes = sendByteBuffer.transferBytesToNewByteArray();
        if (outgoingBytes != null) {
            bluetoothConnectionManager.sendBytes(outgoingBytes);
        }

        // Report the connection status to the user.
        statusStringBuilder.setLength(0);
        // The drone line is added only while the Bluetooth link itself is connected, so a
        // disconnected or missing device never reports drone status.
        boolean reportIfConnectedToDrone = false;
        StringBuilder sb = statusStringBuilder; // For liberal use below.
        BluetoothDevice bluetoothDevice = bluetoothConnectionManager.getBluetoothDevice();
        if (bluetoothDevice != null) {
            if (bluetoothConnectionManager.connected()) {
                sb.append("Connected to "); sb.append(bluetoothDevice.getName()); sb.append('\n');
                reportIfConnectedToDrone = true;
            } else {
                sb.append("Disconnected from "); sb.append(bluetoothDevice.getName()); sb.append("\n");
            }
        } else {
            sb.append("No Bluetooth device selected for connection\n");
        }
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
