/*
 * Lets the user adjust three low/critical battery trigger settings of the shared MAVLink drone
 * through slider rows. Each slider writes its scaled value into the setting's desiredValue but
 * takes its position from lastValueReceived, so a change shows only once the drone reports it. A
 * NaN received value gives position 0 and no description. render refreshes the row descriptions
 * from the same received values.
 */
package com.garleno.sharedlibrary.mavlink;

import android.os.Bundle;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.expandable_row_list.SliderRowCallbacks;

public class MavlinkCriticalBatteryProcedureTriggersSetupActivity extends PeriodicRenderingActivity {
    ExpandableRowListView expandableRowListView;
    SliderRow criticalBatteryVoltageRow, criticalBatteryCapacityRow, lowCriticalBatteryVoltageTriggerTimeRow, lowBatteryVoltageRow, lowBatteryCapacityRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mavlink_setup);

        expandableRowListView = findViewById(R.id.mavlink_settings);

        // Each step is 500 mAh over 20 steps, giving 0 to 10000 mAh. Reading back truncates, e.g.
        // 1250 mAh shows as step 2.
        criticalBatteryCapacityRow = expandableRowListView.addSliderRow("Critical Battery Capacity",
                new SliderRowCallbacks() {
                    @Override
                    public void onProgressChanged(int progress, int max) {
                        StaticApp.getInstance().mavlinkDrone.criticalBatteryMAH.desiredValue = progress*500f;
                    }

                    @Override
                    public int getCurrentProgress() {
                        float lastValueReceived = StaticApp.getInstance().mavlinkDrone.criticalBatteryMAH.lastValueReceived;
                        return (Float.isNaN(lastValueReceived)) ? 0 : (int)(lastValueReceived/500f);
                    }

                    @Override
                    public int getCurrentMax() {
                        return 20;
                    }
                });
        criticalBatteryCapacityRow.addText("Set this to 0 to disable this trigger for the critical battery procedure.");

        // Steps of 0.1 V up to step 480, i.e. 0 to 48.0 V. Reading back multiplies by 10 and
        // truncates, e.g. 10.5 V gives step 105.
        criticalBatteryVoltageRow = expandableRowListView.addSliderRow("Critical Battery Voltage",
                new SliderRowCallbacks() {
                    @Override
                    public void onProgressChanged(int progress, int max) {
                        StaticApp.getInstance().mavlinkDrone.criticalBatteryVoltage.desiredValue = progress/10f;
                    }

                    @Override
                    public int getCurrentProgress() {
                        float lastValueReceived = StaticApp.getInstance().mavlinkDrone.criticalBatteryVoltage.lastValueReceived;
                        return (Float.isNaN(lastValueReceived)) ? 0 : (int)(lastValueReceived*10);
                    }

                    @Override
                    public int getCurrentMax() {
                        return 480;
                    }
                });
        criticalBatteryVoltageRow.addText("Set this to 0 to disable this trigger for the critical battery procedure.");

        // Progress is stored unscaled, one unit per step up to 20, and read back truncated toward
        // zero.
        lowCriticalBatteryVoltageTriggerTimeRow = expandableRowListView.addSliderRow("Low/Critical Battery Voltage Trigger Time",
                new SliderRowCallbacks() {
                    @Override
                    public void onProgressChanged(int progress, int max) {
                        StaticApp.getInstance().mavlinkDrone.lowBatteryTimer.desiredValue = progress;
                    }

                    @Override
                    public int getCurrentProgress() {
                        float lastValueReceived = StaticApp.getInstance().mavlinkDrone.lowBatteryTimer.lastValueReceived;
                        return (Float.isNaN(lastValueReceived)) ? 0 : (int)(lastValueReceived);
                    }

                    @Override
                    public int getCurrentMax() {
                        return 20;
                    }
                });
        lowCriticalBatteryVoltageTriggerTimeRow.addText("The battery must stay below the low/critical battery voltage threshold for this long to trigger the low/critical battery procedure.\nSet this to 0 to disable the voltage triggers for the low/critical battery procedure.");
    }

    @Override
    protected void render() {
        StaticApp staticApp = StaticApp.getInstance();

        // Each description is set to null whenever its value is NaN, so a row never keeps showing
        // an earlier value.
        float lowCriticalBatteryVoltageTriggerTime = staticApp.mavlinkDrone.lowBatteryTimer.lastValueReceived;
        if (Float.isNaN(lowCriticalBatteryVoltageTriggerTime)) {
            lowCriticalBatteryVoltageTriggerTimeRow.setDescription(null);
        } else {
            lowCriticalBatteryVoltageTriggerTimeRow.setDescription(staticApp.unitFormatter.formatTime(lowCriticalBatteryVoltageTriggerTime));
        }

        float criticalBatteryCapacity = staticApp.mavlinkDrone.criticalBatteryMAH.lastValueReceived;
        if (Float.isNaN(criticalBatteryCapacity)) {
            criticalBatteryCapacityRow.setDescription(null);
        } else {
            criticalBatteryCapacityRow.setDescription(StaticApp.getStr(R.string.format_mah, criticalBatteryCapacity));
        }

        float criticalBatteryVoltage = staticApp.mavlinkDrone.criticalBatteryVoltage.lastValueReceived;
        if (Float.isNaN(criticalBatteryVoltage)) {
            criticalBatteryVoltageRow.setDescription(null);
        } else {
            criticalBatteryVoltageRow.setDescription(StaticApp.getStr(R.string.format_volts, criticalBatteryVoltage));
        }
    }
}
