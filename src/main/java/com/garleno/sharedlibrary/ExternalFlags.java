/*
 * Maps a flag name to a file in the app's folder on external storage, so a flag is raised when
 * that file exists and is consumed by deleting it.
 */
package com.garleno.sharedlibrary;

import android.os.Environment;

import java.io.File;

/**
 * Requests made from outside the app's screens: a flag is an empty file of that name in the app's
 * folder, set by whoever has access to the device's storage and consumed once by the app.
 */
public class ExternalFlags {
    private static File file(String flag) {
        return new File(Environment.getExternalStorageDirectory(), StaticApp.getStr(R.string.drone_amplified_directory) + "/" + flag);
    }

    public static boolean check(String flag) {
        return file(flag).exists();
    }

    public static void clear(String flag) {
        file(flag).delete();
    }
}
