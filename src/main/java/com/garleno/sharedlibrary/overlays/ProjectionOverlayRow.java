/*
 * Presents a projected bitmap annotation as an overlay row. Its name is the timestamp of the last
 * set parameters followed by ".bin", e.g. 1500 gives "1500.bin", and its description is that
 * timestamp shown as a short date. The icon is the bitmap from those parameters, and the bounding
 * box is built around the annotation's getLatLngs().
 */
package com.garleno.sharedlibrary.overlays;

import com.garleno.sharedlibrary.maps.EmbeddedMapAnnotationRemover;
import com.garleno.sharedlibrary.maps.MapInterface;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;

import java.text.DateFormat;
import java.util.Date;

public class ProjectionOverlayRow extends OverlayRow {

    /**
     * Public, so code holding the row can reach the annotation directly.
     */
    public ProjectedBitmapAnnotation pba;

    ProjectionOverlayRow(ProjectedBitmapAnnotation pba) {
        super(pba.lastSetParameters.timestamp + ".bin");
        this.pba = pba;
        // The same timestamp gives both the name and the date, so it is read as epoch milliseconds
        // here.
        Date date = new Date(pba.lastSetParameters.timestamp);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(date));
        setIcon(pba.lastSetParameters.bmp);
        updateNsewLatLngsFromPerimeter(pba.getLatLngs());
    }

    void delete() {
    }

    public EmbeddedMapAnnotationRemover embed(MapInterface mapInterface, double zIndex) {
        return null;
    }
}
