/*
 * Loads every .csv file found by FileOverlay.filesEndingWith when constructed; a file that fails
 * to load is logged and left out without stopping the others.
 */
package com.garleno.sharedlibrary.csv_overlay;

import android.util.Log;

import com.garleno.sharedlibrary.maps.FileOverlay;

import java.io.File;
import java.util.ArrayList;

/** The CSV files in the app's folder, read once. */
public class CsvCache {
    public ArrayList<CsvOverlay> cachedCsvs = new ArrayList<>();

    public CsvCache() {
        for (File file : FileOverlay.filesEndingWith(".csv")) {
            try {
                cachedCsvs.add(new CsvOverlay(file));
            } catch (Exception e) {
                Log.e("Csv", file.getName() + ": " + e);
            }
        }
    }

    public void removeCsvFromCache(CsvOverlay csvOverlay) {
        cachedCsvs.remove(csvOverlay);
    }
}
