/*
 * Holds one mission in memory and moves it between the app's live plan and its JSON file.
 * ofCurrentPlan copies the live waypoints, transect corners and geofence corners, and write
 * serialises them. read parses a file and ignores unknown keys. load clears the live plan and
 * rebuilds it waypoint by waypoint and corner by corner. Missions creates and lists these objects;
 * file stays fixed while name can change.
 */
package com.garleno.sharedlibrary.mission;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * A saved mission: its waypoints, transect region corners and geofence corners in a JSON file in
 * the missions folder, written with the waypoint keys the older mission screens read.
 */
public class Mission {
    public String name;
    public File file;
    public ArrayList<WaypointInfo> waypoints = new ArrayList<>();
    public ArrayList<LatLng> transectRegion = new ArrayList<>(), geofence = new ArrayList<>();

    /** The app's waypoints, transect region and geofence as they are now. */
    static Mission ofCurrentPlan(String name, File file) {
        StaticApp app = StaticApp.getInstance();
        Mission mission = new Mission();
        mission.name = name;
        mission.file = file;
        mission.waypoints.addAll(app.waypointsManager.copy());
        ArrayList<LatLng> polygon = app.transectRegion.polygon;
        // A transect polygon of more than three points loses its last point here, so five stored
        // points become four; three or fewer are copied whole.
        mission.transectRegion.addAll(polygon.size() > 3 ? polygon.subList(0, polygon.size() - 1) : polygon);
        mission.geofence.addAll(app.geofence.areaBoundary);
        return mission;
    }

    /** Replaces the app's waypoints, transect region and geofence with the mission's. */
    public void load() {
        StaticApp app = StaticApp.getInstance();
        // Each waypoint goes back through onMapClick, as a tap would, and its activated flag is
        // then set on the last entry, which relies on onMapClick appending at the end.
        app.waypointsManager.clear();
        for (WaypointInfo waypoint : waypoints) {
            app.waypointsManager.onMapClick(waypoint.position.latitude, waypoint.position.longitude, waypoint.altitude);
            app.waypointsManager.waypoints.get(app.waypointsManager.waypoints.size() - 1).activated = waypoint.activated;
        }
        app.transectRegion.clear();
        for (LatLng corner : transectRegion) app.transectRegion.addCorner(corner.latitude, corner.longitude);
        app.geofence.clear();
        for (LatLng corner : geofence) app.geofence.addCorner(corner.latitude, corner.longitude);
    }

    /**
     * Rewrites the same file with the new name; the file name does not change, and if writing
     * fails the object gets its previous name back before the exception is rethrown.
     */
    public void rename(String newName) throws IOException {
        String oldName = name;
        name = newName;
        try {
            write();
        } catch (IOException e) {
            name = oldName;
            throw e;
        }
    }

    void write() throws IOException {
        // Overwrites the whole file; closing the writer in finally also closes the stream.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            writer.beginObject();
            writer.name("name").value(name);
            // ref_lat and ref_lng repeat the first waypoint's position and are left out for an
            // empty mission; read skips them.
            if (!waypoints.isEmpty()) {
                writer.name("ref_lat").value(waypoints.get(0).position.latitude);
                writer.name("ref_lng").value(waypoints.get(0).position.longitude);
            }
            writer.name("waypoints").beginArray();
            for (WaypointInfo waypoint : waypoints) {
                writer.beginObject();
                writer.name("lat").value(waypoint.position.latitude);
                writer.name("lng").value(waypoint.position.longitude);
                writer.name("alt").value(waypoint.altitude);
                writer.name("previous_segment_active").value(waypoint.activated);
                writer.endObject();
            }
            writer.endArray();
            writeCorners(writer, "transect_region", transectRegion);
            writeCorners(writer, "geofence", geofence);
            writer.endObject();
        } finally {
            writer.close();
        }
    }

    private static void writeCorners(JsonWriter writer, String key, ArrayList<LatLng> corners) throws IOException {
        writer.name(key).beginArray();
        // Each corner is a two-number array, latitude then longitude, for example [45.5, -73.6].
        for (LatLng corner : corners) writer.beginArray().value(corner.latitude).value(corner.longitude).endArray();
        writer.endArray();
    }

    static Mission read(File file) throws IOException {
        Mission mission = new Mission();
        mission.file = file;
        // The file name without .json is the fallback name, replaced if the file has a name key.
        mission.name = file.getName().replace(".json", "");
        JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (key.equals("name")) {
                    mission.name = reader.nextString();
                } else if (key.equals("waypoints")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Keys missing from a waypoint object leave the values this constructor
                        // gives, starting from position 0, 0; the third argument is the waypoint's
                        // place in the list.
                        WaypointInfo waypoint = new WaypointInfo(new LatLng(0, 0), false, mission.waypoints.size(), null);
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String waypointKey = reader.nextName();
                            if (waypointKey.equals("lat")) waypoint.position.latitude = reader.nextDouble();
                            else if (waypointKey.equals("lng")) waypoint.position.longitude = reader.nextDouble();
                            else if (waypointKey.equals("alt")) waypoint.altitude = reader.nextDouble();
                            else if (waypointKey.equals("previous_segment_active")) waypoint.activated = reader.nextBoolean();
                            else reader.skipValue();
                        }
                        reader.endObject();
                        mission.waypoints.add(waypoint);
                    }
                    reader.endArray();
                } else if (key.equals("transect_region") || key.equals("geofence")) {
                    // Both corner lists share one parser; the key only chooses the target list.
                    ArrayList<LatLng> corners = key.equals("geofence") ? mission.geofence : mission.transectRegion;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginArray();
                        // Reads exactly two numbers per corner; an array with more makes endArray
                        // throw.
                        corners.add(new LatLng(reader.nextDouble(), reader.nextDouble()));
                        reader.endArray();
                    }
                    reader.endArray();
                } else {
                    // Other top-level keys, ref_lat and ref_lng among them, are skipped.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            reader.close();
        }
        return mission;
    }
}
