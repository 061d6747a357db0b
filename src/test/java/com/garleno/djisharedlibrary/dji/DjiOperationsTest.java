/*
 * Drives the application's DjiApiWrapper (app.djiApi) against an Aircraft registered with
 * DJISDKManager and checks that each call reaches the aircraft's cameras, gimbal, remote
 * controller, flight controller, fly-zone manager and video feeds. Every test starts from
 * connect(), which passes the app's start-up gates, puts the aircraft in range with two cameras
 * and runs the main looper until the wrapper reports a connection. Wrapper calls finish on the
 * paused main looper, so each test advances it with idle() before reading any state. The outcome
 * of a single call is read from Operation.allOperations through findOperation. The last test opens
 * DebugActivity, which lists those operations and sets the payload's command packet period.
 */
package com.garleno.djisharedlibrary.dji;

import static com.garleno.ignis.UnifiedApplicationTest.aircraftInRange;
import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleno.djisharedlibrary.R;
import com.garleno.ignis.UnifiedApplication;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.waypoints.Waypoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import dji.common.camera.SettingsDefinitions;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.gimbal.GimbalMode;
import dji.common.remotecontroller.GimbalAxis;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/** The DJI operations run through the wrapper on the stand-in aircraft. */
@RunWith(RobolectricTestRunner.class)
public class DjiOperationsTest {
    /**
     * Rebuilt by connect() before every test, so no test sees another's settings.
     */
    private UnifiedApplication app;
    private Aircraft aircraft;
    /**
     * visual is camera index 0 and thermal index 1, the indices the wrapper's camera methods take,
     * because they are added to aircraft.cameras in that order.
     */
    private Camera visual, thermal;

