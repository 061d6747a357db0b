/*
 * Each instance adds one TextView to the given layout, rewrites its text and colour on every
 * setBatteryVoltage, and takes it out again in remove(). The percentage is a straight line between
 * the low threshold and a full voltage 1.2 times that threshold.
 */
package com.garleno.sharedlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One battery's line in the battery menu: its number and voltage, red and blinking when low. */
public class BatteryDisplayVoltage {
    // A lithium polymer cell is full at 4.2 V and at its low threshold near 3.5 V
    private static final float FULL_PER_LOW = 4.2f / 3.5f;

    private final LinearLayout parent;
    private final TextView text;
    private final int index;

    public BatteryDisplayVoltage(Activity activity, LinearLayout parent, int index) {
        this.parent = parent;
        this.index = index;
        text = new TextView(activity);
        parent.addView(text);
    }

    /** Charge left from the voltage, between the low threshold (0 %) and full (100 %). */
    public static int estimatePercentage(float volts, float lowVolts) {
        // Example: a low of 14.0 V gives a full of 16.8 V, so 15.4 V reads (1.4 / 2.8) * 100 = 50
        // %. Values outside the range clamp to 0 or 100.
        float full = lowVolts * FULL_PER_LOW;
        return (int) Math.max(0, Math.min(100, (volts - lowVolts) / (full - lowVolts) * 100));
    }

    public void setBatteryVoltage(Activity activity, float volts, float lowVolts, boolean blinkPhase) {
        // A voltage equal to the threshold already counts as low, and index is shown one-based.
        boolean low = volts <= lowVolts;
        text.setText(activity.getString(R.string.format_battery_voltage, index + 1, volts, estimatePercentage(volts, lowVolts)));
        // Red only in the blink phase, so alternating blinkPhase between calls makes a low battery
        // blink.
        text.setTextColor(low && blinkPhase ? Color.RED : Color.WHITE);
    }

    public void remove() {
        parent.removeView(text);
    }
}
