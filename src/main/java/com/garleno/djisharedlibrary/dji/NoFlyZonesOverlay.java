/*
 * Keeps the most recently read fly zones together with the latitude and longitude they were read
 * around; setNewFlyZoneInformation replaces all three at once under the object's lock.
 */
package com.garleno.djisharedlibrary.dji;

import java.util.ArrayList;

import dji.common.flightcontroller.flyzone.FlyZoneInformation;

/** The fly zones around the aircraft, as last read, and where they were read. */
class NoFlyZonesOverlay {
    ArrayList<FlyZoneInformation> flyZones = new ArrayList<>();
    /**
     * NaN until the first update, so a reader can tell that nothing has been read yet.
     */
    double latitude = Double.NaN, longitude = Double.NaN;

    synchronized void setNewFlyZoneInformation(ArrayList<FlyZoneInformation> flyZones, double latitude, double longitude) {
        this.flyZones = flyZones;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
