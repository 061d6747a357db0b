/*
 * Drives mission planning through a started app, with Robolectric in place of Android. A geofence
 * drawn corner by corner must disarm a flying aircraft's payload while the aircraft is outside it.
 * A four-corner transect region must turn into a zig-zag path whose waypoints, active length,
 * ignition spheres, duration and photo counts are checked. Waypoint edits go through undo, redo,
 * clear and a snap-altitude sweep. Each test starts its own app with startBehindTheGates and then
 * works through the app's shared managers, so every step depends on the state the steps before it
 * left.
 */
package com.garleno.sharedlibrary.transects;

import static com.garleno.ignis.UnifiedApplicationTest.aircraftInRange;
import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static com.garleno.sharedlibrary.ignis.IgnisTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garleno.ignis.UnifiedApplication;
import com.garleno.sharedlibrary.UpdateTransectPhotos;
import com.garleno.sharedlibrary.elevation_map.ElevationMap;
import com.garleno.sharedlibrary.elevation_map.RectangularElevationMap;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;
import com.garleno.standins.StandInIgnis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.sdk.products.Aircraft;

/** Geofence, transect region, the waypoints made from it and their photo coverage. */
@RunWith(RobolectricTestRunner.class)
public class MissionPlanningTest {
    /** Ground 100 m high all around the tests' positions. */
    private static ElevationMap flatGround() {
        // The box runs 0.1° on each side of 45.5, -122.6, so every position the tests use lies
        // inside it, and all four grid values are 100, so any point reads as 100 m.
        RectangularElevationMap ground = new RectangularElevationMap();
        ground.elevationsNorthLatitude = 45.6;
        ground.elevationsSouthLatitude = 45.4;
        ground.elevationsWestLongitude = -122.7;
        ground.elevationsEastLongitude = -122.5;
        ground.elevations = new double[][]{{100, 100}, {100, 100}};
        ElevationMap elevationMap = new ElevationMap();
        elevationMap.elevationMaps.add(ground);
        return elevationMap;
    }

    @Test
    public void thePayloadIsArmedInFlightOnlyInsideTheGeofence() throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        Aircraft aircraft = aircraftInRange(45.5, -122.6);
        final StandInIgnis ignis = new StandInIgnis();
        ignis.attachTo(aircraft);
        waitFor(() -> app.ignis.isConnected() && ignis.armed);
        FlightControllerState state = aircraft.getFlightController().getState();
        // From here on the aircraft reports that it is flying, which is when the fence decides
        // whether the payload stays armed.
        state.setFlying(true);

        // The three corners make a right triangle: its west edge is on -122.61, its north edge is
        // on 45.51, and its diagonal is where latitude minus 45.49 equals longitude plus 122.61.
        app.geofence.addCorner(45.49, -122.61);
        app.geofence.addCorner(45.51, -122.61);
        app.geofence.addCorner(45.51, -122.59);
        // Outside: at -122.595 the diagonal is at 45.495 + 0.01 = 45.505, and 45.495 lies south of
        // it, so the payload must disarm.
        state.setAircraftLocation(new LocationCoordinate3D(45.495, -122.595, 40f));
        waitFor(() -> !ignis.armed);
        // Inside: at -122.605 the diagonal is at 45.495, and 45.505 lies north of it, so the
        // payload arms again.
        state.setAircraftLocation(new LocationCoordinate3D(45.505, -122.605, 40f));
        waitFor(() -> ignis.armed);

