/*
 * Keeps the latest air pressure and ambient temperature from the phone's own sensors in two static
 * fields that any thread may read. init must be called with a Context. It registers one shared
 * listener for each of the two sensors that exists, and the listener then overwrites the field
 * that matches each event's sensor type.
 */
package com.garleno.djisharedlibrary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** The device's own environment sensors (air pressure and temperature), where it has them. */
public class EnvironmentSensors {
    /**
     * Stays NaN until the first pressure event, and forever on a phone with no pressure sensor.
     * Being volatile, each new value is seen by readers on other threads.
     */
    public static volatile float pressureHectopascals = Float.NaN;
    public static volatile float temperatureCelsius = Float.NaN;

    private static final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                pressureHectopascals = event.values[0];
            } else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                temperatureCelsius = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void init(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // Each sensor is looked up on its own, so a phone with only one of the two still gets that
        // one registered.
        for (int type : new int[]{Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }
}
