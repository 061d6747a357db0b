/*
 * Builds a map overlay from a PDF. The constructor scans the raw bytes for the /GPTS number array
 * and sorts its points into the four corners, then renders page one into a bitmap handed to a
 * ProjectedBitmapAnnotation. draw lays that bitmap on the map and outlines the corners. Missing or
 * unparsable points throw IOException, while a page that cannot render only leaves the image out.
 */
package com.garleno.sharedlibrary.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.garleno.sharedlibrary.TrimmedString;
import com.garleno.sharedlibrary.maps.FileOverlay;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A georeferenced PDF: the corners of its map from the geographic points (/GPTS, latitude and
 * longitude pairs) of its measure dictionary, and its first page as the picture laid between them.
 */
public class GeoPdf extends FileOverlay {
    public Bitmap thumbnail;
    public LatLng ll, lr, ul, ur;
    private final ProjectedBitmapAnnotation page = new ProjectedBitmapAnnotation();

    public GeoPdf(File file) throws IOException {
        super(file, Color.GREEN);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        TrimmedString text = new TrimmedString();
        // ISO-8859-1 turns each byte into exactly one character, so binary streams decode without
        // error and text indices equal byte offsets.
        text.reset(new String(bytes, "ISO-8859-1"));
        int gpts = text.indexOf("/GPTS");
        String array = gpts < 0 ? null : text.parseBracketedString(gpts + 5, '[', ']');
        if (array == null) throw new IOException("no geographic points");
        String[] numbers = array.substring(1, array.length() - 1).trim().split("\\s+");
        // Numbers pair up as latitude then longitude; an odd count drops the last number.
        LatLng[] corners = new LatLng[numbers.length / 2];
        // With more than four points, only the four most northern ones after sorting become
        // corners.
        if (corners.length < 4) throw new IOException("fewer than four geographic points");
        for (int i = 0; i < corners.length; i++) corners[i] = new LatLng(Double.parseDouble(numbers[2 * i]), Double.parseDouble(numbers[2 * i + 1]));
        // the two northern points are the upper corners, west before east
        Arrays.sort(corners, new Comparator<LatLng>() {
            @Override
            public int compare(LatLng a, LatLng b) { return Double.compare(b.latitude, a.latitude); }
        });
        // West is the smaller longitude: upper points (40.2, -105.3) and (40.2, -105.1) make the
        // one at -105.3 ul.
        boolean upperWestFirst = corners[0].longitude < corners[1].longitude, lowerWestFirst = corners[2].longitude < corners[3].longitude;
        ul = upperWestFirst ? corners[0] : corners[1];
        ur = upperWestFirst ? corners[1] : corners[0];
        ll = lowerWestFirst ? corners[2] : corners[3];
        lr = lowerWestFirst ? corners[3] : corners[2];
        thumbnail = renderFirstPage();
        if (thumbnail != null) {
            // The corner order top-left, top-right, bottom-right, bottom-left matches Parameters;
            // the file's modification time becomes the timestamp.
            page.setParameters(thumbnail, new double[]{ul.latitude, ul.longitude, ur.latitude, ur.longitude, lr.latitude, lr.longitude, ll.latitude, ll.longitude}, file.lastModified());
        }
    }

    // null where the platform cannot render the page
    private Bitmap renderFirstPage() {
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            PdfRenderer.Page first = renderer.openPage(0);
            // Width is fixed at 512 pixels and the page's aspect ratio is kept, so a 612 by 792
            // page gives 512 by 662; the max calls keep both sizes at least 1.
            Bitmap bitmap = Bitmap.createBitmap(512, Math.max(1, 512 * first.getHeight() / Math.max(1, first.getWidth())), Bitmap.Config.ARGB_8888);
            // Filled white first, so areas the page leaves unpainted look like paper rather than
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            first.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            first.close();
            renderer.close();
            return bitmap;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        page.draw(canvas, projection);
        drawLine(canvas, projection, new ArrayList<>(Arrays.asList(ul, ur, lr, ll)), true);
    }
}
