/*
 * Wraps a GeoPdf as an overlay list entry, with the same pattern as the KMZ overlay. Its perimeter
 * is the map's four georeferenced corners, and removal and drawing are passed on to the GeoPdf and
 * its cache.
 */
package com.garleno.sharedlibrary.overlays;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.pdf.GeoPdf;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class PdfOverlay extends Overlay {
    private GeoPdf geoPdf;

    PdfOverlay(GeoPdf geoPdf) {
        super(geoPdf.getFileName());
        this.geoPdf = geoPdf;

        Date lastModifiedDate = new Date(geoPdf.getLastModifiedTime());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(lastModifiedDate));

        setIcon(this.geoPdf.thumbnail);

        // Exactly four points are added, in lower-left, lower-right, upper-left, upper-right
        // order. This order does not walk around the boundary.
        latLngsOnPerimeter = new ArrayList<LatLng>();
        latLngsOnPerimeter.add(geoPdf.ll);
        latLngsOnPerimeter.add(geoPdf.lr);
        latLngsOnPerimeter.add(geoPdf.ul);
        latLngsOnPerimeter.add(geoPdf.ur);
    }

    @Override
    void remove() {
        StaticApp.getInstance().geoPdfCache.removeGeoPdfFromCache(geoPdf);
    }

    @Override
    void removeFromMap() {
        geoPdf.removeFromMap();
    }

    @Override
    void drawOnMap(Map map) {
        geoPdf.drawOnMap(map);
    }
}
