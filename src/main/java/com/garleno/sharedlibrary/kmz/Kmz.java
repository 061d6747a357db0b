/*
 * Opens the file as a zip and reads only the first entry whose name ends in .kml, using an XML
 * pull parser. The Point, LineString and Polygon coordinates it finds go into three lists. draw
 * hands those lists to the FileOverlay helpers, which draw them in magenta: polygon outlines
 * first, then polylines, then markers, so points end up on top. All parsing happens in the
 * constructor, and any I/O or parse error leaves the constructor by an exception.
 */
package com.garleno.sharedlibrary.kmz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Xml;

import com.garleno.sharedlibrary.maps.FileOverlay;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A KMZ file: the points, lines and polygon outlines of the placemarks in its KML. */
public class Kmz extends FileOverlay {
    /**
     * A solid square in the overlay's colour, built by colorIcon once the superclass has set the
     * paint colour.
     */
    public Bitmap icon;
    public ArrayList<LatLng> markers = new ArrayList<>();
    /**
     * Each inner list holds the vertices of one coordinates element; polygons keep only outer
     * boundary rings.
     */
    public ArrayList<ArrayList<LatLng>> polylines = new ArrayList<>(), polygons = new ArrayList<>();

    public Kmz(File file) throws Exception {
        super(file, Color.MAGENTA);
        icon = colorIcon();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        try {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // The name match ignores case, and the break means any later KML entries are
                // ignored; a zip with no KML leaves all three lists empty.
                if (entry.getName().toLowerCase().endsWith(".kml")) {
                    // The zip stream is positioned at this entry's data, so the parser reads only
                    // this entry.
                    readKml(zip);
                    break;
                }
            }
        } finally {
            zip.close();
        }
    }

    private void readKml(InputStream kml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(kml, null);
        // Remembers the kind of the last Point, LineString or Polygon start tag; it is never reset
        // on end tags, so each coordinates element is filed under the most recent geometry seen
        // before it.
        String geometry = null;
        // Becomes false at innerBoundaryIs, so hole rings inside a polygon are parsed but then
        // dropped.
        boolean outerBoundary = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("Point") || tag.equals("LineString") || tag.equals("Polygon")) geometry = tag;
                else if (tag.equals("outerBoundaryIs")) outerBoundary = true;
                else if (tag.equals("innerBoundaryIs")) outerBoundary = false;
                else if (tag.equals("coordinates") && geometry != null) {
                    // nextText returns the element's text and leaves the parser at its end tag.
                    ArrayList<LatLng> vertices = coordinates(parser.nextText());
                    if (geometry.equals("Point")) markers.addAll(vertices);
                    else if (geometry.equals("LineString")) polylines.add(vertices);
                    else if (outerBoundary) polygons.add(vertices);
                }
            }
        }
    }

    // "lng,lat[,alt]" tuples separated by white space
    private static ArrayList<LatLng> coordinates(String text) {
        ArrayList<LatLng> vertices = new ArrayList<>();
        // For example, "10.5,45.2,0 11,46" yields (45.2, 10.5) and (46, 11); blank text gives one
        // empty tuple, which is skipped, so the list is empty.
        for (String tuple : text.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            // KML writes longitude first, so the two values are swapped; a tuple with fewer than
            // two values is skipped, and a non-numeric value throws NumberFormatException.
            if (values.length >= 2) vertices.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
        }
        return vertices;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        for (ArrayList<LatLng> polygon : polygons) drawLine(canvas, projection, polygon, true);
        for (ArrayList<LatLng> polyline : polylines) drawLine(canvas, projection, polyline, false);
        for (LatLng marker : markers) drawPoint(canvas, projection, marker);
    }
}
