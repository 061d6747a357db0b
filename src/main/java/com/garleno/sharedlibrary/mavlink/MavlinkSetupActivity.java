/*
 * Builds and refreshes a settings screen for a drone reached over MAVLink. onCreate assembles rows
 * in an ExpandableRowListView: a connection link, status and diagnostics displays, a compass row,
 * a block of preflight calibration buttons, three radio-button procedure rows and a firmware
 * version display. Each radio row turns a chosen label into a numeric code written to a
 * Parameter's desiredValue on StaticApp's mavlinkDrone. The label it shows is derived back from
 * that Parameter's lastValueReceived. render rewrites every row's description from the drone, the
 * stored preferences and those parameter values, and it relies on the row fields that onCreate
 * assigns.
 */
package com.garleno.sharedlibrary.mavlink;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.LinkRow;
import com.garleno.sharedlibrary.expandable_row_list.LinkRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.Row;

import java.util.ArrayList;

/**
 * The activity holds no drone state of its own. It reads everything through
 * StaticApp.getInstance() both in the row callbacks and in render, so the screen always reflects
 * the shared drone object rather than a local copy.
 */
public class MavlinkSetupActivity extends PeriodicRenderingActivity {
    /**
     * Container for every row on this screen; it is looked up once in onCreate and the add*
     * helpers below append rows to it.
     */
    ExpandableRowListView expandableRowListView;

    /**
     * Row fields are kept so that render can update their descriptions later; they stay null until
     * onCreate has run.
     */
    LinkRow connectionRow;
    Row statusRow;
    Row diagnosticsRow;
    Row compassRow;
    Row preflightCalibrationRow;
    RadioButtonRow lowBatteryProcedureRow;
    RadioButtonRow criticalBatteryProcedureRow;
    RadioButtonRow ekfFailsafeProcedureRow;
    Row flightControllerFirmwareVersion;

    /**
     * These exact String objects serve both as radio option labels and as comparison keys in the
     * onSelect callbacks, which compare with ==. A selection matches only because the option lists
     * hold these very field references, so any new option must be added to the list from one of
     * these fields.
     */
    String doNothing = "Do Nothing";
    String land = "Land";
    String rtl = "Return to Launch, or Land if there's no GPS signal";
    String smartRtlOrLand = "Return to Launch via simplified flight path, or Land if the path is too complex or if there's no GPS signal";
    String smartRtlOrRtl = "Return to Launch via simplified flight path, or Return to Launch directly if the path is too complex, or Land if there's no GPS signal";
    String terminate = "Disarm motors (WARNING: This will cause it to crash)";
    String althold = "Hold Altitude";
    String landEvenInStabilize = "Land even in Stabilize mode";