        // undo leaves two corners, no fence; redo brings the third back; clear removes the fence
        state.setAircraftLocation(new LocationCoordinate3D(45.495, -122.595, 40f));
        // Undoing the third corner leaves two points, which enclose nothing, so the aircraft,
        // still where the triangle used to be, gets its payload back; the single undone step shows
        // as Redo (1).
        app.geofence.undo();
        assertEquals("Redo (1)", app.geofence.formatRedoText());
        waitFor(() -> ignis.armed);
        // Redo restores the triangle, and the same position is outside it again.
        app.geofence.redo();
        waitFor(() -> !ignis.armed);
        app.geofence.clear();
        waitFor(() -> ignis.armed);
        // The undo count is the three corners plus the clear, since the undo and redo cancelled
        // out; clear is itself undoable, and after it nothing is left to redo.
        assertEquals("Undo (4)", app.geofence.formatUndoText());
        assertFalse(app.geofence.redoAvailable());
    }

    @Test
    public void aRegionGivesZigZagWaypointsTheirStatsAndPhotoCoverage() {
        UnifiedApplication app = startBehindTheGates();
        app.preferences.setDistanceBetweenTransects(50);
        TransectRegion region = app.transectRegion;
        // One degree of latitude is about 111132 m, and one degree of longitude at 45.5° is about
        // 111320 × cos 45.5° ≈ 78000 m, so both offsets come to about 200 m.
        double dLat = 200 / 111132.0, dLng = 200 / 78000.0; // about 200 m by 200 m at 45.5°
        region.addCorner(45.5, -122.6);
        region.addCorner(45.5 + dLat, -122.6);
        // Two corners enclose no area, so no transect path is made yet.
        assertEquals(0, region.numTransectPathValues);
        region.addCorner(45.5 + dLat, -122.6 + dLng);
        region.addCorner(45.5, -122.6 + dLng);
        // Four corners give five points, so the fifth can only be the first one repeated to close
        // the ring; after the undo below, three corners give four.
        assertEquals(5, region.polygon.size());
        // four passes northwards and back, 25 m in from the west edge and 50 m apart
        assertEquals(16, region.numTransectPathValues);
        // The path holds latitude and longitude pairs, so indexes 1 and 5 are the longitudes of
        // the first and third ends, which regionLltm.x turns into 25 m and 75 m; passes at 25, 75,
        // 125 and 175 m fill the 200 m width, and 4 passes × 2 ends × 2 values give 16.
        assertEquals(25, region.regionLltm.x(region.transectPath[1]), 0.5);
        assertEquals(75, region.regionLltm.x(region.transectPath[5]), 0.5);
        // Latitude rises from end 0 to end 1 and falls from end 2 to end 3, so the first pass goes
        // north and the second goes south.
        assertTrue(region.transectPath[2] > region.transectPath[0] && region.transectPath[4] > region.transectPath[6]);
        // Undo drops the fourth corner; redo puts the square back before its path is used below.
        region.undo();
        assertEquals(4, region.polygon.size());
        region.redo();

        // a waypoint 1.1 km south leads to the transects
        WaypointsManager waypointsManager = app.waypointsManager;
        // At 45.49 the click lies 0.01°, about 1111 m, south of the region's south edge.
        waypointsManager.onMapClick(45.49, -122.6, 50);
        waypointsManager.addTransects(region.polygon, region.transectPath, region.numTransectPathValues, false, false);
        // These are the clicked waypoint plus the 8 ends of the 4 passes.
        assertEquals(9, waypointsManager.waypoints.size());
        // The leg from the clicked waypoint to the first transect end is not active, while the
        // last pass is.
        assertFalse(waypointsManager.waypoints.get(1).activated);
        assertTrue(waypointsManager.waypoints.get(8).activated);
        // The first transect end takes the clicked waypoint's 50 m.
        assertEquals(50, waypointsManager.waypoints.get(1).altitude, 1e-9);
        waypointsManager.getMissionStats(false, 2.0, 0, 0, 0, region.region, region.regionNumVertices, region.regionLltm,
                2.0, 0, 70, 55, 45.5, -122.6);
        // 4 passes of about 200 m and 3 steps of 50 m at 5 m/s, one sphere each 2 s
        assertEquals(950, waypointsManager.missionStats.horizontalLengthOfActiveSegments, 10);
        assertEquals(95, waypointsManager.missionStats.numIgnitionSpheres, 1);
        // The duration is 190 s for the active 950 m plus 222 s for the roughly 1111 m approach,
        // both at 5 m/s.
        assertEquals(190 + 222, waypointsManager.missionStats.estimatedDuration, 3);
        // photos are counted in the region only
        assertTrue(waypointsManager.missionStats.numPhotosTotal >= 80 && waypointsManager.missionStats.numPhotosTotal <= 95);

        // flat ground 100 m high: photos every 10 m along the transects at 50 m above it
        app.elevationMapManager.setElevationMap(flatGround());
        app.preferences.setTransectPurpose(2);
        app.preferences.setCameraParametersSetForMapping(-1);
        // It takes no arguments, so it works from the app state set above and writes into
        // app.transectPhotoCoverage; 950 m at one photo every 10 m gives the 95.
        new UpdateTransectPhotos().updateTransectPhotos();
        assertEquals(95, app.transectPhotoCoverage.numPhotos, 2);
    }

    @Test
    public void waypointEditsUndoRedoAndSweepTheSnapAltitude() {
        UnifiedApplication app = startBehindTheGates();
        WaypointsManager waypointsManager = app.waypointsManager;
        waypointsManager.onMapClick(45.5, -122.6, 50);
        waypointsManager.onMapClick(45.501, -122.6, 60);
        // The sweep raises the second waypoint from 60 m to 80 m, and one undo brings the 60 m
        // back, so the whole sweep is a single undo step.
        waypointsManager.sweepSnapAltitudeAgl(50, 70);
        assertEquals(80, waypointsManager.waypoints.get(1).altitude, 1e-9);
        waypointsManager.undo();
        assertEquals(60, waypointsManager.waypoints.get(1).altitude, 1e-9);
        // A second undo takes back the second click and leaves the first waypoint in place.
        waypointsManager.undo();
        assertEquals(1, waypointsManager.waypoints.size());
        waypointsManager.redo();
        // Redo restores the second waypoint, so clear empties a list of two.
        waypointsManager.clear();
        assertEquals(0, waypointsManager.waypoints.size());
        // Undoing the clear brings both waypoints back in order, with the first still at 45.5.
        waypointsManager.undo();
        assertEquals(2, waypointsManager.getWaypointsToStartExecution().size());
        WaypointInfo first = waypointsManager.waypoints.get(0);
        assertEquals(45.5, first.waypoint.position.latitude, 1e-9);

        // a spiral inwards from the corners, ending at their centre
        app.preferences.setDistanceBetweenTransects(50);
        // The corners span 0.0018° north, about 200 m, and 0.0026° east, about 203 m at 78000 m
        // per degree.
        app.transectRegion.addCorner(45.5, -122.6);
        app.transectRegion.addCorner(45.5018, -122.6);
        app.transectRegion.addCorner(45.5018, -122.5974);
        app.transectRegion.addCorner(45.5, -122.5974);
        // No zig-zag path is given and both flags are set; the points added follow the two
        // waypoints already in the list.
        waypointsManager.addTransects(app.transectRegion.polygon, null, 0, true, true);
        WaypointInfo last = waypointsManager.waypoints.get(waypointsManager.waypoints.size() - 1);
        // 45.5009 is halfway between 45.5 and 45.5018.
        assertEquals(45.5009, last.position.latitude, 1e-9);
        // The count is the two earlier waypoints, three rings of four corners, and the centre.
        assertEquals(2 + 4 * 3 + 1, waypointsManager.waypoints.size());
    }
}
