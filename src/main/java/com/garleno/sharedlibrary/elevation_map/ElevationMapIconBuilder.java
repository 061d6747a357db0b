/*
 * Turns the app's colour scale into a square icon and picks a height's colour from that scale, by
 * the one rule that both the legend and the map overlay use.
 */
package com.garleno.sharedlibrary.elevation_map;

import android.graphics.Bitmap;

/** The elevation overlay's icon: the colour scale from low (left) to high (right). */
public class ElevationMapIconBuilder {
    public static Bitmap getIcon(int[] colorScale) {
        Bitmap icon = Bitmap.createBitmap(colorScale.length, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colorScale.length; i++) icon.setPixel(i, 0, colorScale[i]);
        // Each colour is one pixel of a one-row strip. Scaling to 48 by 48 without filtering
        // stretches the pixels into vertical bands, so four colours give bands 12 px wide.
        return Bitmap.createScaledBitmap(icon, 48, 48, false);
    }

    /** The colour of a height between the lowest and highest. */
    static int color(int[] colorScale, double height, double lowest, double highest) {
        // The height's place in the range, clamped to 0..1, picks the nearest entry. With five
        // colours, a range of 100 to 300 and a height of 250, 0.75 × 4 = 3 gives colorScale[3]. A
        // flat or NaN range, or a NaN height, gives entry 0.
        double fraction = highest > lowest ? (height - lowest) / (highest - lowest) : 0;
        return colorScale[(int) Math.round(Math.max(0, Math.min(1, fraction)) * (colorScale.length - 1))];
    }
}
