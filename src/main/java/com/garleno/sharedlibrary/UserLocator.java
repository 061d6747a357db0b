/*
 * Registers one GPS listener on the main looper and keeps the newest fix in a static field that
 * any thread can read. started is set only after the request is accepted, so once a call succeeds
 * later calls do nothing, while a call that failed can be retried.
 */
package com.garleno.sharedlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** Follows the tablet's own position (the user's), once started with location permission. */
public class UserLocator {
    /**
     * Volatile because the main-looper listener writes it while other threads may read it.
     */
    private static volatile Location lastLocation = null;
    private static boolean started = false;

    public static synchronized void start() {
        if (started) return;
        LocationManager locationManager = (LocationManager) StaticApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        try {
            // At most one update every 1000 ms, with no minimum distance, so updates come however
            // little the tablet moves.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {
                @Override public void onLocationChanged(Location location) { lastLocation = location; }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
                @Override public void onProviderEnabled(String provider) { }
                @Override public void onProviderDisabled(String provider) { }
            }, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no GPS; nothing to follow
        }
    }

    /** The last position of the tablet, or null while unknown. */
    public static Location getLastLocation() {
        return lastLocation;
    }
}
