/*
 * Debug screen that lists Operation.allOperations and shows live counters from the DJI API wrapper
 * and the ignis object. PeriodicRenderingActivity calls render() repeatedly, and each call
 * rewrites the status text. Tapping the period row toggles a seek bar that writes
 * ignis.commandPacketPeriod directly. Its listener is attached only while the bar is shown and is
 * cleared by hideAllEdits.
 */
package com.garleno.djisharedlibrary.dji;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.djisharedlibrary.DjiStaticApp;
import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.PeriodicRenderingActivity;

public class DebugActivity extends PeriodicRenderingActivity {
    private RecyclerView recyclerView;
    OperationAdapter operationAdapter;
    TextView ignisCommandPacketPeriod;
    SeekBar ignisCommandPacketPeriodSeekBar;
    RelativeLayout ignisCommandPacketPeriodChevron, ignisCommandPacketPeriodMinimizeBar;

    /**
     * The period range, mapped linearly onto the seek bar's progress from 0 to getMax().
     */
    private int minIgnisCommandPacketPeriod = 0;
    private int maxIgnisCommandPacketPeriod = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup content view
        setContentView(R.layout.activity_debug);
        // Get UI
        recyclerView = findViewById(R.id.operation_list);
        // The adapter keeps the shared operation list itself, so rows show whatever that list
        // holds when they are bound.
        operationAdapter = new OperationAdapter(Operation.allOperations);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(operationAdapter);

        // Bind edit UI elements, and then hide the editors
        ignisCommandPacketPeriod = findViewById(R.id.ignis_command_packet_period_description);
        ignisCommandPacketPeriodSeekBar = findViewById(R.id.ignis_command_packet_period_seek_bar);
        ignisCommandPacketPeriodChevron = findViewById(R.id.ignis_command_packet_period_chevron);
        ignisCommandPacketPeriodMinimizeBar = findViewById(R.id.ignis_command_packet_period_minimize_bar);
        // Must run after the views above are found, since hideAllEdits dereferences all three edit
        // views.
        hideAllEdits();
    }

    // Called by periodic rendering
    @Override
    protected void render() {
        updateIgnisCommandPacketPeriod();
    }

    // Hides edits, and ensures correct visibility of containers
    private void hideAllEdits() {
        // Ignis command packet period edit
        ignisCommandPacketPeriodSeekBar.setOnSeekBarChangeListener(null);
        // The listener was cleared just before this, so hiding the bar or setting its progress
        // later cannot write to commandPacketPeriod.
        ignisCommandPacketPeriodSeekBar.setVisibility(View.GONE);
        ignisCommandPacketPeriodChevron.setVisibility(View.VISIBLE);
        ignisCommandPacketPeriodMinimizeBar.setVisibility(View.GONE);
    }

    // Updates displayed debug values
    private void updateIgnisCommandPacketPeriod() {
        // Every value is read fresh from DjiStaticApp on each render, so nothing shown here is
        // cached by this activity.
        ignisCommandPacketPeriod.setText("Buffer size: "+DjiStaticApp.getInstance().djiApi.receivedData.size()+"\nParsing Problem: "+ DjiStaticApp.getInstance().ignis.getParsingProblem()+"\nNum Messages Received from OES: "+DjiStaticApp.getInstance().djiApi.numMessagesReceivedFromOES+"\nLast time we parsed a status packet: "+DjiStaticApp.getInstance().ignis.lastTimeReceivedStatus+"\nLast time we parsed an information packet: "+DjiStaticApp.getInstance().ignis.lastTimeReceivedInfo+
                "\nNum calls to parseAndProcessPacket: "+ DjiStaticApp.getInstance().ignis.numCallsToParseAndProcessPacket+"\nOld num calls to parseAndProcessPacket: "+ DjiStaticApp.getInstance().ignis.oldNumCallsToParseAndProcessPacket);
    }

    public void onClickIgnisCommandPacketPeriod(View view) {
        // Acts as a toggle: tapping while the bar is visible collapses it; otherwise any open
        // editor is collapsed first and this one is opened.
        if (ignisCommandPacketPeriodSeekBar.getVisibility() == View.VISIBLE) {
            hideAllEdits();
        } else {
            hideAllEdits();
            // Maps the current period to progress as (period - min) * getMax / (max - min); e.g.
            // period 250 with getMax 100 gives 250*100/1000 = 25. The listener is attached only
            // after this call, so this programmatic change is not written back.
            ignisCommandPacketPeriodSeekBar.setProgress((int) ((DjiStaticApp.getInstance().ignis.commandPacketPeriod-minIgnisCommandPacketPeriod)*ignisCommandPacketPeriodSeekBar.getMax()/(maxIgnisCommandPacketPeriod-minIgnisCommandPacketPeriod)));
            ignisCommandPacketPeriodSeekBar.setOnSeekBarChangeListener(onIgnisCommandPacketPeriodChangeListener);
            ignisCommandPacketPeriodSeekBar.setVisibility(View.VISIBLE);
            ignisCommandPacketPeriodChevron.setVisibility(View.GONE);
            ignisCommandPacketPeriodMinimizeBar.setVisibility(View.VISIBLE);
        }
    }

    // Responds to editing, and updates application values
    private SeekBar.OnSeekBarChangeListener onIgnisCommandPacketPeriodChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Inverse of the mapping in the click handler, in integer arithmetic with the multiply
            // done first: progress 25 of 100 gives 0 + 1000*25/100 = 250. Any change while
            // attached writes the field, because fromUser is not checked.
            DjiStaticApp.getInstance().ignis.commandPacketPeriod = minIgnisCommandPacketPeriod+(maxIgnisCommandPacketPeriod-minIgnisCommandPacketPeriod)*progress/seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
