/*
 * Presents a GeoPDF as an overlay row. The constructor sets the file name, a short last-modified
 * date and the PDF thumbnail as the icon, then builds the padded bounding box from the four corner
 * points. delete removes the PDF from the shared GeoPDF cache, while embed and draw pass straight
 * through to the GeoPdf.
 */
package com.garleno.sharedlibrary.overlays;

import android.graphics.Canvas;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.EmbeddedMapAnnotationRemover;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.MapInterface;
import com.garleno.sharedlibrary.pdf.GeoPdf;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class PdfOverlayRow extends OverlayRow {

    private GeoPdf geoPdf;

    PdfOverlayRow(GeoPdf geoPdf) {
        super(geoPdf.getFileName());
        this.geoPdf = geoPdf;
        Date date = new Date(geoPdf.getLastModifiedTime());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(date));
        setIcon(this.geoPdf.thumbnail);

        // All four corners are used, not just two, so a rotated or skewed page still fits inside
        // the box, since any corner may be the furthest north, south, east or west.
        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        latLngs.add(geoPdf.ll);
        latLngs.add(geoPdf.lr);
        latLngs.add(geoPdf.ul);
        latLngs.add(geoPdf.ur);
        updateNsewLatLngsFromPerimeter(latLngs);
    }

    void delete() {
        StaticApp.getInstance().geoPdfCache.removeGeoPdfFromCache(geoPdf);
    }

    public EmbeddedMapAnnotationRemover embed(MapInterface mapInterface, double zIndex) {
        return geoPdf.embed(mapInterface, zIndex);
    }

    public void draw(Canvas canvas, MapCanvasProjection projection) {
        geoPdf.draw(canvas, projection);
    }
}
