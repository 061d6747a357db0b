/*
 * Checks the app's start-up gates and its DJI link. startBehindTheGates and aircraftInRange are
 * shared with the other test classes. The first passes the gates in order (permissions, EULA
 * preference, all-files access) so that app.djiApi gets created. The second registers a Mavic 2
 * Enterprise Dual with one battery, standing at its home location, as the aircraft the SDK manager
 * reports. The tests then advance the main looper and read what the app took from the aircraft:
 * status text, position, battery, frames sent to the payload, the flight log and drop control
 * along a waypoint mission.
 */
package com.garleno.ignis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.os.Environment;
import android.os.Looper;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.waypoints.Waypoint;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.common.battery.BatteryState;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.sdk.battery.Battery;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/** The app's start: the gates, then the DJI link to the stand-in aircraft and what it feeds. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedApplicationTest {
    /**
     * Advances the paused main looper by millis and runs the work due by then; the app's polling
     * and callbacks happen only here.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The steps follow the order in which statusNamesTheFirstMissingGate shows the gates being
     * checked; after the storage grant, updateGarleNoFolderPermission is called so the app rereads
     * that permission, as that test also does.
     */
    public static UnifiedApplication startBehindTheGates() {
        UnifiedApplication app = (UnifiedApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // commit rather than apply writes the preference before returning, so the EULA gate sees
        // it on the next looper run.
        app.getSharedPreferences("preferences", 0).edit().putBoolean("agreed_to_eula", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.updateGarleNoFolderPermission();
        return app;
    }

    /**
     * Nothing connects here; the app picks up the aircraft on a later looper run, so callers must
     * idle before using app.djiApi.
     */
    public static Aircraft aircraftInRange(double lat, double lng) {
        Aircraft aircraft = new Aircraft(Model.MAVIC_2_ENTERPRISE_DUAL);
        // Battery index 0 is the one getBatteryEnergyPercentRemaining(0) reads.
        aircraft.batteries.add(new Battery(aircraft, 0));
        FlightControllerState state = aircraft.getFlightController().getState();
        state.setAircraftLocation(new LocationCoordinate3D(lat, lng, 0f));
        // Home is set to the aircraft's own position, which is why both pairs appear in the flight
        // log row checked below.
        state.setHomeLocation(new LocationCoordinate2D(lat, lng));
        state.setHomeLocationSet(true);
        DJISDKManager.getInstance().aircraftInRange = aircraft;
        return aircraft;
    }

    @Test
    public void statusNamesTheFirstMissingGate() {
        // Taken without the helper, so no gate is passed yet.
        UnifiedApplication app = (UnifiedApplication) RuntimeEnvironment.getApplication();
        // as on a device, all-files access follows its permission, which nobody has granted yet
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Each gate met in turn moves the status text on to the next missing one, and djiApi is
        // created only after the last.
        app.updateGarleNoFolderPermission();
        idle(100);
        assertEquals(app.getString(R.string.missing_permissions), app.periodicDroneMonitor.status);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        idle(100);
        assertEquals(app.getString(R.string.eula_dialogue_header), app.periodicDroneMonitor.status);
        app.getSharedPreferences("preferences", 0).edit().putBoolean("agreed_to_eula", true).commit();
        idle(100);
        assertEquals(app.getString(R.string.missing_da_folder_permission), app.periodicDroneMonitor.status);
        assertNull(app.djiApi);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.updateGarleNoFolderPermission();
        idle(100);
        assertNotNull(app.djiApi);
    }

    @Test
    public void connectsToTheAircraftAndHandsItsStateOn() throws Exception {
        UnifiedApplication app = startBehindTheGates();
        Aircraft aircraft = aircraftInRange(45.5, -122.6);
        idle(500);
        assertTrue(app.djiApi.isConnected());
        // Connected but not flying, the status reads motors off.
        assertEquals(app.getString(com.garleno.sharedlibrary.R.string.status_motors_off), app.periodicDroneMonitor.status);

        // The state object is changed in place; the app sees the changes on its next reading
        // within the following 500 ms.
        FlightControllerState state = aircraft.getFlightController().getState();
        state.setFlying(true);
        state.setAircraftLocation(new LocationCoordinate3D(45.501, -122.601, 30f));
        state.setAttitude(new Attitude(-2, 1, 90));
        state.setVelocityX(3f);
        aircraft.batteries.get(0).state.setChargeRemainingInPercent(80);
        idle(500);
        assertEquals(45.501, app.djiApi.getDroneLatitude(), 1e-9);
        // Altitude 30 is measured from the reference location set at altitude 0.
        assertEquals(30, app.djiApi.getAltitudeAboveReferenceLocation(), 1e-6);
        // velocityX is reported as the northward velocity.
        assertEquals(3, app.djiApi.getVelocityNorth(), 1e-6);
        assertEquals(80, app.djiApi.getBatteryEnergyPercentRemaining(0));

        // the payload is sent command frames through the aircraft's data link
        byte[] sent = aircraft.getFlightController().sentToOnboardSDKDevice.toByteArray();
        // At least one whole 23-byte frame has been sent, and the data starts with the frame's
        // first byte.
        assertTrue(sent.length >= 23);
        assertEquals((byte) 0xDA, sent[0]);

        // the flight log has a row for the positions
        File logs = new File(Environment.getExternalStorageDirectory(), "Ignis/FlightLogs");
        // Exactly one log file is expected, so an earlier run's log in this folder would break the
        // count.
        File[] files = logs.listFiles();
        assertEquals(1, files.length);
        List<String> rows = Files.readAllLines(files[0].toPath());
        assertTrue(rows.get(0).startsWith("Unix Time (ms)"));
        // The last row has the aircraft latitude and longitude, then the home latitude and
        // longitude, then the altitude 30.0.
        assertTrue(rows.get(rows.size() - 1).contains("45.501,-122.601,45.5,-122.6,30.0"));
    }

    @Test
    public void endOfAnActivatedSegmentStopsDropping() {
        UnifiedApplication app = startBehindTheGates();
        Aircraft aircraft = aircraftInRange(45.5, -122.6);
        idle(300);
        // Only the second point is created with true, so the leg that ends at it is the activated
        // one.
        app.waypointsManager.waypoints.add(new WaypointInfo(new LatLng(45.5, -122.6), false, 0, null));
        app.waypointsManager.waypoints.add(new WaypointInfo(new LatLng(45.501, -122.6), true, 1, null));
        ArrayList<Waypoint> mission = new ArrayList<>();
        for (WaypointInfo info : app.waypointsManager.waypoints) {
            mission.add(new Waypoint(info.position, 20));
        }
        app.djiApi.startWaypoints(mission, 120);
        idle(100);
        assertTrue(app.djiApi.isFollowingWaypoints());
        idle(1000);
        assertTrue(app.waypointsManager.isUasActivated());
        // Byte 20 of the newest frame is the byte stopDroppingGroup sets, as GarleNoProtocolTest
        // shows; it stays 0 while the activated leg is flown.
        assertEquals(0, lastFrame(aircraft)[20]);
        idle(1000);
        assertTrue(mission.get(1).reached);
        assertTrue(!app.waypointsManager.isUasActivated());
        idle(200);
        // Reaching the end of the activated leg turns activation off, and the next frames carry
        // the stop byte set to 1.
        assertEquals(1, lastFrame(aircraft)[20]);
    }

    /**
     * Returns the last 23 bytes sent, the newest whole frame when every frame is 23 bytes long;
     * copyOfRange throws if fewer than 23 bytes have gone out.
     */
    private static byte[] lastFrame(Aircraft aircraft) {
        byte[] sent = aircraft.getFlightController().sentToOnboardSDKDevice.toByteArray();
        return Arrays.copyOfRange(sent, sent.length - 23, sent.length);
    }
}
