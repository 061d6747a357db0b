/*
 * Runs MavlinkFlyActivity against a StandInAutopilot that MavlinkTest.connectedTo links over
 * Bluetooth. The tests check that taps add waypoints, transect corners or fence corners depending
 * on the open menu; that missions upload, fly, drop and disarm at the fence; that missions save
 * and load again; that overlays read from the Ignis folder toggle on the map; and that the Ignis
 * panel drops and releases through the autopilot. flyScreen waits until the map has centred on the
 * drone before returning, because tapAt turns coordinates into pixels through the map's current
 * projection. Private rows and markers are reached by reflection, and the Bluetooth link is closed
 * after each test.
 */
package com.garleno.sharedlibrary.maps;

import static com.garleno.sharedlibrary.mavlink.MavlinkTest.connectedTo;
import static com.garleno.sharedlibrary.mavlink.MavlinkTest.slide;
import static com.garleno.sharedlibrary.ignis.IgnisTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garleno.ignis.UnifiedApplication;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.csv_overlay.CsvCache;
import com.garleno.sharedlibrary.elevation_map.ElevationMapLegendView;
import com.garleno.sharedlibrary.elevation_map.ElevationMapTest;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.kmz.KmzCache;
import com.garleno.sharedlibrary.mission.Missions;
import com.garleno.sharedlibrary.pdf.GeoPdfCache;
import com.garleno.sharedlibrary.mavlink.MavlinkFlyActivity;
import com.garleno.standins.StandInAutopilot;
import com.garleno.standins.StandInIgnis;
import com.garleno.standins.StandInSerialDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The fly screen, the launcher, over the stand-in autopilot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSerialDevices.class)
public class FlyScreenTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh autopilot; connectedTo
     * waits for this autopilot's starting latitude, 45.5.
     */
    private final StandInAutopilot autopilot = new StandInAutopilot();

    @After
    public void disconnect() {
        StaticApp.getInstance().mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(null);
    }

    /**
     * Returns only after the map is centred within 1e-6 degrees of latitude 45.5 and zoomed to
     * show 2000 m across at that latitude. Every later tap depends on that projection.
     */
    private static MavlinkFlyActivity flyScreen() throws Exception {
        final MavlinkFlyActivity screen = Robolectric.buildActivity(MavlinkFlyActivity.class).setup().get();
        // it opens centred on the drone, about 2000 m across
        waitFor(() -> Math.abs(screen.map.projection.centerLat - 45.5) < 1e-6);
        assertEquals(MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, 45.5), screen.map.projection.zoom, 1e-9);
        return screen;
    }

    private static Row row(MavlinkFlyActivity screen, String name) throws Exception {
        // The field name must match the declared name in MavlinkFlyActivity exactly, or
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = MavlinkFlyActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Row) field.get(screen);
    }

    private static void tapAt(MavlinkFlyActivity screen, double lat, double lng) {
        float[] xy = new float[2];
        // Converts the point through the projection as it stands now, so a tap made after the map
        // moves or zooms lands elsewhere.
        screen.map.projection.latLngToXY(lat, lng, lng, xy, 0);
        // Hands pixel coordinates to the map's own tap handling, which acts on whichever menu is
        // open.
        screen.map.tap(xy[0], xy[1]);
    }

    @Test
    public void theScreenShowsTheDroneAndATapWithNothingToAddShowsItsCoordinates() throws Exception {
        connectedTo(autopilot);
        final MavlinkFlyActivity screen = flyScreen();
        // no camera menu open, no camera: no camera controls
        assertEquals(View.GONE, screen.findViewById(R.id.camera_controls_bar).getVisibility());
        final TextView altitude = screen.findViewById(R.id.altitude);
        final TextView battery = screen.findViewById(R.id.uas_battery_percentage);
        autopilot.relativeAltitude = 25;
        autopilot.batteryMillivolts = 14800;
        // 25 m of relative altitude must show as "25 m", and 14800 mV must show as 14.8 (14800 /
        // 1000). Both travel through the link, so they are awaited.
        waitFor(() -> altitude.getText().toString().contains("25 m") && battery.getText().toString().contains("14.8"));

        // no menu open: the tap adds nothing and shows the tapped point's coordinates
        tapAt(screen, 45.502, -122.6);
        // With no menu open, the waypoint list stays empty.
        assertTrue(StaticApp.getInstance().waypointsManager.waypoints.isEmpty());
        java.lang.reflect.Field bubble = MavlinkFlyActivity.class.getDeclaredField("latLngMarkerDescription");
        bubble.setAccessible(true);
        MapMarker marker = (MapMarker) bubble.get(screen);
        // The coordinate bubble is a private MapMarker; the tap must have placed it on the map.
        assertTrue(screen.map.contains(marker));

        // the recentre buttons move the map to the drone and to its home
        autopilot.latitude = 45.51;
        // Recentring uses the position the app last received, so the new latitude has to arrive
        // before the button is pressed.
        waitFor(() -> StaticApp.getInstance().mavlinkDrone.getDroneLatitude() == 45.51);
        screen.onClickCenterMapOnUas(null);
        assertEquals(45.51, screen.map.projection.centerLat, 1e-9);
        screen.onClickCenterMapOnHome(null);
        // Home stays at the first reported position, 45.5, even though the drone has moved to
        // 45.51.
        assertEquals(45.5, screen.map.projection.centerLat, 1e-9);
    }

    @Test
    public void tappedWaypointsFlyOnTheAutopilotTheirActivatedLegsDropAndTheFenceDisarms() throws Exception {
        final StandInIgnis ignis = new StandInIgnis();
        // The payload is reached through the autopilot, so drop commands and replies travel over
        // the same MAVLink link.
        autopilot.payload = ignis;
        final UnifiedApplication app = connectedTo(autopilot);
        final MavlinkFlyActivity screen = flyScreen();
        screen.onClickWaypoints(null);
        // clear of the drone, which takes taps on itself
        tapAt(screen, 45.502, -122.6);
        tapAt(screen, 45.503, -122.6005);
        // Two taps make two waypoints; the second keeps its tapped latitude within 1e-5.
        assertEquals(2, app.waypointsManager.waypoints.size());
        assertEquals(45.503, app.waypointsManager.waypoints.get(1).position.latitude, 1e-5);
        screen.onClickUndoWaypoints(null);
        final TextView redo = screen.findViewById(R.id.redo_waypoints);
        // After one undo, the redo button counts the single undone step; redo then restores the
        // second waypoint.
        waitFor(() -> redo.getText().toString().equals("Redo (1)"));
        screen.onClickRedoWaypoints(null);
        tapAt(screen, 45.504, -122.6);
        // Four waypoints in all. The fence set below spans latitudes 45.495 to 45.506 and
        // longitudes -122.605 to -122.595, so 45.502, 45.503 and 45.504 lie inside it and 45.51
        // lies north of it.
        tapAt(screen, 45.51, -122.6);
        // the legs to the second and third waypoints activate the payload; the last lies outside the fence
        app.waypointsManager.waypoints.get(1).activated = true;
        app.waypointsManager.waypoints.get(2).activated = true;
        app.geofence.addCorner(45.495, -122.605);
        app.geofence.addCorner(45.506, -122.605);
        app.geofence.addCorner(45.506, -122.595);
        app.geofence.addCorner(45.495, -122.595);

        screen.onClickStartWaypoints(null);
        final TextView progress = screen.findViewById(R.id.waypoint_status_display);
        waitFor(() -> progress.getText().toString().equals("Upload Successful"));
        // Four waypoints give six mission items, and the last two items are identical. The three
        // waypoints in MavlinkTest give five items, so the count runs two above the waypoint
        // count.
        assertEquals(6, autopilot.mission.size());
        assertArrayEquals(autopilot.mission.get(4), autopilot.mission.get(5));
        waitFor(() -> ignis.dropping);
        final TextView speed = screen.findViewById(R.id.horizontal_speed);
        // The drone must be flying with a nonzero horizontal speed shown before the end of the
        // activated legs is awaited.
        waitFor(() -> app.mavlinkDrone.isFlying() && !speed.getText().toString().endsWith(" 0.0 m/s"));
        waitFor(() -> !ignis.dropping);
        // Dropping has stopped but the payload is still armed: ending the activated legs does not
        // disarm it.
        assertTrue(ignis.armed);
        final TextView status = screen.findViewById(R.id.ignis_status);
        // Only after the drone heads for the waypoint outside the fence does the payload disarm
        // and the status show the outside-geofence message.
        waitFor(() -> !ignis.armed && status.getText().toString().contains(screen.getString(R.string.ignis_flying_outside_geofence)));
        screen.onClickStopWaypoints(null);
        waitFor(() -> !app.mavlinkDrone.isFollowingWaypoints());
    }

    @Test
    public void regionAndFenceCornersComeFromTapsInTheirMenus() throws Exception {
        final UnifiedApplication app = connectedTo(autopilot);
        // Writes an elevation tile that the transect photo coverage below reads from.
        ElevationMapTest.writeTile(45, -123, false);
        final MavlinkFlyActivity screen = flyScreen();
        screen.onClickTransects(null);
        tapAt(screen, 45.501, -122.599);
        tapAt(screen, 45.5028, -122.599);
        tapAt(screen, 45.5028, -122.5964);
        tapAt(screen, 45.501, -122.5964);
        // Four tapped corners leave five points in the region polygon, and none of the taps adds a
        // waypoint.
        assertEquals(5, app.transectRegion.polygon.size());
        assertTrue(app.waypointsManager.waypoints.isEmpty());
        screen.onClickTransectGenerateWaypoints(null);
        // The path values hold two numbers per waypoint, so half their count is the number of
        // waypoints generated.
        assertEquals(app.transectRegion.numTransectPathValues / 2, app.waypointsManager.waypoints.size());
        // photos along the transects over the ground the screen has read
        app.preferences.setTransectPurpose(2);
        app.preferences.setCameraParametersSetForMapping(-1);
        // Photo coverage is computed off the main thread, so the count is awaited after the
        // purpose and camera preferences change.
        waitFor(() -> app.transectPhotoCoverage.numPhotos > 10);
        // a photo every 8 s instead of 2 s: about a quarter of the photos
        final int photos = app.transectPhotoCoverage.numPhotos;
        slide(row(screen, "transectPhotoPeriod"), 6);
        // Photos taken every 8 s instead of every 2 s should number about a quarter as many; the
        // check asks only for fewer than half.
        waitFor(() -> app.transectPhotoCoverage.numPhotos < photos / 2);
        // 5 % overlap at 2 s would need 25 m/s: the period grows to whole seconds and the speed
        // keeps the photos 0.95 footprints apart
        slide(row(screen, "transectPhotoPeriod"), 0);
        slide(row(screen, "transectPhotoOverlap"), 5);
        assertEquals(4, app.preferences.getTimeBetweenPhotosPreference(), 0);
        // The expected travel between photos is 0.95·100·tan(27.5°) ≈ 49.45 m. Over 4 s that is
        // about 12.36 m/s of cruise speed, and over 2 s it would be about 24.7 m/s, which is why
        // the period rises to a whole 4 s.
        assertEquals(0.95 * 100 * Math.tan(Math.toRadians(55) / 2), app.preferences.getCruiseSpeedPreference() * 4, 1e-6);

        screen.onClickIgnisButton(null);
        screen.onClickGeofencing(null);
        tapAt(screen, 45.49, -122.61);
        tapAt(screen, 45.51, -122.61);
        tapAt(screen, 45.51, -122.59);
        // In the geofencing menu, three taps make three fence corners and one undo removes only
        // the last of them.
        assertEquals(3, app.geofence.areaBoundary.size());
        screen.onClickUndoGeofencing(null);
        assertEquals(2, app.geofence.areaBoundary.size());
        // Fence edits leave the transect polygon's five points untouched.
        assertEquals(5, app.transectRegion.polygon.size());
    }

    private static void click(ExpandableRowListView list, int row) {
        // Clicking a row's header, its child 0, toggles that row; repeated clicks alternate
        // between on and off.
        list.rows.get(row).getChildAt(0).performClick();
    }

    @Test
    public void missionsAreSavedRenamedAndLoadedAgain() throws Exception {
        final UnifiedApplication app = connectedTo(autopilot);
        final MavlinkFlyActivity screen = flyScreen();
        screen.onClickWaypoints(null);
        tapAt(screen, 45.502, -122.6);
        screen.onClickIgnisButton(null);
        screen.onClickGeofencing(null);
        tapAt(screen, 45.49, -122.61);

        screen.onClickFiles(null);
        screen.onClickSaveMission(null);
        ExpandableRowListView missionsList = screen.findViewById(R.id.missions_list);
        // The saved mission appears as row 0. Child 1 of the row holds its contents: child 2 is
        // the name field and child 3 is the button that applies the name.
        ViewGroup contents = (ViewGroup) missionsList.rows.get(0).getChildAt(1);
        // the plan changes after saving: the saved mission keeps its altitude
        double altitude = app.waypointsManager.waypoints.get(0).altitude;
        slide(row(screen, "snapAltitude"), app.preferences.getSnapAltitudeAboveGroundLevelPreference() + 30);
        // Sliding the snap altitude 30 higher raises the live waypoint by exactly 30 m; the
        // mission saved earlier must keep the old altitude.
        assertEquals(altitude + 30, app.waypointsManager.waypoints.get(0).altitude, 1e-9);
        ((EditText) contents.getChildAt(2)).setText("North ridge");
        contents.getChildAt(3).performClick();

        screen.onClickWaypoints(null);
        screen.onClickClearWaypoints(null);
        // Emptying the live plan ensures that the counts after loading come only from the saved
        // file.
        app.geofence.clear();

        // after a restart the list reads the mission back from its file
        app.missions = new Missions();
        MavlinkFlyActivity restarted = flyScreen();
        restarted.onClickShowMissions(null);
        missionsList = restarted.findViewById(R.id.missions_list);
        assertEquals("North ridge", ((TextView) ((ViewGroup) ((ViewGroup) missionsList.rows.get(0).getChildAt(0)).getChildAt(1)).getChildAt(0)).getText().toString());
        click(missionsList, 0);
        ((ViewGroup) missionsList.rows.get(0).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, app.waypointsManager.waypoints.size());
        assertEquals(45.502, app.waypointsManager.waypoints.get(0).position.latitude, 1e-5);
        assertEquals(altitude, app.waypointsManager.waypoints.get(0).altitude, 1e-9);
        // The load brings back the single waypoint at its saved altitude and the single fence
        // corner.
        assertEquals(1, app.geofence.areaBoundary.size());
    }

    @Test
    public void overlaysFromTheAppsFolderAndTheElevationMapToggleOnTheMap() throws Exception {
        final UnifiedApplication app = connectedTo(autopilot);
        File folder = new File(Environment.getExternalStorageDirectory(), "Ignis");
        // Two coordinate rows after the header line, so the CSV overlay should have two vertices.
        Files.write(new File(folder, "burn units.csv").toPath(), "lat,lng\n45.50,-122.60\n45.51,-122.61\n".getBytes("UTF-8"));
        try (ZipOutputStream kmz = new ZipOutputStream(new FileOutputStream(new File(folder, "roads.kmz")))) {
            kmz.putNextEntry(new ZipEntry("doc.kml"));
            // The ring lists four coordinates, the last repeating the first, and the polygon is
            // expected to keep all four; the Point placemark becomes the one marker.
            kmz.write(("<kml><Document><Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>-122.6,45.5,0 -122.59,45.5,0 "
                    + "-122.59,45.51,0 -122.6,45.5,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                    + "<Placemark><Point><coordinates>-122.595,45.505</coordinates></Point></Placemark></Document></kml>").getBytes("UTF-8"));
        }
        // The GPTS corners span 45.49 to 45.51 in latitude and -122.61 to -122.59 in longitude, so
        // the upper-left latitude is 45.51 and the lower-right longitude is -122.59.
        Files.write(new File(folder, "map.pdf").toPath(), ("%PDF-1.5\n1 0 obj << /Type /Measure /Subtype /GEO /GPTS [45.49 -122.61 45.51 -122.61 45.51 -122.59 45.49 -122.59] >> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
        // A PDF without a geographic measure must be left out, which is why only one GeoPDF is
        // cached.
        Files.write(new File(folder, "notes.pdf").toPath(), "%PDF-1.5\n%%EOF\n".getBytes("ISO-8859-1"));
        // The caches read the folder when they are constructed, so they are rebuilt only after the
        // files are written.
        app.csvCache = new CsvCache();
        app.kmzCache = new KmzCache();
        app.geoPdfCache = new GeoPdfCache();
        assertEquals(2, app.csvCache.cachedCsvs.get(0).vertices.size());
        assertEquals(4, app.kmzCache.cachedKmzs.get(0).polygons.get(0).size());
        assertEquals(1, app.kmzCache.cachedKmzs.get(0).markers.size());
        assertEquals(1, app.geoPdfCache.cachedGeoPdfs.size());
        assertEquals(45.51, app.geoPdfCache.cachedGeoPdfs.get(0).ul.latitude, 1e-9);
        assertEquals(-122.59, app.geoPdfCache.cachedGeoPdfs.get(0).lr.longitude, 1e-9);

        // a tile of known heights around the drone, which the screen asks for by itself
        ElevationMapTest.writeTile(45, -123, false);

        final MavlinkFlyActivity screen = flyScreen();
        // The screen requests the tile on its own; the expected height at the drone is 10·150 +
        // 120 = 1620.
        waitFor(() -> Math.abs(app.elevationMapManager.getHeight(45.5, -122.6) - (10 * 150 + 120)) < 1e-6);
        screen.onClickToggleOverlays(null);
        ExpandableRowListView overlays = screen.findViewById(R.id.overlays_list);
        assertEquals(View.VISIBLE, overlays.getVisibility());
        assertEquals("burn units.csv", ((TextView) ((ViewGroup) ((ViewGroup) overlays.rows.get(1).getChildAt(0)).getChildAt(1)).getChildAt(0)).getText().toString());
        // Four overlay rows: row 0 is the elevation map and row 1 is the CSV file, with the KMZ
        // and the one GeoPDF after them.
        assertEquals(4, overlays.rows.size());
        // A single click on each row turns all four overlays on.
        for (int row = 0; row < 4; row++) click(overlays, row);
        assertTrue(screen.map.hasEmbedded(app.csvCache.cachedCsvs.get(0)) && screen.map.hasEmbedded(app.kmzCache.cachedKmzs.get(0))
                && screen.map.hasEmbedded(app.geoPdfCache.cachedGeoPdfs.get(0)) && screen.map.hasEmbedded(app.elevationMapManager));
        // A second click on the CSV row turns off only that overlay.
        click(overlays, 1);
        assertTrue(!screen.map.hasEmbedded(app.csvCache.cachedCsvs.get(0)));

        // the legend shows the ground under the drone once the list is closed
        screen.onClickToggleOverlays(null);
        screen.onClickFiles(null);
        final View legend = screen.findViewById(R.id.elevation_bar_background);
        // The legend appears only once the overlay list is closed and the files menu is open.
        waitFor(() -> legend.getVisibility() == View.VISIBLE);
        java.lang.reflect.Field ground = ElevationMapLegendView.class.getDeclaredField("groundUnderDrone");
        ground.setAccessible(true);
        // groundUnderDrone is private, so it is read by reflection; it must equal the 1620 m read
        // from the tile.
        assertEquals(1620.0, (double) ground.get(screen.findViewById(R.id.elevation_legend)), 1e-6);
        screen.onClickToggleOverlays(null);
        // Reopening the list and clicking row 0 removes the elevation map from the map.
        click(overlays, 0);
        assertTrue(!screen.map.hasEmbedded(app.elevationMapManager));
    }

    @Test
    public void theIgnisPanelDropsAndReleasesThroughTheAutopilot() throws Exception {
        final StandInIgnis ignis = new StandInIgnis();
        autopilot.payload = ignis;
        final UnifiedApplication app = connectedTo(autopilot);
        final MavlinkFlyActivity screen = flyScreen();
        // Dropping is requested only after the payload reports it is armed through the autopilot.
        waitFor(() -> app.ignis.isConnected() && ignis.armed);
        screen.onClickIgnisButton(null);
        screen.onClickStartDropping(null);
        waitFor(() -> ignis.dropping);
        screen.onClickStopDropping(null);
        waitFor(() -> !ignis.dropping);
        screen.onClickEmergencyRelease(null);
        // The first release press only opens the confirmation menu; nothing is sent yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ignis_emergency_release_sub_sub_menu).getVisibility());
        screen.onClickEmergencyReleaseConfirm(null);
        waitFor(() -> ignis.emergencyReleases == 1);
        // A confirmed release counts exactly once on the device and then closes the confirmation
        // menu.
        waitFor(() -> screen.findViewById(R.id.ignis_emergency_release_sub_sub_menu).getVisibility() == View.GONE);
        final TextView status = screen.findViewById(R.id.ignis_status);
        waitFor(() -> status.getText().length() > 0);
    }
}
