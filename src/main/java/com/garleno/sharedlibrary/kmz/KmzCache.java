package com.garleno.sharedlibrary.kmz;

import android.util.Log;

import com.garleno.sharedlibrary.maps.FileOverlay;

import java.io.File;
import java.util.ArrayList;

/** The KMZ and KML files in the app's folder, read once. */
public class KmzCache {
    public ArrayList<Kmz> cachedKmzs = new ArrayList<>();

    public KmzCache() {
        ArrayList<File> files = FileOverlay.filesEndingWith(".kmz");
        files.addAll(FileOverlay.filesEndingWith(".kml"));
        for (File file : files) {
            try {
                cachedKmzs.add(new Kmz(file));
            } catch (Exception e) {
                Log.e("Kmz", file.getName() + ": " + e);
            }
        }
    }
}
