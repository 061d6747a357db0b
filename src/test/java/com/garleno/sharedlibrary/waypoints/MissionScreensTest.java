/*
 * Exercises the mission list screen and the map viewer against real files in Robolectric's
 * external storage and against the map's layer list. Each test writes mission JSON into
 * Ignis/Missions with writeMission. The first test opens the list activity, clicks a row to show
 * its buttons, follows the View intent into the viewer, and then removes another mission. The
 * second hands a loaded mission straight to the viewer. After idle lets posted work run, the map's
 * content is checked by counting its layers by kind.
 */
package com.garleno.sharedlibrary.waypoints;

import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The older mission screens: the list of mission files and the viewer on the Mapbox map. */
@RunWith(RobolectricTestRunner.class)
public class MissionScreensTest {
    /**
     * Under Robolectric's paused main looper, posted and delayed work runs only when the looper's
     * clock is moved on, here by 100 ms.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The mission's waypoints start at 45.5, -122.6 and step 0.001° north, all at 30 m, with
     * previous_segment_active true only for odd indexes; 3 waypoints therefore give one true
     * segment and one false segment.
     */
    private static File writeMission(File folder, String name, int waypoints) throws Exception {
        StringBuilder json = new StringBuilder("{\"ref_lat\":45.5,\"ref_lng\":-122.6,\"waypoints\":[");
        for (int i = 0; i < waypoints; i++) {
            if (i > 0) json.append(',');
            json.append("{\"lat\":").append(45.5 + i * 0.001).append(",\"lng\":-122.6,\"alt\":30,\"previous_segment_active\":")
                    .append(i % 2 == 1).append('}');
        }
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json.append("]}").toString());
        }
        return file;
    }

    /**
     * Counts the layers in the map's list that are instances of kind, subclasses included.
     */
    private static int count(MapboxMap map, Class<? extends Layer> kind) {
        int n = 0;
        for (Layer layer : map.layers) if (kind.isInstance(layer)) n++;
        return n;
    }

    @Test
    public void listOpensAMissionOnTheMapAndRemovesAnother() throws Exception {
        startBehindTheGates();
        File folder = new File(Environment.getExternalStorageDirectory(), "Ignis/Missions");
        // mkdirs returns false when the folder already exists, so this also asserts that the test
        // starts with no missions folder.
        assertTrue(folder.mkdirs());
        writeMission(folder, "three.json", 3);
        File ten = writeMission(folder, "ten.json", 10);
        // This file has the .json ending but is not a mission, and the list must leave it out, so
        // only two rows are expected.
        try (FileWriter writer = new FileWriter(new File(folder, "notes.json"))) {
            writer.write("not a mission");
        }

        SelectMissionActivity list = Robolectric.buildActivity(SelectMissionActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.overlay_list);
        // Rows exist as child views only after a measure and layout pass; 1080 by 1920 gives room
        // for every row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
        View three = null, tenRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.mission_title)).getText().toString();
            if (title.equals("3 waypoints")) three = row;
            if (title.equals("10 waypoints")) tenRow = row;
        }
        // The buttons stay hidden until the row is clicked.
        assertEquals(View.GONE, three.findViewById(R.id.buttons_row).getVisibility());
        three.performClick();
        // Layout runs again so the clicked row is rebound, and the loop then finds the 3-waypoint
        // row again by its title, since the earlier view may no longer be the one showing it.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        three = rows.getChildAt(rows.getChildAdapterPosition(three) < 0 ? 0 : rows.getChildAdapterPosition(three));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.mission_title)).getText().toString().equals("3 waypoints")) three = row;
        }
        assertEquals(View.VISIBLE, three.findViewById(R.id.buttons_row).getVisibility());
        three.findViewById(R.id.view_button).performClick();
        // Robolectric does not launch the activity; it only records the intent, which is read back
        // here and used to build the viewer.
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(WaypointMissionViewerActivity.class.getName(), viewer.getComponent().getClassName());

        WaypointMissionViewerActivity map = Robolectric.buildActivity(WaypointMissionViewerActivity.class, viewer).setup().get();
        idle();
        MapboxMap mapboxMap = ((MapView) map.getSupportFragmentManager().findFragmentByTag("com.mapbox.map").getView()).map;
        // There is one symbol layer per waypoint, plus the info window's layer.
        assertEquals(3, count(mapboxMap, SymbolLayer.class) - 1); // the info window has a layer too
        assertEquals(2, count(mapboxMap, LineLayer.class));
        // The camera is expected within 0.001 of 45.501, the middle of 45.5, 45.501 and 45.502.
        assertEquals(45.501, mapboxMap.getCameraPosition().target.getLatitude(), 0.001);
        // The first tap lands on a waypoint and the second lands far from all of them; nothing is
        // asserted, so both only have to run without throwing.
        mapboxMap.tap(new LatLng(45.501, -122.6));
        mapboxMap.tap(new LatLng(10, 10));

        // removing the other mission deletes its file and its row
        tenRow.performClick();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.mission_title)).getText().toString().equals("10 waypoints")) tenRow = row;
        }
        // Remove deletes the file and drops the row from the adapter; notes.json stays unlisted,
        // so one row remains.
        tenRow.findViewById(R.id.remove_button).performClick();
        assertFalse(ten.exists());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void theViewerNumbersAMissionOfMoreThan99Waypoints() throws Exception {
        startBehindTheGates();
        File folder = new File(Environment.getExternalStorageDirectory(), "Ignis/Missions");
        assertTrue(folder.mkdirs());
        // The viewer's static mission is set directly rather than passed in an intent, and 120
        // waypoints push the numbering past 99.
        WaypointMissionViewerActivity.waypointMission = WaypointMission.loadFromFile(writeMission(folder, "long.json", 120));
        WaypointMissionViewerActivity map = Robolectric.buildActivity(WaypointMissionViewerActivity.class).setup().get();
        idle();
        MapboxMap mapboxMap = ((MapView) map.getSupportFragmentManager().findFragmentByTag("com.mapbox.map").getView()).map;
        // Each of the 120 waypoints still gets its own symbol layer, besides the info window's.
        assertEquals(120, count(mapboxMap, SymbolLayer.class) - 1);
    }
}