    /**
     * Builds the rows once. Their descriptions are left for render to fill, except the preflight
     * row, which sets its own, and the EKF row's extra text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mavlink_setup);

        // Every row below is attached to this view, so the layout must contain a view with the id
        // mavlink_settings or the later add calls fail on a null reference.
        expandableRowListView = findViewById(R.id.mavlink_settings);

        //Connection (MAVLink, USB, etc) and device:
        connectionRow = expandableRowListView.addLinkRow("Default Connection", new LinkRowCallbacks(){
            @Override
            public void onClick() {
                // Opens the device picker. Its choice reaches this screen only through the
                // preferences that render reads.
                Intent autopilotConnectionIntent = new Intent(MavlinkSetupActivity.this, SelectMavlinkDeviceActivity.class);
                startActivity(autopilotConnectionIntent);
            }
        });
        // Display rows carry no callbacks; their text comes entirely from render on each pass.
        statusRow = expandableRowListView.addDisplayRow("Status");
        diagnosticsRow = expandableRowListView.addDisplayRow("Diagnostics");

        //Compass:
        compassRow = expandableRowListView.addTextArrayRow("Compass", false);
        // Tapping the button starts a separate compass calibration activity; nothing on this row
        // reacts to its result.
        compassRow.addButton("CALIBRATE COMPASS", -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MavlinkSetupActivity.this, MavlinkCompassCalibrationActivity.class);
                startActivity(intent);
            }
        });

        //Preflight calibration:
        preflightCalibrationRow = new PreflightCalibrationRow(this, expandableRowListView);
        // PreflightCalibrationRow builds itself in its own constructor rather than through an add*
        // helper, so it is appended to the rows list directly here.
        expandableRowListView.rows.add(preflightCalibrationRow);

        //Low Battery Procedure:
        ArrayList<String> batteryProcedureOptions = new ArrayList<String>();
        // The order of these adds is the order the radio options are listed. The index passed to
        // onSelect is ignored, so reordering the list does not change which code is written.
        batteryProcedureOptions.add(doNothing);
        batteryProcedureOptions.add(land);
        batteryProcedureOptions.add(rtl);
        batteryProcedureOptions.add(smartRtlOrLand);
        batteryProcedureOptions.add(smartRtlOrRtl);
        batteryProcedureOptions.add(terminate);
        // The callbacks pair a label with a numeric code in each direction. Option order and code
        // order differ: smartRtlOrLand is the fourth option but writes 4f, and smartRtlOrRtl, the
        // fifth, writes 3f.
        lowBatteryProcedureRow = expandableRowListView.addRadioButtonRow("Low Battery Procedure", batteryProcedureOptions, new RadioButtonRowCallbacks() {
            @Override
            public void onSelect(int index, String selectedOption) {
                // Only desiredValue is set here; the row's shown selection does not change until
                // lastValueReceived holds the new code. For example, picking rtl writes 2f, and
                // getCurrentValue returns rtl once 2f is received.
                Parameter parameter = StaticApp.getInstance().mavlinkDrone.lowBatteryProcedure;
                if(selectedOption == doNothing)parameter.desiredValue = 0f;
                else if(selectedOption == land)parameter.desiredValue = 1f;
                else if(selectedOption == rtl)parameter.desiredValue = 2f;
                else if(selectedOption == smartRtlOrLand)parameter.desiredValue = 4f;
                else if(selectedOption == smartRtlOrRtl)parameter.desiredValue = 3f;
                else if(selectedOption == terminate)parameter.desiredValue = 5f;
            }

            @Override
            public String getCurrentValue(ArrayList<String> options) {
                // NaN in lastValueReceived is treated as "not yet known" and yields null, as does
                // any code outside 0 to 5. For example, 4f maps to smartRtlOrLand, while 6f gives
                // null.
                float value = StaticApp.getInstance().mavlinkDrone.lowBatteryProcedure.lastValueReceived;
                if(Float.isNaN(value))return null;
                else if(value == 0f)return doNothing;
                else if(value == 1f)return land;
                else if(value == 2f)return rtl;
                else if(value == 3f)return smartRtlOrRtl;
                else if(value == 4f)return smartRtlOrLand;
                else if(value == 5f)return terminate;
                else return null;
            }
        });
        // Opens the screen for the conditions that trigger the low battery procedure; render
        // summarises those conditions in this row's description.
        lowBatteryProcedureRow.addButton("Adjust trigger conditions", -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MavlinkSetupActivity.this, MavlinkLowBatteryProcedureTriggersSetupActivity.class);
                startActivity(intent);
            }
        });

        //Critical Battery Procedure:
        ArrayList<String> criticalBatteryProcedureOptions = new ArrayList<String>();
        // A separate list with the same labels in the same order; it reuses the same String
        // fields, so the == comparisons in its onSelect still match.
        criticalBatteryProcedureOptions.add(doNothing);
        criticalBatteryProcedureOptions.add(land);
        criticalBatteryProcedureOptions.add(rtl);
        criticalBatteryProcedureOptions.add(smartRtlOrLand);
        criticalBatteryProcedureOptions.add(smartRtlOrRtl);
        criticalBatteryProcedureOptions.add(terminate);
        // Uses the same label-to-code table as the low battery row, but reads and writes
        // criticalBatteryProcedure instead of lowBatteryProcedure.
        criticalBatteryProcedureRow = expandableRowListView.addRadioButtonRow("Critical Battery Procedure", criticalBatteryProcedureOptions, new RadioButtonRowCallbacks() {
            @Override
            public void onSelect(int index, String selectedOption) {
                // Writes desiredValue only, so the selection shown stays the same until the
                // drone's criticalBatteryProcedure value is received with the new code.
                Parameter parameter = StaticApp.getInstance().mavlinkDrone.criticalBatteryProcedure;
                if(selectedOption == doNothing)parameter.desiredValue = 0f;
                else if(selectedOption == land)parameter.desiredValue = 1f;
                else if(selectedOption == rtl)parameter.desiredValue = 2f;
                else if(selectedOption == smartRtlOrLand)parameter.desiredValue = 4f;
                else if(selectedOption == smartRtlOrRtl)parameter.desiredValue = 3f;
                else if(selectedOption == terminate)parameter.desiredValue = 5f;
            }

            @Override
            public String getCurrentValue(ArrayList<String> options) {
                float value = StaticApp.getInstance().mavlinkDrone.criticalBatteryProcedure.lastValueReceived;
                if(Float.isNaN(value))return null;
                else if(value == 0f)return doNothing;
                else if(value == 1f)return land;
                else if(value == 2f)return rtl;
                else if(value == 3f)return smartRtlOrRtl;
                else if(value == 4f)return smartRtlOrLand;
                else if(value == 5f)return terminate;
                else return null;
            }
        });
        // Opens the critical battery trigger screen, separate from the low battery one even though
        // render draws on the low battery timer for both.
        criticalBatteryProcedureRow.addButton("Adjust trigger conditions", -1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MavlinkSetupActivity.this, MavlinkCriticalBatteryProcedureTriggersSetupActivity.class);
                startActivity(intent);
            }
        });

        //EKF failsafe procedure:
        ArrayList<String> ekfFailsafeProcedureOptions = new ArrayList<String>();
        // Listed as althold, land, landEvenInStabilize, but the codes are 2f, 1f and 3f. Code 0f
        // has no label here, so getCurrentValue returns null for it.
        ekfFailsafeProcedureOptions.add(althold);
        ekfFailsafeProcedureOptions.add(land);
        ekfFailsafeProcedureOptions.add(landEvenInStabilize);
        // Reuses the land field shared with the battery options; that is safe for == because each
        // callback only compares within its own row's labels.
        ekfFailsafeProcedureRow = expandableRowListView.addRadioButtonRow("EKF Failsafe Procedure", ekfFailsafeProcedureOptions, new RadioButtonRowCallbacks() {
            @Override
            public void onSelect(int index, String selectedOption) {
                Parameter parameter = StaticApp.getInstance().mavlinkDrone.ekfFailsafeProcedure;
                if(selectedOption == althold)parameter.desiredValue = 2f;
                else if(selectedOption == land)parameter.desiredValue = 1f;
                else if(selectedOption == landEvenInStabilize)parameter.desiredValue = 3f;
            }

            @Override
            public String getCurrentValue(ArrayList<String> options) {
                // NaN, and any code other than 1, 2 or 3, returns null, which render then passes
                // straight to setDescription.
                float value = StaticApp.getInstance().mavlinkDrone.ekfFailsafeProcedure.lastValueReceived;
                if(Float.isNaN(value))return null;
                else if(value == 1f)return land;
                else if(value == 2f)return althold;
                else if(value == 3f)return landEvenInStabilize;
                else return null;
            }
        });
        // Static explanatory text inside the expanded row; render never changes it.
        ekfFailsafeProcedureRow.addText("Procedure to take when GPS or compass error occurs.");

        //Flight controller firmware version:
        flightControllerFirmwareVersion = expandableRowListView.addDisplayRow("Flight Controller Firmware Version");
    }

    /**
     * Recomputes every description from shared state on each call and keeps nothing between calls.
     * A value that arrives later from the drone therefore shows up on the next pass without any
     * explicit notification.
     */
    @Override
    protected void render(){
        StaticApp staticApp = StaticApp.getInstance();

        //Update connection:
        int deviceConnectionType = staticApp.preferences.getPixhawkDeviceConnectionType();
        String deviceName = staticApp.preferences.getPixhawkDeviceName();
        // For type 2, an empty saved name is shown as "No device selected for connection" instead
        // of a blank description.
        if (deviceConnectionType == 1) {
            connectionRow.setDescription("USB");
        } else if (deviceConnectionType == 2) {
            if(deviceName.length() == 0)connectionRow.setDescription("No device selected for connection");
            else connectionRow.setDescription(deviceName);
        }

        //Status:
        if (!staticApp.mavlinkDrone.isConnected()) statusRow.setDescription(StaticApp.getStr(R.string.status_disconnected));
        else if (staticApp.mavlinkDrone.hasCompassError()) statusRow.setDescription(StaticApp.getStr(R.string.status_compass_error));
        else if (staticApp.mavlinkDrone.isBooting()) statusRow.setDescription(StaticApp.getStr(R.string.status_booting));
        else if (staticApp.mavlinkDrone.isCalibrating()) statusRow.setDescription(StaticApp.getStr(R.string.status_calibrating));
        else if (staticApp.mavlinkDrone.isImuPreheating()) statusRow.setDescription(StaticApp.getStr(R.string.status_imu_preheating));
        else if (!staticApp.mavlinkDrone.isMotorsOn()) statusRow.setDescription(StaticApp.getStr(R.string.status_motors_off));
        else if (staticApp.mavlinkDrone.isGoingHome()) statusRow.setDescription(StaticApp.getStr(R.string.status_going_home));
        else if (staticApp.mavlinkDrone.isFollowingWaypoints()) statusRow.setDescription(StaticApp.getStr(R.string.status_waypoints));
        else if (staticApp.mavlinkDrone.isFlying()) statusRow.setDescription(StaticApp.getStr(R.string.status_flying));
        else statusRow.setDescription(StaticApp.getStr(R.string.status_motors_on));

        //Diagnostics:
        diagnosticsRow.setDescription(staticApp.mavlinkDrone.statusText);

        //Flight Controller Firmware version:
        staticApp.mavlinkDrone.requestAutopilotInformation();
        flightControllerFirmwareVersion.setDescription(staticApp.mavlinkDrone.flightSwVersion);

        //Low battery procedure:
        String lowbatteryProcedureStringValue = lowBatteryProcedureRow.getCurrentValue();
        if(lowbatteryProcedureStringValue == null)lowBatteryProcedureRow.setDescription(null);
        else {
            float triggerVoltage = StaticApp.getInstance().mavlinkDrone.lowBatteryVoltage.lastValueReceived;
            float triggerTime = StaticApp.getInstance().mavlinkDrone.lowBatteryTimer.lastValueReceived;
            float triggerCapacity = StaticApp.getInstance().mavlinkDrone.lowBatteryMAH.lastValueReceived;
            // Any NaN among voltage, timer or capacity means some trigger values have not been
            // received, so the "unknown conditions" format is used with just the procedure label.
            if(Float.isNaN(triggerVoltage) || Float.isNaN(triggerTime) || Float.isNaN(triggerCapacity))lowBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_unknown_conditions, lowbatteryProcedureStringValue));
            else {
                // A zero voltage or a zero timer switches off the voltage trigger in this summary.
                // Capacity alone then decides between the "no condition" and "capacity only"
                // formats. For example, voltage 0 with capacity 1500 uses the capacity format.
                if (triggerVoltage == 0 || triggerTime == 0) {
                    if (triggerCapacity == 0)
                        lowBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_no_condition, lowbatteryProcedureStringValue));
                    else
                        lowBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_capacity_condition, StaticApp.getStr(R.string.format_mah, triggerCapacity), lowbatteryProcedureStringValue));
                }else if (triggerCapacity == 0) {
                    lowBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_voltage_condition, StaticApp.getStr(R.string.format_volts, triggerVoltage), staticApp.unitFormatter.formatTime(triggerTime), lowbatteryProcedureStringValue));
                } else {
                    lowBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_voltage_and_capacity_condition, StaticApp.getStr(R.string.format_volts, triggerVoltage), staticApp.unitFormatter.formatTime(triggerTime), StaticApp.getStr(R.string.format_mah, triggerCapacity), lowbatteryProcedureStringValue));
                }
            }
        }

        //Critical battery procedure:
        String criticalbatteryProcedureStringValue = criticalBatteryProcedureRow.getCurrentValue();
        if(criticalbatteryProcedureStringValue == null)criticalBatteryProcedureRow.setDescription(null);
        else {
            float triggerVoltage = StaticApp.getInstance().mavlinkDrone.criticalBatteryVoltage.lastValueReceived;
            float triggerTime = StaticApp.getInstance().mavlinkDrone.lowBatteryTimer.lastValueReceived;//Critical battery procedure conditions rely on the low battery timer
            float triggerCapacity = StaticApp.getInstance().mavlinkDrone.criticalBatteryMAH.lastValueReceived;
            // The critical row reuses the low battery format strings, so any change to those
            // strings' placeholders affects both rows.
            if(Float.isNaN(triggerVoltage) || Float.isNaN(triggerTime) || Float.isNaN(triggerCapacity))criticalBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_unknown_conditions, criticalbatteryProcedureStringValue));
            else {
                if (triggerVoltage == 0 || triggerTime == 0) {
                    if (triggerCapacity == 0)
                        criticalBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_no_condition, criticalbatteryProcedureStringValue));
                    else
                        criticalBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_capacity_condition, StaticApp.getStr(R.string.format_mah, triggerCapacity), criticalbatteryProcedureStringValue));
                }else if (triggerCapacity == 0) {
                    criticalBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_voltage_condition, StaticApp.getStr(R.string.format_volts, triggerVoltage), staticApp.unitFormatter.formatTime(triggerTime), criticalbatteryProcedureStringValue));
                } else {
                    criticalBatteryProcedureRow.setDescription(StaticApp.getStr(R.string.format_low_battery_procedure_with_voltage_and_capacity_condition, StaticApp.getStr(R.string.format_volts, triggerVoltage), staticApp.unitFormatter.formatTime(triggerTime), StaticApp.getStr(R.string.format_mah, triggerCapacity), criticalbatteryProcedureStringValue));
                }
            }
        }

        // The EKF row has no trigger values, so its description is simply the current label, or
        // null when the code is unknown.
        ekfFailsafeProcedureRow.setDescription(ekfFailsafeProcedureRow.getCurrentValue());
    }

    /**
     * A Row subclass whose expanded contents are a vertical stack of buttons. Each button, when
     * tapped, calls one preflight calibration start method on the shared drone. expandWide and
     * contents come from Row.
     */
    private class PreflightCalibrationRow extends Row{
        private LinearLayout buttonContainer;

        PreflightCalibrationRow(Context context, ExpandableRowListView expandableRowListView){
            // The title goes to Row's constructor; setDescription is then called on the already
            // constructed row.
            super(context, expandableRowListView, 2, "Preflight Calibration");
            setDescription("Commands to redo the preflight calibration");

            // One vertical LinearLayout holds all the buttons so that they stack in the order they
            // are added; it sits inside the inherited contents view.
            buttonContainer = new LinearLayout(context);
            buttonContainer.setLayoutParams(expandWide);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            contents.addView(buttonContainer);

            // Every button below gets the same setup: the shared button background, full width,
            // opaque white text and the dimension-based text size. A style change therefore has to
            // be repeated in each block.
            Button gyroButton = new Button(context);
            gyroButton.setBackgroundResource(R.drawable.button);
            gyroButton.setLayoutParams(expandWide);
            gyroButton.setTextColor(Color.argb(255,255,255,255));
            // getDimension already returns a pixel value for the device, so the size is applied in
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            gyroButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            gyroButton.setText("Start Gyro Calibration");
            gyroButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click calls the drone method directly, with no confirmation step and no
                    // check that a connection exists.
                    StaticApp.getInstance().mavlinkDrone.startPreflightGyroCalibration();
                }
            });
            // The order of the addView calls fixes the top-to-bottom order of the buttons in the
            // expanded row.
            buttonContainer.addView(gyroButton);

            Button gyroTempButton = new Button(context);
            gyroTempButton.setBackgroundResource(R.drawable.button);
            gyroTempButton.setLayoutParams(expandWide);
            gyroTempButton.setTextColor(Color.argb(255,255,255,255));
            gyroTempButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            gyroTempButton.setText("Start Gyro Temperature Calibration");
            gyroTempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The temperature variant of the gyro calibration has its own drone method,
                    // separate from the plain gyro one above.
                    StaticApp.getInstance().mavlinkDrone.startPreflightGyroTempCalibration();
                }
            });
            buttonContainer.addView(gyroTempButton);

            Button magnetometerButton = new Button(context);
            magnetometerButton.setBackgroundResource(R.drawable.button);
            magnetometerButton.setLayoutParams(expandWide);
            magnetometerButton.setTextColor(Color.argb(255,255,255,255));
            magnetometerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            magnetometerButton.setText("Start Magnetometer Calibration");
            magnetometerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This runs from the preflight list and is separate from the compass
                    // calibration activity opened by the compass row.
                    StaticApp.getInstance().mavlinkDrone.startPreflightMagnetometerCalibration();
                }
            });
            buttonContainer.addView(magnetometerButton);

            Button groundPressureButton = new Button(context);
            groundPressureButton.setBackgroundResource(R.drawable.button);
            groundPressureButton.setLayoutParams(expandWide);
            groundPressureButton.setTextColor(Color.argb(255,255,255,255));
            groundPressureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            groundPressureButton.setText("Start Ground Pressure Calibration");
            groundPressureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightGroundPressureCalibration();
                }
            });
            buttonContainer.addView(groundPressureButton);

            Button rcRadioButton = new Button(context);
            rcRadioButton.setBackgroundResource(R.drawable.button);
            rcRadioButton.setLayoutParams(expandWide);
            rcRadioButton.setTextColor(Color.argb(255,255,255,255));
            rcRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            rcRadioButton.setText("Start Remote Control Radio Calibration");
            rcRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remote control radio and trim calibrations are started by two separate
                    // buttons, each calling its own drone method.
                    StaticApp.getInstance().mavlinkDrone.startPreflightRemoteControlRadioCalibration();
                }
            });
            buttonContainer.addView(rcRadioButton);

            Button rcTrimButton = new Button(context);
            rcTrimButton.setBackgroundResource(R.drawable.button);
            rcTrimButton.setLayoutParams(expandWide);
            rcTrimButton.setTextColor(Color.argb(255,255,255,255));
            rcTrimButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            rcTrimButton.setText("Start Remote Control Trim Calibration");
            rcTrimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightRemoteControlTrimCalibration();
                }
            });
            buttonContainer.addView(rcTrimButton);

            Button accelerometerButton = new Button(context);
            accelerometerButton.setBackgroundResource(R.drawable.button);
            accelerometerButton.setLayoutParams(expandWide);
            accelerometerButton.setTextColor(Color.argb(255,255,255,255));
            accelerometerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            accelerometerButton.setText("Start Accelerometer Calibration");
            accelerometerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Four accelerometer variants follow in turn (full, board level, temperature,
                    // simple), each wired to its own start method.
                    StaticApp.getInstance().mavlinkDrone.startPreflightAccelerometerCalibration();
                }
            });
            buttonContainer.addView(accelerometerButton);

            Button accelBoardLevelButton = new Button(context);
            accelBoardLevelButton.setBackgroundResource(R.drawable.button);
            accelBoardLevelButton.setLayoutParams(expandWide);
            accelBoardLevelButton.setTextColor(Color.argb(255,255,255,255));
            accelBoardLevelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            accelBoardLevelButton.setText("Start Accelerometer Board Level Calibration");
            accelBoardLevelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightAccelerometerBoardLevelCalibration();
                }
            });
            buttonContainer.addView(accelBoardLevelButton);

            Button accelTempButton = new Button(context);
            accelTempButton.setBackgroundResource(R.drawable.button);
            accelTempButton.setLayoutParams(expandWide);
            accelTempButton.setTextColor(Color.argb(255,255,255,255));
            accelTempButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            accelTempButton.setText("Start Accelerometer Temperature Calibration");
            accelTempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightAccelerometerTemperatureCalibration();
                }
            });
            buttonContainer.addView(accelTempButton);

            Button simpleAccelButton = new Button(context);
            simpleAccelButton.setBackgroundResource(R.drawable.button);
            simpleAccelButton.setLayoutParams(expandWide);
            simpleAccelButton.setTextColor(Color.argb(255,255,255,255));
            simpleAccelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            simpleAccelButton.setText("Start Simple Accelerometer Calibration");
            simpleAccelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightAccelerometerSimpleCalibration();
                }
            });
            buttonContainer.addView(simpleAccelButton);

            Button compassMotorButton = new Button(context);
            compassMotorButton.setBackgroundResource(R.drawable.button);
            compassMotorButton.setLayoutParams(expandWide);
            compassMotorButton.setTextColor(Color.argb(255,255,255,255));
            compassMotorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            compassMotorButton.setText("Start Compass/Motor Interference Calibration");
            compassMotorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The compass/motor interference calibration is started straight from the
                    // click like the others, without further prompts.
                    StaticApp.getInstance().mavlinkDrone.startPreflightCompassMotorInterferenceCalibration();
                }
            });
            buttonContainer.addView(compassMotorButton);

            Button airspeedButton = new Button(context);
            airspeedButton.setBackgroundResource(R.drawable.button);
            airspeedButton.setLayoutParams(expandWide);
            airspeedButton.setTextColor(Color.argb(255,255,255,255));
            airspeedButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            airspeedButton.setText("Start Airspeed Calibration");
            airspeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightAirspeedCalibration();
                }
            });
            buttonContainer.addView(airspeedButton);

            Button escButton = new Button(context);
            escButton.setBackgroundResource(R.drawable.button);
            escButton.setLayoutParams(expandWide);
            escButton.setTextColor(Color.argb(255,255,255,255));
            escButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            escButton.setText("Start ESC Calibration");
            escButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ESC calibration is started in the same way, on a single tap with no
                    // confirmation.
                    StaticApp.getInstance().mavlinkDrone.startPreflightEscCalibration();
                }
            });
            buttonContainer.addView(escButton);

            Button baroTempButton = new Button(context);
            baroTempButton.setBackgroundResource(R.drawable.button);
            baroTempButton.setLayoutParams(expandWide);
            baroTempButton.setTextColor(Color.argb(255,255,255,255));
            baroTempButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticApp.getInstance().getResources().getDimension(R.dimen.button_text_size));
            baroTempButton.setText("Start Barometer Temperature Calibration");
            baroTempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaticApp.getInstance().mavlinkDrone.startPreflightBarometerTemperatureCalibration();
                }
            });
            // Added last, so the barometer temperature button sits at the bottom of the stack.
            buttonContainer.addView(baroTempButton);
        }
    }
}
