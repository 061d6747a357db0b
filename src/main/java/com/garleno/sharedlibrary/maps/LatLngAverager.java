/*
 * Sums the sine and cosine of each added longitude, so the mean follows the circle rather than the
 * number line.
 */
package com.garleno.sharedlibrary.maps;

/**
 * The circular mean of longitudes; rollAround takes a longitude within 180 degrees of it, so
 * areas across the ±180° meridian stay whole.
 */
public class LatLngAverager {
    private double sumSin = 0, sumCos = 0;

    public void addLongitude(LatLng latLng) {
        addLongitude(latLng.longitude);
    }

    public void addLongitude(double lng) {
        sumSin += Math.sin(Math.toRadians(lng));
        sumCos += Math.cos(Math.toRadians(lng));
    }

    public double rollAround(double lng) {
        // With nothing added both sums are zero, and atan2 gives a mean of 0.
        double mean = Math.toDegrees(Math.atan2(sumSin, sumCos));
        // For 179 and -179 the mean is 180, so rollAround(-179) returns -179 + 360 * round(359 /
        // 360) = 181.
        return lng + 360 * Math.round((mean - lng) / 360);
    }
}
