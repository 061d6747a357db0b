/*
 * Draws a vertical colour bar in the left quarter of the view, shaded from the highest height at
 * the top to the lowest at the bottom. Labelled lines mark the heights passed to setLegendInfo,
 * and the range's bounds appear as text. setLegendInfo stores the values and asks for a redraw.
 * onDraw and mark place every height through y(), so the marks and the shading share one scale.
 * Nothing is drawn until a range has been given.
 */
package com.garleno.sharedlibrary.elevation_map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garleno.sharedlibrary.StaticApp;

/**
 * The elevation overlay's legend: the colour scale from the lowest height (bottom) to the highest
 * (top), with the home and takeoff heights, the ground under the drone and the drone marked.
 */
public class ElevationMapLegendView extends View {
    /**
     * NaN means not known. mark skips a NaN height, and a NaN lowest stops onDraw altogether.
     */
    private double homeElevation = Double.NaN, takeoffElevation = Double.NaN, groundUnderDrone = Double.NaN, droneAltitude = Double.NaN;
    private double lowest = Double.NaN, highest = Double.NaN;
    private boolean flying;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ElevationMapLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
    }

    public void setLegendInfo(double homeElevation, double takeoffElevation, double groundUnderDrone, double droneAltitudeAboveTakeoff,
                              double lowest, double highest, boolean flying, int numPropellers) {
        this.homeElevation = homeElevation;
        this.takeoffElevation = takeoffElevation;
        this.groundUnderDrone = groundUnderDrone;
        // Stored above sea level like the other heights: a takeoff at 120 m and 35 m above it puts
        // the drone's mark at 155 m.
        this.droneAltitude = takeoffElevation + droneAltitudeAboveTakeoff;
        this.lowest = lowest;
        this.highest = highest;
        this.flying = flying;
        invalidate();
    }

    /**
     * Maps a height to a pixel row, with the highest at row 0 and the lowest at the bottom edge.
     * In a range of 100..300 on a 400 px view, 200 maps to row 200. Heights outside the range sit
     * on the edges, and a flat range puts every mark midway.
     */
    private float y(double height) {
        double fraction = highest > lowest ? (height - lowest) / (highest - lowest) : 0.5;
        return (float) (getHeight() * (1 - Math.max(0, Math.min(1, fraction))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Double.isNaN(lowest)) return;
        int[] colorScale = StaticApp.getInstance().colorScale;
        float barWidth = getWidth() / 4f;
        for (int y = 0; y < getHeight(); y++) {
            // Row y stands for a height stepping down from highest at row 0 to lowest at the last
            // row. Math.max keeps a one-pixel view from dividing by zero.
            paint.setColor(ElevationMapIconBuilder.color(colorScale, highest - (highest - lowest) * y / Math.max(1, getHeight() - 1), lowest, highest));
            canvas.drawLine(0, y, barWidth, y, paint);
        }
        // The marks follow the bar so they draw over it, and the drone's mark comes last so it
        // stays on top.
        mark(canvas, homeElevation, Color.BLUE, "H");
        mark(canvas, groundUnderDrone, Color.BLACK, "G");
        if (flying) mark(canvas, droneAltitude, Color.RED, "D");
        paint.setColor(Color.WHITE);
        // The top label's baseline sits at 28, the text size, which keeps it inside the view. The
        // bottom label sits 4 px above the edge.
        canvas.drawText(StaticApp.getInstance().unitFormatter.formatDistance(highest), barWidth * 1.2f, 28, paint);
        canvas.drawText(StaticApp.getInstance().unitFormatter.formatDistance(lowest), barWidth * 1.2f, getHeight() - 4, paint);
    }

    private void mark(Canvas canvas, double height, int color, String label) {
        if (Double.isNaN(height)) return;
        paint.setColor(color);
        float y = y(height);
        canvas.drawLine(0, y, getWidth() / 4f, y, paint);
        // The label's baseline is 10 px below the line, just right of the bar.
        canvas.drawText(label, getWidth() / 4f + 4, y + 10, paint);
    }
}
