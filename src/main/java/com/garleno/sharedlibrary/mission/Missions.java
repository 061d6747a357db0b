/*
 * Loads every readable .json mission from the missions folder on construction and appends new ones
 * as they are saved; the list stays in memory and is not read again.
 */
package com.garleno.sharedlibrary.mission;

import android.os.Environment;
import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The missions saved in the app's missions folder, oldest first. */
public class Missions {
    public ArrayList<Mission> missions = new ArrayList<>();

    public Missions() {
        File[] files = folder().listFiles();
        if (files == null) return;
        // Sorting by path puts missions oldest first for files named by saveNewMission, since
        // their names start with a yyyy_MM_dd_HH_mm_ss stamp.
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".json")) continue;
            try {
                missions.add(Mission.read(file));
            } catch (Exception e) {
                Log.e("Missions", file.getName() + ": " + e);
            }
        }
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), StaticApp.getStr(R.string.drone_amplified_directory) + "/" + StaticApp.getStr(R.string.missions_directory));
    }

    /** A name from the date and time, such as "Mission 2026-12-15 06:30:00". */
    public static String getGenericMissionName() {
        return "Mission " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Saves the app's waypoints, transect region and geofence as a new mission, last in the list. */
    public void saveNewMission(String name) {
        File folder = folder();
        folder.mkdirs();
        String fileName = "mission_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        File file = new File(folder, fileName + ".json");
        // A name already taken in the same second gets _2, _3 and so on.
        for (int i = 2; file.exists(); i++) file = new File(folder, fileName + "_" + i + ".json");
        Mission mission = Mission.ofCurrentPlan(name, file);
        try {
            // The mission joins the list only once its file is written; on failure the user sees a
            // toast and nothing is added.
            mission.write();
            missions.add(mission);
        } catch (IOException e) {
            StaticApp.toast(e.toString());
        }
    }
}
