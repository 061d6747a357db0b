/*
 * Wraps a private SharedPreferences file named preferences with typed getters and setters, each
 * pairing a fixed key with a default returned until the setting is first saved. Doubles are kept
 * as their long bit patterns because SharedPreferences has no double type. Setters write with
 * apply, so the value in memory changes at once and the disk write happens in the background.
 */
package com.garleno.sharedlibrary.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences; one getter and setter per setting. */
public class Preferences {
    // How the drone goes to the first waypoint
    public static final int STRAIGHT = 0;
    public static final int SAFELY = 1;

    /**
     * Key names and each key's stored type must stay as they are: renaming a key sends saved
     * values back to their defaults, and reading a key with a type other than the one it was
     * written with throws ClassCastException.
     */
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        // Every instance reads and writes the same preferences file, so a value saved through one
        // is seen by all.
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }
    private void setInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private double getDouble(String key, double defaultValue) {
        // The default goes through doubleToLongBits as well, so a missing key returns it
        // unchanged; 5.0 is stored as 4617315517961601024.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }
    /**
     * Stored bit for bit, so NaN and -0.0 come back exactly.
     */
    private void setDouble(String key, double value) { prefs.edit().putLong(key, Double.doubleToLongBits(value)).apply(); }
    private boolean getBoolean(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }
    private void setBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    // -1 = custom FOV, 0 or 1 = that camera of the drone
    public int getCameraParametersSetForMapping() { return getInt("camera_parameters_set_for_mapping", 0); }
    public void setCameraParametersSetForMapping(int value) { setInt("camera_parameters_set_for_mapping", value); }
    // radians
    public double getCustomCameraHorizontalFovForMapping() { return getDouble("custom_camera_horizontal_fov", Math.toRadians(70)); }
    public void setCustomCameraHorizontalFovForMapping(double value) { setDouble("custom_camera_horizontal_fov", value); }
    public double getCustomCameraVerticalFovForMapping() { return getDouble("custom_camera_vertical_fov", Math.toRadians(55)); }
    public void setCustomCameraVerticalFovForMapping(double value) { setDouble("custom_camera_vertical_fov", value); }
    // m/s
    public double getCruiseSpeedPreference() { return getDouble("cruise_speed", 5.0); }
    public void setCruiseSpeedPreference(double value) { setDouble("cruise_speed", value); }
    /**
     * No setter exists in this class; with no saved value it returns false.
     */
    public boolean getUsingDistanceBetweenPhotosPreference() { return getBoolean("using_distance_between_photos", false); }
    // the one period the fly screen sets; nothing sets a distance between photos
    public double getTimeOrDistanceBetweenPhotosPreference() { return getTimeBetweenPhotosPreference(); }
    // seconds
    public double getTimeBetweenPhotosPreference() { return getDouble("time_between_photos", 2.0); }
    public void setTimeBetweenPhotosPreference(double value) { setDouble("time_between_photos", value); }
    // 0 just flying, 1 activate the payload, 2 mapping
    public int getTransectPurpose() { return getInt("transect_purpose", 0); }
    public void setTransectPurpose(int value) { setInt("transect_purpose", value); }
    // degrees
    public int getTransectZigZagHeading() { return getInt("transect_zig_zag_heading", 0); }
    public void setTransectZigZagHeading(int value) { setInt("transect_zig_zag_heading", value); }
    // metres
    public double getDistanceBetweenTransects() { return getDouble("distance_between_transects", 50.0); }
    public void setDistanceBetweenTransects(double value) { setDouble("distance_between_transects", value); }
    public double getTransectOvershootDistance() { return getDouble("transect_overshoot_distance", 0.0); }
    public void setTransectOvershootDistance(double value) { setDouble("transect_overshoot_distance", value); }
    public int getSnapAltitudeAboveGroundLevelPreference() { return getInt("snap_altitude_agl", 50); }
    public void setSnapAltitudeAboveGroundLevelPreference(int value) { setInt("snap_altitude_agl", value); }
    /**
     * Like getDropLocationPersistencePreference and getDisplayUserLocationPreference, this has no
     * setter here and returns its default unless the key is already stored.
     */
    public double getLowAltitudePreference() { return getDouble("low_altitude", 10.0); }
    public double getTurnRangePreference() { return getDouble("turn_range", 0.0); }
    public void setTurnRangePreference(double value) { setDouble("turn_range", value); }
    // 1 dropping period, 2 sphere by sphere
    public int getIgnisControlInterface() { return getInt("ignis_control_interface", 1); }
    public void setIgnisControlInterface(int value) { setInt("ignis_control_interface", value); }
    // deciseconds
    public int getIgnisDroppingPeriodPreference() { return getInt("ignis_dropping_period", 50); }
    public void setIgnisDroppingPeriodPreference(int value) { setInt("ignis_dropping_period", value); }
    public int getIgnisMaxDroppingPeriodPreference() { return getInt("ignis_max_dropping_period", 274); }
    // metres
    public double getIgnis2DropSpacingPreference() { return getDouble("ignis2_drop_spacing", 30.0); }
    public void setIgnis2DropSpacingPreference(double value) { setDouble("ignis2_drop_spacing", value); }
    // days
    public int getDropLocationPersistencePreference() { return getInt("drop_location_persistence", 7); }
    /**
     * Defaults to SAFELY (1), not STRAIGHT.
     */
    public int getGotoFirstWaypointModePreference() { return getInt("goto_first_waypoint_mode", SAFELY); }
    public void setGotoFirstWaypointModePreference(int value) { setInt("goto_first_waypoint_mode", value); }
    // 0 towards the next waypoint, 1 by the remote controller
    public int getWaypointHeadingPreference() { return getInt("waypoint_heading", 0); }
    public void setWaypointHeadingPreference(int value) { setInt("waypoint_heading", value); }
    public boolean getEndWpMissionOnLostLinkPreference() { return getBoolean("end_wp_mission_on_lost_link", false); }
    public void setEndWpMissionOnLostLinkPreference(boolean value) { setBoolean("end_wp_mission_on_lost_link", value); }
    public boolean getDisplayUserLocationPreference() { return getBoolean("display_user_location", true); }
    // 1 USB, 2 Bluetooth
    public int getPixhawkDeviceConnectionType() { return getInt("pixhawk_device_connection_type", 0); }
    public void setPixhawkDeviceConnectionType(int value) { setInt("pixhawk_device_connection_type", value); }
    /**
     * Empty string until a device name is saved.
     */
    public String getPixhawkDeviceName() { return prefs.getString("pixhawk_device_name", ""); }
    public void setPixhawkDeviceName(String value) { prefs.edit().putString("pixhawk_device_name", value).apply(); }
}
