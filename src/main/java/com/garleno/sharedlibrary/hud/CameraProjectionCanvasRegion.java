package com.garleno.sharedlibrary.hud;

import android.graphics.Canvas;

/**
 * Maps a rectangle of the source camera's fov onto a rectangle of the canvas. The defaults map the
 * whole fov onto the whole canvas.
 */
public class CameraProjectionCanvasRegion {
    // fovU and fovV are normalized coordinates in the fov of source camera. Camera normalized coordinates are in the range [0.00, 1.00], with (0,0) at lower-left. Bounds are inclusive.
    // canvasU and canvasV are normalized coordinates in the canvas.
    // canvas normalized coordinates are in the range [0.00, 1.00], with (0,0) at lower-left. Bounds are inclusive.
    // All fov and canvas coordinates are inclusive.

    double fovLeftU = 0.0; // fovLeftU must be less than fovRightU
    double fovRightU = 1.0; // fovRightU must be greater than fovLeftU
    double fovBottomV = 0.0; // fovBottomV must be less than fovTopV
    double fovTopV = 1.0; // fovTopV must be greater than fovBottomV

    /**
     * Canvas bounds are set apart from the fov bounds, so the two rectangles may differ in size
     * and place.
     */
    double canvasLeftU = 0.0; // canvasLeftU must be less than canvasRightU
    double canvasRightU = 1.0; // canvasRightU must be greater than canvasLeftU
    double canvasBottomV = 0.0; // canvasBottomV must be less than canvasTopV
    double canvasTopV = 1.0; // canvasTopV must be greater than canvasBottomV

    public void drawHud(CameraProjection projection, Canvas canvas) {
    }
}
