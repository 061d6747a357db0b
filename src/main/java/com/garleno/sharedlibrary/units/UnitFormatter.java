/*
 * Turns metric values into display strings, always with Locale.US so the decimal point is a dot;
 * the unknown forms show a dash in place of the number.
 */
package com.garleno.sharedlibrary.units;

import java.util.Locale;

/** Formats measurements for display, in metric units. */
public class UnitFormatter {
    public String formatDistance(double meters) {
        // The km form starts at 10 km either side of zero: 12345 gives 12.3 km, 9999 gives 9999 m
        // and -12000 gives -12.0 km.
        if (Math.abs(meters) >= 10000) { return String.format(Locale.US, "%.1f km", meters / 1000); }
        return String.format(Locale.US, "%.0f m", meters);
    }

    public String formatSpeed(double metersPerSecond) {
        return String.format(Locale.US, "%.1f m/s", metersPerSecond);
    }

    /** Whole seconds as h:mm:ss, or m:ss under an hour. */
    public String formatTime(double seconds) {
        long s = Math.round(seconds);
        // Seconds are rounded first: 3725 gives 1:02:05, 125 gives 2:05 and 59.6 gives 1:00.
        if (s >= 3600) { return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60); }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Times of a few seconds, to a tenth. */
    public String formatSmallTime(double seconds) {
        return String.format(Locale.US, "%.1f s", seconds);
    }

    public String formatTemperature(int celsius) {
        return celsius + " °C";
    }

    public String formatArea(double squareMeters) {
        if (squareMeters >= 1000000) { return String.format(Locale.US, "%.2f km²", squareMeters / 1000000); }
        return String.format(Locale.US, "%.0f m²", squareMeters);
    }

    public String formatUnknownDistance() { return "- m"; }
    public String formatUnknownSpeed() { return "- m/s"; }
    public String formatUnknownTemperature() { return "- °C"; }

    public static String formatAngle(double radians) {
        return String.format(Locale.US, "%.1f°", Math.toDegrees(radians));
    }

    public static String formatBytes(long bytes) {
        if (bytes < 1024) { return bytes + " B"; }
        // Steps of 1024: 1023 bytes gives 1023 B and 1536 gives 1.5 KB.
        if (bytes < 1024 * 1024) { return String.format(Locale.US, "%.1f KB", bytes / 1024.0); }
        if (bytes < 1024L * 1024 * 1024) { return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024)); }
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }
}
