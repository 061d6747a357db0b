/*
 * The base class for overlays read from files, such as Kmz. It holds the file and a stroke paint
 * in one colour. filesEndingWith finds candidate files in the folder named by a string resource
 * under external storage. drawLine and drawPoint project positions through MapCanvasProjection,
 * and subclasses call them from draw.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.io.File;
import java.util.ArrayList;

/** An overlay read from a file in the app's folder: its lines and points drawn in one colour. */
public class FileOverlay extends MapAnnotation {
    protected final File file;
    /**
     * A stroke 4 px wide, shared by lines and points, so points come out as rings rather than
     * dots.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * path and xy are reused on every draw instead of being allocated each frame.
     */
    private final Path path = new Path();
    private final float[] xy = new float[2];

    protected FileOverlay(File file, int color) {
        this.file = file;
        paint.setColor(color);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
    }

    public String getFileName() {
        return file.getName();
    }

    public long getLastModifiedTime() {
        return file.lastModified();
    }

    /** A small square of the overlay's colour, for its row. */
    protected Bitmap colorIcon() {
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Takes the colour from paint, so it must be called after the constructor has set it.
        icon.eraseColor(paint.getColor());
        return icon;
    }

    /** The files in the app's folder whose names end with the extension. */
    public static ArrayList<File> filesEndingWith(String extension) {
        ArrayList<File> found = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be listed, and the result is
        // then an empty list; subfolders are not searched.
        File[] files = new File(Environment.getExternalStorageDirectory(), StaticApp.getStr(R.string.drone_amplified_directory)).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name match ignores case only on the file's side, so callers pass a
                // lower-case extension such as ".kmz"; directories are skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) found.add(file);
            }
        }
        return found;
    }

    protected void drawLine(Canvas canvas, MapCanvasProjection projection, ArrayList<LatLng> vertices, boolean closed) {
        if (vertices.isEmpty()) return;
        path.reset();
        for (int i = 0; i < vertices.size(); i++) {
            // Every vertex uses the first vertex's longitude as its reference, so a line crossing
            // ±180° stays continuous: 179 then -179 draws as 179 then 181.
            projection.latLngToXY(vertices.get(i).latitude, vertices.get(i).longitude, vertices.get(0).longitude, xy, 0);
            if (i == 0) path.moveTo(xy[0], xy[1]); else path.lineTo(xy[0], xy[1]);
        }
        // Closing joins the last vertex back to the first, which is how polygon outlines are
        // drawn.
        if (closed) path.close();
        canvas.drawPath(path, paint);
    }

    protected void drawPoint(Canvas canvas, MapCanvasProjection projection, LatLng point) {
        projection.latLngToXY(point.latitude, point.longitude, point.longitude, xy, 0);
        // A circle of radius 8 px centred on the projected point.
        canvas.drawCircle(xy[0], xy[1], 8, paint);
    }
}
