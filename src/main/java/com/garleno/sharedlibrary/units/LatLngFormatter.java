/*
 * Formats a latitude or longitude as its absolute value to six decimals with N/S or E/W; Locale.US
 * keeps a dot as decimal point, and zero reads N or E.
 */
package com.garleno.sharedlibrary.units;

import java.util.Locale;

/** Degrees with their hemisphere, e.g. 45.123456° N. */
public class LatLngFormatter {
    public static String formatLat(double lat) {
        return String.format(Locale.US, "%.6f° %s", Math.abs(lat), lat < 0 ? "S" : "N");
    }

    public static String formatLng(double lng) {
        return String.format(Locale.US, "%.6f° %s", Math.abs(lng), lng < 0 ? "W" : "E");
    }
}
