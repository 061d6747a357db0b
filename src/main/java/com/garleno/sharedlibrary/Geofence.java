package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapAnnotation;

import java.util.ArrayList;

/** The area the payload may work in while flying, a polygon of corners. */
public class Geofence extends MapAnnotation {
    public ArrayList<LatLng> areaBoundary = new ArrayList<>();

    /** True inside the polygon; with fewer than three corners there is no fence, so everywhere. */
    public boolean encloses(double lat, double lng) {
        int n = areaBoundary.size();
        if (n < 3) {
            return true;
        }
        boolean inside = false;
        double referenceLng = areaBoundary.get(0).longitude;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double latI = areaBoundary.get(i).latitude, lngI = wrap(areaBoundary.get(i).longitude, referenceLng);
            double latJ = areaBoundary.get(j).latitude, lngJ = wrap(areaBoundary.get(j).longitude, referenceLng);
            if ((latI > lat) != (latJ > lat)
                    && wrap(lng, referenceLng) < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }

    // The longitude within 180 degrees of the reference, so fences across ±180° stay whole.
    private static double wrap(double lng, double referenceLng) {
        return lng + 360 * Math.round((referenceLng - lng) / 360);
    }
}
