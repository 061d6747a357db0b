/*
 * Shows the ways to reach an Ignis and keeps the list current on each periodic render. Index 0
 * holds the drone option only while the drone API is connected and an Ignis status arrived within
 * the last 5 seconds. The following rows are bonded devices that pass IgnisBt.mightBeAnIgnis. They
 * are updated in place with per-row insert, change and remove notifications so the adapter stays
 * in step with the list.
 */
package com.garleno.djisharedlibrary.ignis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;

import java.util.ArrayList;
import java.util.Set;

public class IgnisConnectionActivity extends PeriodicRenderingActivity {
    private DjiStaticApp app;

    private RecyclerView recyclerView;
    private ArrayList<IgnisCommunicationOption> ignisCommunicationOptions = new ArrayList<>();
    private IgnisCommunicationOptionAdapter ignisCommunicationOptionAdapter;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_ignis);

        app = DjiStaticApp.getInstance();

        recyclerView = findViewById(R.id.ignis_communication_option_list);
        ignisCommunicationOptionAdapter = new IgnisCommunicationOptionAdapter(ignisCommunicationOptions);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(ignisCommunicationOptionAdapter);

        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    }

    @Override
    protected void render() {
        // A null djiApi counts as not connected, so the drone row is removed.
        if (app.djiApi == null || !app.djiApi.isConnected() ||
                (System.currentTimeMillis() - app.ignis.lastTimeReceivedStatus) >= 5000L) { // 5 seconds since last time we received status from Ignis
            if (ignisCommunicationOptions.size() > 0 && ignisCommunicationOptions.get(0).type == IgnisCommunicationOption.THROUGH_DRONE) {
                ignisCommunicationOptions.remove(0);
                ignisCommunicationOptionAdapter.notifyItemRemoved(0);
            }
        } else {
            if (ignisCommunicationOptions.size() <= 0 || ignisCommunicationOptions.get(0).type != IgnisCommunicationOption.THROUGH_DRONE) {
                ignisCommunicationOptions.add(0, IgnisCommunicationOption.getThroughDroneOption(this));
                ignisCommunicationOptionAdapter.notifyItemInserted(0);
            }
        }

        // The adapter is looked up again on each render until one is returned; while it is null,
        // the Bluetooth rows are left as they are.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter != null) {
            Set <BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // deviceIterator is the index of the next Bluetooth row to fill, starting after the
            // drone row if one is present.
            int deviceIterator = 0;
            if (ignisCommunicationOptions.size() > 0 && ignisCommunicationOptions.get(0).type == IgnisCommunicationOption.THROUGH_DRONE)
                deviceIterator = 1;
            // Example: rows [drone, X, Y] with bonded devices X and Z. X matches row 1, Z replaces
            // Y in row 2, and nothing is trimmed. With only X bonded, row 2 is removed afterwards.
            // Devices rejected by mightBeAnIgnis take no row.
            for (BluetoothDevice device : pairedDevices) {
                if (deviceIterator >= ignisCommunicationOptions.size()) {
                    if (IgnisBt.mightBeAnIgnis(device)) {
                        ignisCommunicationOptions.add(IgnisCommunicationOption.getThroughPairedBluetoothOption(this, device));
                        ignisCommunicationOptionAdapter.notifyItemInserted(deviceIterator);
                        ++deviceIterator;
                    }
                } else if (!ignisCommunicationOptions.get(deviceIterator).bluetoothDevice.equals(device)) {
                    if (IgnisBt.mightBeAnIgnis(device)) {
                        ignisCommunicationOptions.set(deviceIterator, IgnisCommunicationOption.getThroughPairedBluetoothOption(this, device));
                        ignisCommunicationOptionAdapter.notifyItemChanged(deviceIterator);
                        ++deviceIterator;
                    }
                } else
                    ++deviceIterator;
            }
            // Rows are removed from the end so that the indices of the remaining rows stay valid
            // for each notifyItemRemoved.
            for (int i = ignisCommunicationOptions.size()-1; i >= deviceIterator; --i) {
                ignisCommunicationOptions.remove(i);
                ignisCommunicationOptionAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any device chosen by an earlier click, so returning to this screen leaves no
        // Bluetooth device selected.
        app.bluetoothConnectionManager.setBluetoothDevice(null);
    }

    /**
     * Opens the system Bluetooth settings; devices paired there appear in the list on a later
     * render.
     */
    public void onClickBluetoothSettings(View view) {
        Intent intentOpenBluetoothSettings = new Intent();
        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intentOpenBluetoothSettings);
    }
}
