/*
 * A custom view that keeps two pairs of camera projection and canvas region. On each draw pass it
 * hands the canvas to each region along with its paired projection. The fields are public, so
 * callers can swap projections or regions directly.
 */
package com.garleno.sharedlibrary.hud;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.garleno.sharedlibrary.LatLngToMeters;

public class HudView extends View
{
    public HudView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraProjection camera0 = new CameraProjection();
    public CameraProjectionCanvasRegion camera0canvasRegion = new CameraProjectionCanvasRegion();
    public CameraProjection camera1 = new CameraProjection();
    public CameraProjectionCanvasRegion camera1canvasRegion = new CameraProjectionCanvasRegion();

    @Override
    public void onDraw(Canvas canvas) {
        // The two calls run in order, camera0 then camera1, on the same canvas, so anything
        // camera1's region draws lands on top of camera0's wherever they overlap.
        camera0canvasRegion.drawHud(camera0, canvas);
        camera1canvasRegion.drawHud(camera1, canvas);
    }

    public void updateCameraPosition(LatLngToMeters ltm,
                                     double droneLiveLat, double droneLiveLng, double droneAltitudeAMSL, double droneReferenceElevation, double droneHeading, double dronePitch, double droneRoll,
                                     double gimbalYaw, double gimbalPitch, double gimbalRoll) {
    }

}
