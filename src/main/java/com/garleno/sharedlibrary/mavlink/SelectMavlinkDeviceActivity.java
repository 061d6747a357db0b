/*
 * Lists connection choices for the drone link: a fixed USB row first, then one row for each bonded
 * Bluetooth device that BluetoothConnectionManager accepts as a serial device. Rows and their
 * click callbacks are kept in two parallel lists that share the same index. render reuses,
 * retitles or hides rows so the list follows the bonded devices without removing any. Clicking a
 * row points the Bluetooth connection manager at the chosen device, saves the choice in
 * preferences, switches StaticApp's active drone to the USB or Bluetooth instance, and closes the
 * screen.
 */
package com.garleno.sharedlibrary.mavlink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.expandable_row_list.LinkRowCallbacks;

import java.util.ArrayList;

public class SelectMavlinkDeviceActivity extends PeriodicRenderingActivity {
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ExpandableRowListView connectionsList;
    /**
     * Index 0 holds the USB callback; index n matches index n of connectionsList.rows, and render
     * relies on that.
     */
    private ArrayList<ConnectionLinkRowCallback> connectionClickCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bluetooth_mavlink_device);

        connectionsList = findViewById(R.id.mavlink_connections_list);
        // The USB entry uses a null device with isUSB set to true.
        connectionClickCallbacks.add(new ConnectionLinkRowCallback(null, true));

        LinkRow usbRow = connectionsList.addLinkRow("USB", connectionClickCallbacks.get(0));
        usbRow.setDescription("Connect through USB");
        usbRow.hideArrow();

        bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    protected void render() {
        // The adapter is fetched lazily and retried on each render while it is null; with no
        // adapter, the Bluetooth rows are left unchanged.
        if(bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if(bluetoothAdapter != null) {
            // Row 0 is USB, so Bluetooth devices fill the rows from index 1.
            int row = 1;
            for(BluetoothDevice device: bluetoothAdapter.getBondedDevices()) {
                boolean willConnectByBluetooth = BluetoothConnectionManager.isSerialDevice(device);
                if(willConnectByBluetooth) {
                    LinkRow linkRow;
                    // Grows the row list and the callback list together, and only when more
                    // devices are shown than rows exist.
                    if(row >= connectionsList.rows.size()) {
                        ConnectionLinkRowCallback connectionLinkRowCallback = new ConnectionLinkRowCallback(device, false);
                        connectionClickCallbacks.add(connectionLinkRowCallback);
                        linkRow = connectionsList.addLinkRow(device.getName(), connectionLinkRowCallback);
                        linkRow.hideArrow();
                    }
                    // A reused row gets the current device, so clicking it connects whichever
                    // device the row now displays.
                    connectionClickCallbacks.get(row).bluetoothDevice = device;
                    linkRow = (LinkRow)connectionsList.rows.get(row);
                    linkRow.setTitle(device.getName());
                    linkRow.setDescription(StaticApp.getStr(R.string.connect_through_bluetooth));
                    linkRow.setVisibility(View.VISIBLE);
                    row += 1;
                }
            }
            // Hides leftover rows: if three Bluetooth rows existed and two serial devices remain
            // bonded, the third Bluetooth row becomes GONE.
            while(row < connectionsList.rows.size()) {
                LinkRow linkRow = (LinkRow)connectionsList.rows.get(row);
                linkRow.setVisibility(View.GONE);
                row += 1;
            }
        }
    }

    /**
     * Opens the system Bluetooth settings screen, where devices are paired.
     */
    public void onClickBluetoothSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    private class ConnectionLinkRowCallback extends LinkRowCallbacks {
        public BluetoothDevice bluetoothDevice;
        boolean isUSB;

        public ConnectionLinkRowCallback(BluetoothDevice device, boolean isUSB) {
            bluetoothDevice = device;
            this.isUSB = isUSB;
        }

        @Override
        public void onClick() {
            StaticApp staticApp = StaticApp.getInstance();
            // For the USB row the device is null, so this clears the Bluetooth device.
            staticApp.mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(bluetoothDevice);
            if(bluetoothDevice != null) {
                staticApp.preferences.setPixhawkDeviceName(bluetoothDevice.getName());
                // Stores connection type 2 for Bluetooth and 1 for USB, along with the device
                // name, which is empty for USB.
                staticApp.preferences.setPixhawkDeviceConnectionType(2);
                staticApp.mavlinkDrone = staticApp.mavlinkDroneBluetooth;
            }
            else {
                staticApp.preferences.setPixhawkDeviceName("");
                if(isUSB) {
                    staticApp.mavlinkDrone = staticApp.mavlinkDroneUsb;
                    staticApp.preferences.setPixhawkDeviceConnectionType(1);
                }
                else {
                    staticApp.mavlinkDrone = staticApp.mavlinkDroneBluetooth;
                    staticApp.preferences.setPixhawkDeviceConnectionType(2);
                }
            }

            // Closes the screen once a choice is made.
            finish();
        }
    }
}
