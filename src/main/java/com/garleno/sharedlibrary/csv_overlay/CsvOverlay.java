/*
 * Parses a delimited text file into a list of positions at construction, then draws them as a line
 * joining the points with a marker at each.
 */
package com.garleno.sharedlibrary.csv_overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garleno.sharedlibrary.maps.FileOverlay;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A CSV file of positions, one "latitude,longitude" per line, drawn as a track with its points;
 * lines that do not start with two numbers, such as a header, are skipped.
 */
public class CsvOverlay extends FileOverlay {
    public Bitmap icon;
    public ArrayList<LatLng> vertices = new ArrayList<>();

    public CsvOverlay(File file) throws IOException {
        super(file, Color.CYAN);
        icon = colorIcon();
        // The finally block closes the reader even when a read throws; that IOException then
        // passes to the caller.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A comma, semicolon or tab separates fields, so "45.1;-73.2" yields 45.1 and
                // -73.2; columns after the second are ignored.
                String[] values = line.split("[,;\\t]");
                try {
                    // A line with one field throws ArrayIndexOutOfBoundsException and a
                    // non-numeric field, including an empty line, throws NumberFormatException;
                    // either way only that line is skipped.
                    vertices.add(new LatLng(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim())));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException notAPosition) {
                    // a header or comment line
                }
            }
        } finally {
            reader.close();
        }
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        drawLine(canvas, projection, vertices, false);
        for (LatLng vertex : vertices) drawPoint(canvas, projection, vertex);
    }
}
