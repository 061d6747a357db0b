/*
 * Shows the compass calibration layout; the start handler asks the drone held by the StaticApp
 * singleton to begin compass calibration, ignoring the view argument.
 */
package com.garleno.sharedlibrary.mavlink;

import android.os.Bundle;
import android.view.View;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.backwards_compatibility.BackwardsCompatibilityActivity;

public class MavlinkCompassCalibrationActivity extends BackwardsCompatibilityActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mavlink_compass_calibration);
    }

    public void onClickStartCalibration(View v) {
        StaticApp.getInstance().mavlinkDrone.startCompassCalibration();
    }
}
