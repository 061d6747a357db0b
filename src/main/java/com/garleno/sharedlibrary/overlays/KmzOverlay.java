/*
 * Wraps a parsed KMZ file as an overlay list entry. The constructor copies the KMZ's file name,
 * last-modified date, icon and geometry points into the base class state. The three overrides pass
 * removal and map drawing on to the KMZ object or to the app-wide KMZ cache.
 */
package com.garleno.sharedlibrary.overlays;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.kmz.Kmz;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class KmzOverlay extends Overlay {
    private Kmz kmz;

    KmzOverlay(Kmz kmz) {
        super(kmz.getFileName());
        this.kmz = kmz;

        // The modified time is read as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        Date lastModifiedDate = new Date(kmz.getLastModifiedTime());
        // The SHORT style in the device's default locale gives only a compact date, with no time
        // of day, as the row's description.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        setDescription(dateFormat.format(lastModifiedDate));

        setIcon(kmz.icon);

        // Perimeter points are every marker location, every polygon's outer vertices and every
        // polyline's points. A KMZ with none of them leaves the list empty.
        latLngsOnPerimeter = new ArrayList<LatLng>();
        int i;
        for(i=0; i<kmz.markerGroups.size(); i++) {
            latLngsOnPerimeter.addAll(kmz.markerGroups.get(i).locations);
        }
        for(i=0; i<kmz.polygons.size(); i++) {
            latLngsOnPerimeter.addAll(kmz.polygons.get(i).outerVertices);
        }
        for(i=0; i<kmz.polylines.size(); i++) {
            latLngsOnPerimeter.addAll(kmz.polylines.get(i).locations);
        }
    }

    @Override
    void remove() {
        // Removing the overlay drops the KMZ from the shared cache. Clearing its drawings from the
        // map is left to removeFromMap.
        StaticApp.getInstance().kmzCache.removeKmzFromCache(kmz);
    }

    @Override
    void removeFromMap() {
        kmz.removeFromMap();
    }

    @Override
    void drawOnMap(Map map) {
        kmz.drawOnMap(map);
    }
}
