/*
 * Drives a screen for controlling Ignis over Bluetooth. onCreate binds the views and wraps a
 * shared connection manager in an IgnisBt. The periodic render call polls that IgnisBt for
 * packets, refreshes the status text and button labels, and copies the drop-timing seekbar into
 * it. Each click handler forwards one user command to the IgnisBt and does nothing else, so this
 * screen keeps no command state of its own.
 */
package com.garleno.sharedlibrary.ignis;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;

/**
 * Simple activity for interacting with Ignis over Bluetooth.
 */
public class IgnisBluetoothSetupActivity extends PeriodicRenderingActivity {
    TextView statusTextView;
    TextView fillA;
    TextView emptyA;
    TextView fillB;
    TextView emptyB;
    TextView overrideIgnisDropTimingDisplay;
    SeekBar overrideIgnisDropTimingSeekBar;
    StaticApp app;

    StringBuilder statusStringBuilder = new StringBuilder();

    /**
     * Static, so every instance of this activity shares one connection manager. A recreated
     * activity therefore reuses the existing connection instead of opening a new one.
     */
    public static BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager();

    IgnisBt ignisBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = StaticApp.getInstance();

        setContentView(R.layout.activity_ignis_bluetooth_setup);

        statusTextView = findViewById(R.id.ignis_status_text);
        fillA = findViewById(R.id.ignis_fill_a);
        emptyA = findViewById(R.id.ignis_empty_a);
        fillB= findViewById(R.id.ignis_fill_b);
        emptyB = findViewById(R.id.ignis_empty_b);
        overrideIgnisDropTimingDisplay = findViewById(R.id.ignis_bt_drop_timing_display);
        overrideIgnisDropTimingSeekBar = findViewById(R.id.ignis_bt_drop_timing_seekbar);

        // A fresh IgnisBt is built on each onCreate, but it always sits on the shared manager.
        ignisBt = new IgnisBt(bluetoothConnectionManager);

        //Show the drop timing override on development tablets
        if (app.isDevelopmentTablet) {
            overrideIgnisDropTimingDisplay.setVisibility(View.VISIBLE);
            overrideIgnisDropTimingSeekBar.setVisibility(View.VISIBLE);
        }
    }

    //Renders all of the text for the Ignis Bluetooth setup activity
    @Override
    protected void render() {
        String connectionStatus;
        // Connection state is read before packets are handled, so the first line of the status
        // text reflects the start of this frame.
        if (ignisBt.bluetoothConnectionManager.connected()) {
            connectionStatus = StaticApp.getStr(R.string.ignis_bt_connected);
        } else {
            connectionStatus = StaticApp.getStr(R.string.ignis_bt_disconnected);
        }

        // Packets are handled before the type check and the status reads below, so the display
        // uses the data that arrived this frame.
        ignisBt.handleBluetoothPackets();

        // Type 1 gets the simple last-status text and the fill/empty labels.
        if (ignisBt.getIgnisType() == 1) {
            statusTextView.setText(connectionStatus + "\n" + ignisBt.getLastBluetoothStatus());
            fillA.setText(R.string.ignis_fill_a);
            emptyA.setText(R.string.ignis_empty_a);
            fillB.setText(R.string.ignis_fill_b);
            emptyB.setText(R.string.ignis_empty_b);
        } else { //Use the more sophisticated Ignis status display
            ignisBt.buildStatusString(statusStringBuilder);
            statusTextView.setText(connectionStatus + "\n" + statusStringBuilder.toString());
            // Other types reuse the same four buttons but label them forward and backward.
            fillA.setText(R.string.ignis_forward_a);
            emptyA.setText(R.string.ignis_backward_a);
            fillB.setText(R.string.ignis_forward_b);
            emptyB.setText(R.string.ignis_backward_b);
        }

        // Progress counts deciseconds, so a progress of 25 is shown as 2.5 seconds.
        overrideIgnisDropTimingDisplay.setText("Dropping Period: " + app.unitFormatter.formatSmallTime(overrideIgnisDropTimingSeekBar.getProgress() / 10.0));
        // This copy runs on every render, even when the seekbar stays hidden on tablets that are
        // not for development.
        ignisBt.droppingPeriodDeciseconds = overrideIgnisDropTimingSeekBar.getProgress();
    }



    public void onClickStartDropping(View v) {
        ignisBt.dropGroup(10000,true);
    }

    public void onClickStopDropping(View v) { ignisBt.stopDropping(); }

    public void onClickEmptyA(View v) {
        ignisBt.emptyA();
    }

    public void onClickEmptyB(View v) {
        ignisBt.emptyB();
    }

    public void onClickFillA(View v) {
        ignisBt.fillA();
    }

    public void onClickFillB(View v) {
        ignisBt.fillB();
    }

    public void onClickPurgeA(View v) {
        ignisBt.purgeA();
    }


    public void onClickPurgeB(View v) {
        ignisBt.purgeB();
    }

    public void onClickAgitate(View v) { ignisBt.agitate(); }

    public void onClickInjectMore(View v) {
        // Each click changes the injection amount by a step of 10. onClickInjectLess passes -10 to
        // the same method.
        ignisBt.increaseInjectionAmount(10);
    }

    public void onClickInjectLess(View v) {
        ignisBt.increaseInjectionAmount(-10);
    }


    public void onClickDrop2(View v) {
        ignisBt.dropGroup(2,true);
    }
}