    /**
     * Robolectric's paused main looper runs posted work only when time moves; idleFor advances the
     * clock by millis and runs everything due by then, so wrapper callbacks show up only after
     * this.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void connect() {
        // Gates must be passed before the aircraft appears, since app.djiApi stays null until they
        // are.
        app = startBehindTheGates();
        aircraft = aircraftInRange(45.5, -122.6);
        visual = new Camera(0, Camera.DisplayNameMavic2EnterpriseDual_VL, false);
        thermal = new Camera(1, Camera.DisplayNameMavic2EnterpriseDual_IR, false);
        aircraft.cameras.add(visual);
        aircraft.cameras.add(thermal);
        // The assert below makes a test fail here if the link never came up, so later failures
        // point at the feature under test rather than the connection.
        idle(300);
        assertTrue(app.djiApi.isConnected());
    }

    @Test
    public void camerasTakeSettingsAndRecord() {
        DjiApiWrapper dji = app.djiApi;
        // These five calls are only queued; their effects are read after the idle below.
        dji.setCameraIso(0, SettingsDefinitions.ISO.ISO_400);
        dji.setCameraShutterSpeed(1, SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_500);
        dji.setCameraFocusPoint(0, 0.25f, 0.75f);
        dji.startRecordingCamera(1);
        dji.startPhotoCamera(0);
        idle(100);
        assertEquals(SettingsDefinitions.ISO.ISO_400, visual.iso);
        assertEquals(SettingsDefinitions.ShutterSpeed.SHUTTER_SPEED_1_500, thermal.shutterSpeed);
        assertEquals(0.75f, visual.focusTarget.y, 0f);
        assertTrue(thermal.recording);
        assertEquals(1, visual.photosTaken);
        // specs by the cameras' models; the fixed-aperture camera refuses an aperture
        assertEquals(160, dji.getCameraSpecs(1).pixelsWide);
        assertNotEquals(CameraSpecs.default_CameraSpecs, dji.getCameraSpecs(0));
        assertTrue(dji.isMavic());
        assertFalse(dji.camera0SupportsAperturePriorityMode());
        dji.setCameraAperture(0, SettingsDefinitions.Aperture.F_4);
        idle(100);
        // The status text is that of the newest operation with this name, which findOperation
        // returns by searching from the end.
        assertEquals("The aperture of this camera is fixed.", findOperation("Camera 0 aperture").getStatus());
    }

    @Test
    public void takeoffLandingAndStoppingAMission() {
        DjiApiWrapper dji = app.djiApi;
        dji.startAutoTakeoff();
        idle(100);
        assertTrue(dji.isFlying());
        dji.startAutoLand();
        idle(100);
        assertFalse(dji.isFlying());

        // a mission of one waypoint is refused; a stop with no mission running counts as stopped
        ArrayList<Waypoint> one = new ArrayList<>();
        one.add(new Waypoint(new LatLng(45.6, -122.6), 20));
        // Sent with a single waypoint; the mission fails and that waypoint is never marked as
        // starting.
        dji.startWaypoints(one, 120);
        idle(100);
        assertTrue(dji.isWaypointMissionFailed());
        assertFalse(one.get(0).starting);
        // The two-point mission reuses the same Waypoint object from the refused one as its first
        // point.
        ArrayList<Waypoint> two = new ArrayList<>(one);
        two.add(new Waypoint(new LatLng(45.61, -122.6), 20));
        dji.startWaypoints(two, 120);
        idle(100);
        assertTrue(dji.isFollowingWaypoints());
        dji.stopWaypoints();
        idle(100);
        assertFalse(dji.isFollowingWaypoints());
        // Stopping clears the executing flag of the waypoint that was next.
        assertFalse(two.get(1).executing);
        dji.stopWaypoints();
        idle(100);
        assertTrue(findOperation("Stop waypoint mission").successful());
    }

    @Test
    public void gimbalControllerAndCalibrations() {
        DjiApiWrapper dji = app.djiApi;
        Gimbal gimbal = aircraft.getGimbals().get(0);
        // After a speed rotation the gimbal is expected in YAW_FOLLOW with its pitch at the value
        // passed, and the wrapper records when it last moved.
        dji.rotateGimbal0Speed(-10f, 5f);
        idle(100);
        assertEquals(GimbalMode.YAW_FOLLOW, gimbal.mode);
        assertEquals(-10f, gimbal.pitch, 0f);
        assertTrue(dji.getLastTimeGimbalWasMoving() > 0);
        dji.resetGimbal0();
        idle(100);
        assertEquals(0f, gimbal.pitch, 0f);
        dji.calibrateGimbal0();
        idle(100);
        assertTrue(gimbal.calibrated);

        // The result of this first read is discarded; only the value read after the looper has run
        // is checked.
        dji.getControllerWheelGimbalAxis();
        idle(100);
        assertEquals(GimbalAxis.PITCH, dji.getControllerWheelGimbalAxis());
        dji.setControllerWheelGimbalAxis(GimbalAxis.YAW);
        idle(100);
        assertEquals(GimbalAxis.YAW, aircraft.getRemoteController().leftDialGimbalControlAxis);
        assertEquals(GimbalAxis.YAW, dji.getControllerWheelGimbalAxis());
        dji.getControllerWheelCoefficient();
        // The value read back afterwards is 50, not the 500 passed in, so the stored coefficient
        // is not the argument as given.
        dji.setControllerWheelCoefficient(500);
        idle(100);
        assertEquals(50, (int) dji.getControllerWheelCoefficient());

        // With no calibration running, this stop is recorded as unsuccessful, unlike a waypoint
        // stop with no mission running.
        dji.stopCompassCalibration();
        idle(100);
        assertFalse(findOperation("Stop compass calibration").successful());
        dji.startCompassCalibration();
        // No idle is needed here: the compass is already calibrating when the call returns.
        assertTrue(aircraft.getFlightController().getCompass().calibrating);
        dji.startImuCalibration();
        idle(100);
        assertTrue(aircraft.getFlightController().imuCalibrating);
    }

    @Test
    public void flyZonesAndVideoReachTheWrapper() {
        // The zone is placed in the SDK manager's list first, so the refresh reads it into
        // noFlyZonesOverlay.
        DJISDKManager.getInstance().flyZoneManager.flyZones.add(new FlyZoneInformation(45.51, -122.6, 500));
        app.djiApi.refreshFlyZones();
        idle(100);
        assertEquals(500, app.djiApi.noFlyZonesOverlay.flyZones.get(0).radius, 0);
        // One 1000-byte frame on the primary feed is enough for hasPrimaryVideo; the secondary
        // feed still has none.
        VideoFeeder.getInstance().primaryVideoFeed.push(new byte[1000]);
        assertTrue(app.djiApi.hasPrimaryVideo());
        assertFalse(app.djiApi.hasSecondaryVideo());
    }

    @Test
    public void debugScreenListsOperationsAndSetsThePacketPeriod() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.operation_list);
        // One list row per recorded operation, including those made while connecting.
        assertEquals(Operation.allOperations.size(), list.getAdapter().getItemCount());
        TextView description = activity.findViewById(R.id.ignis_command_packet_period_description);
        assertTrue(description.getText().toString().contains("Num calls to parseAndProcessPacket"));
        // The click shows the seek bar; its progress of 50 becomes a commandPacketPeriod of 500 on
        // app.ignis.
        activity.onClickIgnisCommandPacketPeriod(description);
        SeekBar seekBar = activity.findViewById(R.id.ignis_command_packet_period_seek_bar);
        seekBar.setProgress(50);
        assertEquals(500, app.ignis.commandPacketPeriod);
    }

    /**
     * Searches from the newest entry so that repeated names resolve to the latest call; if none
     * matches, it throws AssertionError carrying the name, which fails the test with that name.
     */
    private static Operation findOperation(String name) {
        for (int i = Operation.allOperations.size() - 1; i >= 0; i--) {
            if (Operation.allOperations.get(i).name.equals(name)) {
                return Operation.allOperations.get(i);
            }
        }
        throw new AssertionError(name);
    }
}
