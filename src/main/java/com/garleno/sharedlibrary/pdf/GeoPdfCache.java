/*
 * Parses each .pdf that FileOverlay.filesEndingWith returns, once, at construction; files that
 * fail to read or lack geographic points are logged and skipped.
 */
package com.garleno.sharedlibrary.pdf;

import android.util.Log;

import com.garleno.sharedlibrary.maps.FileOverlay;

import java.io.File;
import java.util.ArrayList;

/** The georeferenced PDF files in the app's folder, read once. */
public class GeoPdfCache {
    public ArrayList<GeoPdf> cachedGeoPdfs = new ArrayList<>();

    public GeoPdfCache() {
        for (File file : FileOverlay.filesEndingWith(".pdf")) {
            try {
                cachedGeoPdfs.add(new GeoPdf(file));
            } catch (Exception e) {
                Log.e("GeoPdf", file.getName() + ": " + e);
            }
        }
    }

    public void removeGeoPdfFromCache(GeoPdf geoPdf) {
        // Only drops it from this list; the file stays.
        cachedGeoPdfs.remove(geoPdf);
    }
}
