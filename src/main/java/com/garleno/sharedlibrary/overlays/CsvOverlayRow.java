/*
 * Presents a CSV overlay as a row in the overlay list. The constructor fills in the file name, a
 * short last-modified date and the overlay's icon, then computes the padded bounding box from the
 * overlay's vertices. delete removes the overlay from the app-wide CSV cache, and embed passes map
 * embedding straight to the overlay.
 */
package com.garleno.sharedlibrary.overlays;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.csv_overlay.CsvOverlay;
import com.garleno.sharedlibrary.maps.EmbeddedMapAnnotationRemover;
import com.garleno.sharedlibrary.maps.MapInterface;

import java.text.DateFormat;
import java.util.Date;

public class CsvOverlayRow extends OverlayRow {

    private CsvOverlay csvOverlay;

    CsvOverlayRow(CsvOverlay csvOverlay) {
        super(csvOverlay.getFileName());
        this.csvOverlay = csvOverlay;
        Date date = new Date(csvOverlay.getLastModifiedTime());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(date));
        setIcon(csvOverlay.icon);

        // The box is computed only here, at construction, from the vertices as they are at that
        // moment.
        updateNsewLatLngsFromPerimeter(csvOverlay.vertices);
    }

    void delete() {
        StaticApp.getInstance().csvCache.removeCsvFromCache(csvOverlay);
    }

    public EmbeddedMapAnnotationRemover embed(MapInterface mapInterface, double zIndex) {
        return csvOverlay.embed(mapInterface, zIndex);
    }
}
