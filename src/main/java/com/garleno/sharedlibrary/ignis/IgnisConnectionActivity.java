/*
 * Lists ways to connect to an Ignis unit and updates the list on each render pass. Row 0 is fixed
 * and opens the through-drone setup; it is shown only while the shared Ignis object has received a
 * status within the last 5 seconds. Rows 1 onward mirror the adapter's bonded devices that pass
 * the serial-device check. Tapping one of those rows hands its device to the static connection
 * manager of IgnisBluetoothSetupActivity and then opens that screen.
 */
package com.garleno.sharedlibrary.ignis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.expandable_row_list.LinkRowCallbacks;

import java.util.ArrayList;
import java.util.Set;

public class IgnisConnectionActivity extends PeriodicRenderingActivity {

    private StaticApp app;
    private android.bluetooth.BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    ExpandableRowListView ignisConnectionOptions;

    /**
     * Callback i belongs to row i+1. In this class, callbacks and rows are only added, never
     * removed.
     */
    ArrayList<ThroughBluetoothLinkRowCallback> connectionClickCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect_to_ignis);
        app = StaticApp.getInstance();

        ignisConnectionOptions = findViewById(R.id.ignis_connections_list);
        ignisConnectionOptions.addLinkRow(StaticApp.getStr(R.string.attached_ignis), new LinkRowCallbacks() {
            @Override
            public void onClick() {
                Intent intent = new Intent(IgnisConnectionActivity.this, IgnisThroughDroneSetupActivity.class);
                startActivity(intent);
            }
        }).setDescription(StaticApp.getStr(R.string.connect_through_drone));

        bluetoothManager = (android.bluetooth.BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    protected void render() {

        // Example: a status 3000 ms ago shows the row; one 5000 ms or more ago hides it.
        if (System.currentTimeMillis() - app.ignis.lastTimeReceivedStatus < 5000) { // If Ignis is still connected...
            ignisConnectionOptions.rows.get(0).setVisibility(View.VISIBLE);
        } else {
            ignisConnectionOptions.rows.get(0).setVisibility(View.GONE);
        }

        // Get the bluetooth adapter.
        if (bluetoothAdapter == null) {
            // Fetched lazily and retried on each pass while null; without an adapter, every device
            // row is hidden below.
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        int rowIndex = 1;
        // Make sure the bluetooth adapter exists.
        if (bluetoothAdapter != null) {

            // Populate the list of bonded bluetooth devices.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {

                if (BluetoothConnectionManager.isSerialDevice(device)) {

                    // A new row and callback are created only when there are more matching devices
                    // than rows. Otherwise the existing row is reused, and its callback is pointed
                    // at the current device so that a tap opens the device now shown there.
                    if (rowIndex >= ignisConnectionOptions.rows.size()) {
                        connectionClickCallbacks.add(new ThroughBluetoothLinkRowCallback(device));
                        ignisConnectionOptions.addLinkRow(device.getName(), connectionClickCallbacks.get(rowIndex-1));
                    }
                    connectionClickCallbacks.get(rowIndex-1).bluetoothDevice = device;
                    LinkRow linkRow = (LinkRow) ignisConnectionOptions.rows.get(rowIndex);
                    linkRow.setTitle(device.getName());
                    linkRow.setDescription(StaticApp.getStr(R.string.connect_through_bluetooth));
                    linkRow.setVisibility(View.VISIBLE);
                    rowIndex++;
                }
            }
        }

        // Hide the rest of the bluetooth devices.
        for (int i = rowIndex; i < ignisConnectionOptions.rows.size(); i++) {
            // Rows past the last matching device stay in the list but are hidden, for example
            // after a device is unpaired.
            LinkRow linkRow = (LinkRow) ignisConnectionOptions.rows.get(i);
            linkRow.setVisibility(View.GONE);
        }
    }

    public void onClickBluetoothSettings(View view) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }


    class ThroughBluetoothLinkRowCallback extends LinkRowCallbacks {
        BluetoothDevice bluetoothDevice;

        ThroughBluetoothLinkRowCallback(BluetoothDevice bluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice;
        }

        @Override
        public void onClick() {
            // The device is stored on a static manager shared with IgnisBluetoothSetupActivity, so
            // it is set before that activity starts.
            IgnisBluetoothSetupActivity.bluetoothConnectionManager.setBluetoothDevice(bluetoothDevice);
            Intent intent = new Intent(IgnisConnectionActivity.this, IgnisBluetoothSetupActivity.class);
            startActivity(intent);
        }
    }
}
