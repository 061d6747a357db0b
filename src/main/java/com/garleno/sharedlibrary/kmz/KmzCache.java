/*
 * Parses every .kmz file in the app's folder once, at construction, into a public list of Kmz
 * overlays.
 */
package com.garleno.sharedlibrary.kmz;

import android.util.Log;

import com.garleno.sharedlibrary.maps.FileOverlay;

import java.io.File;
import java.util.ArrayList;

/** The KMZ files in the app's folder, read once. */
public class KmzCache {
    public ArrayList<Kmz> cachedKmzs = new ArrayList<>();

    public KmzCache() {
        for (File file : FileOverlay.filesEndingWith(".kmz")) {
            try {
                cachedKmzs.add(new Kmz(file));
            } catch (Exception e) {
                // A file that fails to parse is logged under the tag Kmz and skipped, so the files
                // after it still load.
                Log.e("Kmz", file.getName() + ": " + e);
            }
        }
    }
}
