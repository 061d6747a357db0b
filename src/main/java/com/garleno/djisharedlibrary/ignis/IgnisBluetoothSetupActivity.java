/*
 * Android screen for driving an Ignis over bluetooth by hand. Each time render() runs, it first
 * lets IgnisBt process incoming packets, then shows the connection state and a status text. It
 * then relabels the fill and empty buttons according to the Ignis type that IgnisBt reports.
 * Button handlers pass straight through to IgnisBt. A drop-timing seek bar, shown only on
 * development tablets, has its progress copied into IgnisBt on every render.
 */
package com.garleno.djisharedlibrary.ignis;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;

public class IgnisBluetoothSetupActivity extends PeriodicRenderingActivity {
    DjiStaticApp app;
    TextView statusTextView;
    TextView fillA;
    TextView emptyA;
    TextView fillB;
    TextView emptyB;
    TextView overrideIgnisDropTimingDisplay;
    SeekBar overrideIgnisDropTimingSeekBar;
    /**
     * Each activity instance creates its own IgnisBt; render() and every button handler go through
     * this one object.
     */
    IgnisBt ignisBt = new IgnisBt();
    /**
     * Passed to buildStatusString on each render; its text then becomes the status line for
     * non-type-1 devices.
     */
    StringBuilder statusStringBuilder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = DjiStaticApp.getInstance();

        setContentView(R.layout.activity_ignis_bluetooth_setup);
        statusTextView = findViewById(R.id.ignis_status_text);
        fillA = findViewById(R.id.ignis_fill_a);
        emptyA = findViewById(R.id.ignis_empty_a);
        fillB = findViewById(R.id.ignis_fill_b);
        emptyB = findViewById(R.id.ignis_empty_b);
        overrideIgnisDropTimingDisplay = findViewById(R.id.ignis_bt_drop_timing_display);
        overrideIgnisDropTimingSeekBar = findViewById(R.id.ignis_bt_drop_timing_seekbar);

        // On other tablets both controls keep the visibility set in the layout.
        if(app.isDevelopmentTablet){
            //Only development tablets may override the drop timing.
            overrideIgnisDropTimingDisplay.setVisibility(View.VISIBLE);
            overrideIgnisDropTimingSeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void render() {
        String btConnectionState;
        if(app.bluetoothConnectionManager.connected()){
            btConnectionState = DjiStaticApp.getStr(R.string.ignis_bt_connected);
        }else{
            btConnectionState = DjiStaticApp.getStr(R.string.ignis_bt_disconnected);
        }

        //Ensure that incoming packets from ignisBt get handled, and we find out which bluetooth protocol this Ignis supports.
        //This is important because it determines which text to put on the buttons.
        ignisBt.handleBluetoothPackets();

        // Type 1 gets a short status and fill/empty labels. Any other type gets the built status
        // string and forward/backward labels on the same four buttons.
        if(ignisBt.getIgnisType() == 1){
            statusTextView.setText(btConnectionState + "\n" + ignisBt.getLastBluetoothStatus());
            fillA.setText(R.string.ignis_fill_a);
            emptyA.setText(R.string.ignis_empty_a);
            fillB.setText(R.string.ignis_fill_b);
            emptyB.setText(R.string.ignis_empty_b);
        }else{
            ignisBt.buildStatusString(statusStringBuilder);
            statusTextView.setText(btConnectionState + "\n" + statusStringBuilder.toString());
            fillA.setText(R.string.ignis_forward_a);
            emptyA.setText(R.string.ignis_backward_a);
            fillB.setText(R.string.ignis_forward_b);
            emptyB.setText(R.string.ignis_backward_b);
        }
        // Progress is in deciseconds, so a progress of 25 is passed to formatSmallTime as 2.5.
        overrideIgnisDropTimingDisplay.setText("Dropping Period: " + app.unitFormatter.formatSmallTime(overrideIgnisDropTimingSeekBar.getProgress() / 10.0));
        // Copied on every render, whether or not the seek bar is visible.
        ignisBt.droppingPeriodDeciseconds = overrideIgnisDropTimingSeekBar.getProgress();
    }

    public void onClickStartDropping(View view) {
        ignisBt.dropGroup(10000, true); // max. 10,000 is basically continuous dropping.
    }

    public void onClickStopDropping(View view) {ignisBt.stopDropping();}

    public void onClickEmptyA(View view) {ignisBt.emptyA();}

    public void onClickEmptyB(View view) {ignisBt.emptyB();}

    public void onClickFillA(View view) {ignisBt.fillA();}

    public void onClickFillB(View view) {ignisBt.fillB();}

    public void onClickPurgeA(View view) {ignisBt.purgeA();}

    public void onClickPurgeB(View view) {ignisBt.purgeB();}

    public void onClickAgitate(View view) {ignisBt.agitate();}

    /**
     * The two inject buttons share one method and differ only in the sign of the step of 10.
     */
    public void onClickInjectMore(View view) {ignisBt.increaseInjectionAmount(10);}

    public void onClickInjectLess(View view) {ignisBt.increaseInjectionAmount(-10);}

    /**
     * Same call as start dropping, but with a group of 2.
     */
    public void onClickDrop2(View view) {ignisBt.dropGroup(2, true);}
}
