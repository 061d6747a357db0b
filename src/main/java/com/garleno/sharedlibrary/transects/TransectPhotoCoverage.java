/*
 * Holds and draws the ground footprints of photos taken along a transect route. update walks the
 * segments of a flat lat/lng/alt waypoint list in a local metric frame and places a photo every
 * distanceBetweenPhotoPoints along each 3D segment, carrying leftover distance into the next
 * segment. Each photo's height above the terrain and the camera fields of view then give a
 * rectangle aligned with the segment heading. The four corners go into photoCornersLatLng, and
 * numPhotos counts them. draw and getLatLngBounds read only those two fields, so they show
 * whatever the last update stored.
 */
package com.garleno.sharedlibrary.transects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLngBounds;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

public class TransectPhotoCoverage extends MapAnnotation {
    public int numPhotos;
    /**
     * 3200 doubles at 8 per photo leave room for 400 footprints.
     */
    public double[] photoCornersLatLng = new double[1600*2]; // Four [lat, lng] corners per photo
    private LatLngToMeters lltm = new LatLngToMeters(0.0,0.0);
    private Path path = new Path();
    private Paint fillPaint, strokePaint;
    /**
     * Scratch buffer for the four projected corners, reused for every photo in draw.
     */
    private float[] xyValues;

    public TransectPhotoCoverage() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(20,255,255,255));
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(100,255,255,255));

        xyValues = new float[8];
    }
    public void update(double[] waypointsLatLngAlt, double referenceElevation, int numWaypoints, double distanceBetweenPhotoPoints, double cameraHFov, double cameraVFov) {
        // This also catches the zero fields of view passed for non-custom cameras, leaving nothing
        // to draw.
        if (cameraHFov <= 0.0 || cameraVFov <= 0.0) {
            numPhotos = 0;
            return;
        }
        // Every point is converted to metres relative to the first waypoint and back, so the
        // conversions stay local to the route.
        lltm.updateCenter(waypointsLatLngAlt[0],waypointsLatLngAlt[1]);

        // Math.tan takes radians. A field of view of π/2 gives tan(π/4) = 1, so at 50 above the
        // ground the half width is 50.
        double tanOfHalfHFov = Math.tan(cameraHFov/2.0);
        double tanOfHalfVFov = Math.tan(cameraVFov/2.0);
        numPhotos = 0;
        // Distance from the current segment's start to the next photo. It carries across segments,
        // so spacing stays even around corners.
        double distanceToNextPhoto = 0.0;
        for (int i = 1; i < numWaypoints; i++) {
            double segmentStartLat = waypointsLatLngAlt[(i-1)*3], segmentStartLng = waypointsLatLngAlt[(i-1)*3+1], segmentStartAlt = waypointsLatLngAlt[(i-1)*3+2];
            double segmentEndLat = waypointsLatLngAlt[i*3], segmentEndLng = waypointsLatLngAlt[i*3+1], segmentEndAlt = waypointsLatLngAlt[i*3+2];
            double segmentStartX = lltm.x(segmentStartLng), segmentStartY = lltm.y(segmentStartLat);
            double segmentEndX = lltm.x(segmentEndLng), segmentEndY = lltm.y(segmentEndLat);
            double segmentVecX = segmentEndX-segmentStartX, segmentVecY = segmentEndY-segmentStartY, segmentVecZ = segmentEndAlt-segmentStartAlt;
            // The length includes the climb, so photos are spaced along the 3D path. For example,
            // 30 horizontal and 40 vertical give 50. The horizontal length only sets the heading.
            double segmentLength = Math.sqrt(segmentVecX*segmentVecX+segmentVecY*segmentVecY+segmentVecZ*segmentVecZ);
            double xySegmentLength = Math.sqrt(segmentVecX*segmentVecX+segmentVecY*segmentVecY);
            // A straight climb has no heading, so its photos are drawn facing north.
            double segmentUnitVecX = xySegmentLength > 0 ? segmentVecX/xySegmentLength : 0, segmentUnitVecY = xySegmentLength > 0 ? segmentVecY/xySegmentLength : 1;

            // The right vector is the heading turned a quarter clockwise, (x, y) to (y, -x). A
            // north heading (0, 1) gives east (1, 0).
            double cornerVecRightX = segmentUnitVecY, cornerVecRightY = -segmentUnitVecX;
            double cornerVecTopX = segmentUnitVecX, cornerVecTopY = segmentUnitVecY;

            // With spacing 20 on a 50-long segment, photos fall at 0, 20 and 40. The next lands at
            // 60, which becomes 10 into the following segment after the subtraction below.
            while (distanceToNextPhoto < segmentLength) {
                double photoVecX = segmentStartX+segmentVecX*distanceToNextPhoto/segmentLength;
                double photoVecY = segmentStartY+segmentVecY*distanceToNextPhoto/segmentLength;
                double photoVecZ = segmentStartAlt+segmentVecZ*distanceToNextPhoto/segmentLength;
                double lat = lltm.latitude(photoVecY);
                double lng = lltm.longitude(photoVecX);
                double groundHeight = StaticApp.getInstance().elevationMapManager.getHeight(lat, lng);
                // Returning keeps the photos already stored, and numPhotos still counts them.
                if (Double.isNaN(groundHeight)) {
                    // No map data available here. Give up for now.
                    return;
                }
                // Waypoint altitude is relative to the reference elevation. Adding it and
                // subtracting the terrain height gives the height of the camera above the ground.
                double relativeAlt = photoVecZ+referenceElevation-groundHeight;
                double halfFovHeight = relativeAlt*tanOfHalfVFov;
                double halfFovWidth = relativeAlt*tanOfHalfHFov;
                // The vertical field of view spans the footprint along the heading, and the
                // horizontal one spans it across.
                double cornerAheadCenterX = halfFovHeight*cornerVecTopX, cornerAheadCenterY = halfFovHeight*cornerVecTopY;
                double cornerRightCenterX = halfFovWidth*cornerVecRightX, cornerRightCenterY = halfFovWidth*cornerVecRightY;
                double cornerAheadRightX = photoVecX + cornerAheadCenterX + cornerRightCenterX;
                double cornerAheadRightY = photoVecY + cornerAheadCenterY + cornerRightCenterY;
                double cornerAheadLeftX = photoVecX + cornerAheadCenterX - cornerRightCenterX;
                double cornerAheadLeftY = photoVecY + cornerAheadCenterY - cornerRightCenterY;
                double cornerBehindRightX = photoVecX - cornerAheadCenterX + cornerRightCenterX;
                double cornerBehindRightY = photoVecY - cornerAheadCenterY + cornerRightCenterY;
                double cornerBehindLeftX = photoVecX - cornerAheadCenterX - cornerRightCenterX;
                double cornerBehindLeftY = photoVecY - cornerAheadCenterY - cornerRightCenterY;
                double cornerAheadRightLat = lltm.latitude(cornerAheadRightY), cornerAheadRightLng = lltm.longitude(cornerAheadRightX);
                double cornerAheadLeftLat = lltm.latitude(cornerAheadLeftY), cornerAheadLeftLng = lltm.longitude(cornerAheadLeftX);
                double cornerBehindRightLat = lltm.latitude(cornerBehindRightY), cornerBehindRightLng = lltm.longitude(cornerBehindRightX);
                double cornerBehindLeftLat = lltm.latitude(cornerBehindLeftY), cornerBehindLeftLng = lltm.longitude(cornerBehindLeftX);
                // At 400 photos, 400*8+8 = 3208 exceeds 3200, so the route is cut off there.
                if (numPhotos*8+8 > photoCornersLatLng.length) {
                    // No room left for more photos
                    return;
                }
                // Corners are stored in the order ahead-right, behind-right, behind-left,
                // ahead-left, which goes around the rectangle so draw can trace it as one closed
                // outline.
                photoCornersLatLng[numPhotos*8] = cornerAheadRightLat;
                photoCornersLatLng[numPhotos*8+1] = cornerAheadRightLng;
                photoCornersLatLng[numPhotos*8+2] = cornerBehindRightLat;
                photoCornersLatLng[numPhotos*8+3] = cornerBehindRightLng;
                photoCornersLatLng[numPhotos*8+4] = cornerBehindLeftLat;
                photoCornersLatLng[numPhotos*8+5] = cornerBehindLeftLng;
                photoCornersLatLng[numPhotos*8+6] = cornerAheadLeftLat;
                photoCornersLatLng[numPhotos*8+7] = cornerAheadLeftLng;
                ++numPhotos;
                distanceToNextPhoto += distanceBetweenPhotoPoints;
            }
            distanceToNextPhoto -= segmentLength;
        }
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        // All footprints share one path, so fill and outline each take a single draw call.
        path.reset();
        for (int p = 0; p < numPhotos; p++) {
            // Each call writes an x, y pair into xyValues at the given offset, and the path then
            // joins them in stored corner order.
            projection.latLngToXY(photoCornersLatLng[p*8], photoCornersLatLng[p*8+1],photoCornersLatLng[1],xyValues, 0);
            projection.latLngToXY(photoCornersLatLng[p*8+2], photoCornersLatLng[p*8+3],photoCornersLatLng[1],xyValues, 2);
            projection.latLngToXY(photoCornersLatLng[p*8+4], photoCornersLatLng[p*8+5],photoCornersLatLng[1],xyValues, 4);
            projection.latLngToXY(photoCornersLatLng[p*8+6], photoCornersLatLng[p*8+7],photoCornersLatLng[1],xyValues, 6);
            path.moveTo(xyValues[0], xyValues[1]);
            path.lineTo(xyValues[2], xyValues[3]);
            path.lineTo(xyValues[4], xyValues[5]);
            path.lineTo(xyValues[6], xyValues[7]);
            path.close();
        }
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        // Takes in every corner of every photo. With no photos the bounds come back as freshly
        // constructed.
        final LatLngBounds latLngBounds = new LatLngBounds();
        for (int p = 0; p < numPhotos; p++) {
            latLngBounds.updateWithLatLng(photoCornersLatLng[p*8], photoCornersLatLng[p*8+1]);
            latLngBounds.updateWithLatLng(photoCornersLatLng[p*8+2], photoCornersLatLng[p*8+3]);
            latLngBounds.updateWithLatLng(photoCornersLatLng[p*8+4], photoCornersLatLng[p*8+5]);
            latLngBounds.updateWithLatLng(photoCornersLatLng[p*8+6], photoCornersLatLng[p*8+7]);
        }
        return latLngBounds;
    }
}
