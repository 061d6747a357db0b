/*
 * Presents a KMZ as an overlay row that can also draw itself onto a canvas. The constructor sets
 * the name, a short date and the KMZ icon. It then gathers every marker location, polygon outer
 * vertex and polyline location into one list, which gives the row's padded bounding box. delete
 * removes the KMZ from the shared KMZ cache, while embed and draw pass straight through to the
 * KMZ.
 */
package com.garleno.sharedlibrary.overlays;

import android.graphics.Canvas;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.kmz.Kmz;
import com.garleno.sharedlibrary.maps.EmbeddedMapAnnotationRemover;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.MapInterface;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class KmzOverlayRow extends OverlayRow {

    private Kmz kmz;

    KmzOverlayRow(Kmz kmz) {
        super(kmz.getFileName());
        this.kmz = kmz;
        Date date = new Date(kmz.getLastModifiedTime());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(date));
        setIcon(kmz.icon);

        // All geometry kinds go into one list so a single call sizes the box around everything; if
        // the KMZ has no markers, polygons or polylines, the bounds keep their starting extremes
        // apart from the padding.
        ArrayList<LatLng> latLngsOnPerimeter = new ArrayList<LatLng>();

        for (int ii = 0; ii < kmz.markerGroups.size(); ii++) {
            latLngsOnPerimeter.addAll(kmz.markerGroups.get(ii).locations);
        }

        for (int ii = 0; ii < kmz.polygons.size(); ii++) {
            latLngsOnPerimeter.addAll(kmz.polygons.get(ii).outerVertices);
        }

        for (int ii = 0; ii < kmz.polylines.size(); ii++) {
            latLngsOnPerimeter.addAll(kmz.polylines.get(ii).locations);
        }

        updateNsewLatLngsFromPerimeter(latLngsOnPerimeter);
    }

    void delete() {
        StaticApp.getInstance().kmzCache.removeKmzFromCache(kmz);
    }

    public EmbeddedMapAnnotationRemover embed(MapInterface mapInterface, double zIndex) {
        return kmz.embed(mapInterface, zIndex);
    }

    public void draw(Canvas canvas, MapCanvasProjection projection) {
        // Drawing is handed to the KMZ with the same canvas and projection, so this row adds
        // nothing of its own to the canvas.
        kmz.draw(canvas, projection);
    }
}
