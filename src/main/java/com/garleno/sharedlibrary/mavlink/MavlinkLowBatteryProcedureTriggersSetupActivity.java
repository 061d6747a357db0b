/*
 * Builds a settings screen of three sliders for the drone's low-battery triggers: capacity,
 * voltage, and how long the voltage must stay low. Each slider's callbacks convert between integer
 * slider steps and the float units of a Parameter on the current StaticApp drone. Moving a slider
 * writes desiredValue, and the slider position is read back from lastValueReceived. onCreate must
 * run first to create the rows. render then refreshes each row's description from the last
 * received value, and clears it while no value has arrived.
 */
package com.garleno.sharedlibrary.mavlink;

import android.os.Bundle;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.expandable_row_list.SliderRowCallbacks;

public class MavlinkLowBatteryProcedureTriggersSetupActivity extends PeriodicRenderingActivity {
    /**
     * Row container taken from the layout; each addSliderRow call below appends one row to it.
     */
    ExpandableRowListView expandableRowListView;
    SliderRow lowBatteryCapacityRow;
    SliderRow lowBatteryVoltageRow;
    SliderRow lowCriticalBatteryVoltageTriggerTimeRow;
    SliderRow criticalBatteryCapacityRow;
    SliderRow criticalBatteryVoltageRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mavlink_setup);
        expandableRowListView = findViewById(R.id.mavlink_settings);

        //Low Battery Capacity
        lowBatteryCapacityRow = expandableRowListView.addSliderRow("Low Battery Capacity", new SliderRowCallbacks() {
            // Converts a slider step to mAh: progress 7 becomes 3500 mAh. Setting desiredValue
            // only queues the value; Parameter.sendPacketsIfNecessary keeps sending it until the
            // drone reports the same value back.
            @Override
            public void onProgressChanged(int progress, int max) {
                StaticApp staticApp = StaticApp.getInstance();
                staticApp.mavlinkDrone.lowBatteryMAH.desiredValue = (float)progress * 500f; //Steps are 500 mAh
            }

            @Override
            public int getCurrentProgress() {
                StaticApp staticApp = StaticApp.getInstance();
                float value = staticApp.mavlinkDrone.lowBatteryMAH.lastValueReceived;
                // NaN means no value has been received yet, so the slider rests at 0.
                if(Float.isNaN(value)) {
                    return 0;
                }

                // The cast truncates toward zero: 3499 mAh gives step 6, and 12000 mAh gives 24,
                // which is above the max of 20.
                int progress = (int)(value / 500f); //Steps are 500 mAh
                return progress;
            }

            @Override
            public int getCurrentMax() {
                return 20; //Steps are 500 mAh. The highest possible value is 10000 mAh.
            }
        });
        lowBatteryCapacityRow.addText("Set this to 0 to disable this trigger for the low battery procedure.");

        //Low Battery Voltage
        lowBatteryVoltageRow = expandableRowListView.addSliderRow("Low Battery Voltage", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int progress, int max) {
                StaticApp staticApp = StaticApp.getInstance();
                // Converts a slider step to volts: progress 105 becomes 10.5 V.
                staticApp.mavlinkDrone.lowBatteryVoltage.desiredValue = (float)progress / 10f; //Step size is 0.1 V
            }

            @Override
            public int getCurrentProgress() {
                StaticApp staticApp = StaticApp.getInstance();
                float value = staticApp.mavlinkDrone.lowBatteryVoltage.lastValueReceived;
                if(Float.isNaN(value)) {
                    return 0;
                }

                // For example, 11.5 V gives step 115; any part below 0.1 V is dropped by the cast.
                int progress = (int)(value * 10); //Step size is 0.1 V
                return progress;
            }

            @Override
            public int getCurrentMax() {
                return 480; //Step size is 0.1 V. Highest possible value is 48 V.
            }
        });
        lowBatteryVoltageRow.addText("Set this to 0 to disable this trigger for the low battery procedure.");

        //Low/Critical Battery Voltage Trigger Time
        lowCriticalBatteryVoltageTriggerTimeRow = expandableRowListView.addSliderRow("Low/Critical Battery Voltage Trigger Time", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int progress, int max) {
                StaticApp staticApp = StaticApp.getInstance();
                // One step is one second, so progress is stored directly as the number of seconds.
                staticApp.mavlinkDrone.lowBatteryTimer.desiredValue = (float) progress;
            }

            @Override
            public int getCurrentProgress() {
                StaticApp staticApp = StaticApp.getInstance();
                float value = staticApp.mavlinkDrone.lowBatteryTimer.lastValueReceived;
                if (Float.isNaN(value)) {
                    return 0;
                }

                int progress = (int) (value); //Step size is 1 second.
                return progress;
            }

            @Override
            public int getCurrentMax() {
                return 20; //Step size is 1 second. Highest possible value is 20 seconds.
            }
        });
        lowCriticalBatteryVoltageTriggerTimeRow.addText("The battery must stay below the low/critical battery voltage threshold for this long to trigger the low/critical battery procedure.\nSet this to 0 to disable the voltage triggers for the low/critical battery procedure.");
    }

    /**
     * Needs the rows created in onCreate. Each block shows the drone's reported value, or clears
     * the description with null while that value is still NaN.
     */
    @Override
    protected void render() {
        StaticApp staticApp = StaticApp.getInstance();

        //Low Battery Capacity
        float lowBatteryCapacity = staticApp.mavlinkDrone.lowBatteryMAH.lastValueReceived;
        if(Float.isNaN(lowBatteryCapacity)) {
            lowBatteryCapacityRow.setDescription(null);
        }
        else {
            // format_mah and format_volts are string resources filled with the raw float values.
            lowBatteryCapacityRow.setDescription(StaticApp.getStr(R.string.format_mah, lowBatteryCapacity));
        }

        //Low Battery Voltage
        float lowBatteryVoltage = staticApp.mavlinkDrone.lowBatteryVoltage.lastValueReceived;
        if(Float.isNaN(lowBatteryVoltage)) {
            lowBatteryVoltageRow.setDescription(null);
        }
        else {
            lowBatteryVoltageRow.setDescription(StaticApp.getStr(R.string.format_volts, lowBatteryVoltage));
        }

        //Low/Critical Battery Voltage Trigger Time
        float lowCriticalBatteryVoltageTriggerTime = staticApp.mavlinkDrone.lowBatteryTimer.lastValueReceived;
        if(Float.isNaN(lowCriticalBatteryVoltageTriggerTime)) {
            lowCriticalBatteryVoltageTriggerTimeRow.setDescription(null);
        }
        else {
            // The time uses the app's unit formatter instead of a string resource.
            lowCriticalBatteryVoltageTriggerTimeRow.setDescription(staticApp.unitFormatter.formatTime(lowCriticalBatteryVoltageTriggerTime));
        }
    }
}
