/*
 * Runs the MAVLink screens and the MAVLink drone object over a Bluetooth link to a
 * StandInAutopilot, which the StandInSerialDevices shadow reaches by address. connectedTo, also
 * used by FlyScreenTest, starts the app, clears any DJI aircraft left in range, pairs a new
 * device, makes the Bluetooth drone the app's drone and waits for the first position before
 * anything else runs. slide and ExpandableRowListViewAccess reach into rows by child index. Values
 * set on screens are checked twice: once on the autopilot's parameters and once in what the screen
 * shows after the autopilot reports back.
 */
package com.garleno.sharedlibrary.mavlink;

import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static com.garleno.sharedlibrary.ignis.IgnisTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.garleno.ignis.UnifiedApplication;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.waypoints.Waypoint;
import com.garleno.standins.StandInAutopilot;
import com.garleno.standins.StandInIgnis;
import com.garleno.standins.StandInSerialDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The MAVLink link, its screens and missions against the stand-in autopilot over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSerialDevices.class)
public class MavlinkTest {
    /**
     * JUnit makes a new instance for every test, so each test talks to a fresh autopilot starting
     * at latitude 45.5.
     */
    private final StandInAutopilot autopilot = new StandInAutopilot();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counted apart from IgnisTest's counter, but the fifth address byte here is 45 rather than
     * 44, so addresses from the two classes never collide.
     */
    private static int devices = 0;

    // Each test pairs a device of its own, so links left by earlier tests cannot reach it
    private BluetoothDevice pairedAutopilot() {
        return paired(autopilot);
    }

    private static BluetoothDevice paired(StandInAutopilot autopilot) {
        // The first call gives 00:11:22:33:45:01.
        String address = String.format("00:11:22:33:45:%02X", ++devices);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("Autopilot radio");
        // Routes sockets opened to this address into the given autopilot.
        StandInSerialDevices.register(address, autopilot);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @After
    public void disconnect() {
        // Reached through StaticApp, so the link is closed even when a test never kept a reference
        // to the app.
        StaticApp.getInstance().mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(null);
    }

    private UnifiedApplication connected() throws Exception {
        return connectedTo(autopilot);
    }

    /** The app behind its gates with its MAVLink drone linked to the autopilot over Bluetooth. */
    public static UnifiedApplication connectedTo(StandInAutopilot autopilot) throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        // no DJI aircraft left in range by an earlier test: the MAVLink drone flies alone
        dji.sdk.sdkmanager.DJISDKManager.getInstance().aircraftInRange = null;
        // Pairing replaces the bonded set, and setting the device opens the link.
        app.mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(paired(autopilot));
        // Screens act on app.mavlinkDrone, so it must point at the Bluetooth drone that was just
        // linked.
        app.mavlinkDrone = app.mavlinkDroneBluetooth;
        // the autopilot's position has come through
        waitFor(() -> app.mavlinkDrone.getDroneLatitude() == 45.5);
        return app;
    }

    private static String description(Row row) {
        // May return null before the autopilot has answered, which is why some checks test for
        // null first.
        return row.getDescription();
    }

    @Test
    public void deviceScreenConnectsToTheChosenDeviceAndSavesIt() throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        pairedAutopilot();
        SelectMavlinkDeviceActivity screen = Robolectric.buildActivity(SelectMavlinkDeviceActivity.class).setup().get();
        idle(100);
        // Row 1 of the connections list is expected to be the paired radio; clicking its header
        // chooses it.
        ExpandableRowListViewAccess.header(screen, R.id.mavlink_connections_list, 1).performClick();
        assertSame(app.mavlinkDroneBluetooth, app.mavlinkDrone);
        // The Bluetooth connection type is saved as 2, and the device name is saved with it.
        assertEquals(2, app.preferences.getPixhawkDeviceConnectionType());
        assertEquals("Autopilot radio", app.preferences.getPixhawkDeviceName());
        assertTrue(screen.isFinishing());
        waitFor(() -> app.mavlinkDrone.getDroneLatitude() == 45.5);
        // the app, created again, links to the saved device by itself
        app.mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(null);
        app.onCreate();
        // After the link is closed, onCreate must open it again from the saved preferences alone.
        waitFor(() -> app.mavlinkDrone.isConnected() && app.mavlinkDrone.getDroneLatitude() == 45.5);
    }

    @Test
    public void setupScreenShowsTheAutopilotAndCalibrates() throws Exception {
        final UnifiedApplication app = connected();
        final MavlinkSetupActivity screen = Robolectric.buildActivity(MavlinkSetupActivity.class).setup().get();
        waitFor(() -> screen.getString(R.string.status_motors_off).equals(description(screen.statusRow)));
        // The description stays null until the autopilot's low-battery values arrive.
        waitFor(() -> description(screen.lowBatteryProcedureRow) != null
                && description(screen.lowBatteryProcedureRow).contains("10.5 V"));
        waitFor(() -> "4.0.3 Official".equals(description(screen.flightControllerFirmwareVersion)));
        // the gyro button of the preflight calibrations
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.preflightCalibrationRow.getChildAt(1)).getChildAt(0);
        ((Button) buttons.getChildAt(0)).performClick();
        waitFor(() -> screen.getString(R.string.status_calibrating).equals(description(screen.statusRow)));
        // The autopilot logs the ids of the commands it receives; 241 is the one this button is
        // expected to send.
        assertTrue(autopilot.commandsReceived.contains(241));
        // the EKF row shows the procedure chosen once the autopilot holds it
        ((ViewGroup) ((ViewGroup) screen.ekfFailsafeProcedureRow.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> autopilot.parameters.get("FS_EKF_ACTION") == 2f && "Hold Altitude".equals(description(screen.ekfFailsafeProcedureRow)));
    }

    @Test
    public void batteryScreensWriteThresholdsTheAutopilotReportsBack() throws Exception {
        connected();
        final MavlinkLowBatteryProcedureTriggersSetupActivity low =
                Robolectric.buildActivity(MavlinkLowBatteryProcedureTriggersSetupActivity.class).setup().get();
        // The row is expanded before sliding so that its SeekBar is in place.
        low.lowBatteryVoltageRow.expand();
        // Progress counts tenths of a volt: 113 / 10 = 11.3 V, which must reach BATT_LOW_VOLT and
        // come back as the row text.
        slide(low.lowBatteryVoltageRow, 113);
        waitFor(() -> autopilot.parameters.get("BATT_LOW_VOLT") == 11.3f);
        waitFor(() -> "11.3 V".equals(description(low.lowBatteryVoltageRow)));
        // The low-battery screen is finished before the critical-battery screen is built, so only
        // one of them is active.
        low.finish();
        final MavlinkCriticalBatteryProcedureTriggersSetupActivity critical =
                Robolectric.buildActivity(MavlinkCriticalBatteryProcedureTriggersSetupActivity.class).setup().get();
        critical.criticalBatteryCapacityRow.expand();
        // Progress 2 is expected to write 1000 mAh to BATT_CRT_MAH.
        slide(critical.criticalBatteryCapacityRow, 2);
        waitFor(() -> autopilot.parameters.get("BATT_CRT_MAH") == 1000f);
    }

    public static void slide(Row row, int progress) {
        // Expects the row's contents (child 1) to hold the SeekBar as their first child; any other
        // layout fails the cast.
        SeekBar seekBar = (SeekBar) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        // Calls the listener directly with fromUser set, as a drag would. The SeekBar's own
        // progress is never changed.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }

    @Test
    public void compassCalibrationStartsAndReportsProgress() throws Exception {
        final UnifiedApplication app = connected();
        MavlinkCompassCalibrationActivity screen = Robolectric.buildActivity(MavlinkCompassCalibrationActivity.class).setup().get();
        screen.onClickStartCalibration(null);
        // Waits until the first compass reports at least half its calibration done.
        waitFor(() -> app.mavlinkDrone.compassCalibrationPercent[0] >= 50);
        // 42424 is the command id the start button is expected to send.
        assertTrue(autopilot.commandsReceived.contains(42424));
    }

    @Test
    public void waypointsUploadAndFlyOnTheAutopilot() throws Exception {
        final UnifiedApplication app = connected();
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        waypoints.add(new Waypoint(new LatLng(45.501, -122.6), 30));
        waypoints.add(new Waypoint(new LatLng(45.502, -122.6), 30));
        waypoints.add(new Waypoint(new LatLng(45.503, -122.601), 40));
        // Uploads three waypoints at 30, 30 and 40 m, with 120 as the second argument.
        app.mavlinkDrone.startWaypoints(waypoints, 120);
        waitFor(() -> "Upload Successful".equals(app.mavlinkDrone.getStartWaypointsStatus()));
        // Three waypoints give five mission items, two more than the waypoint count.
        assertEquals(5, autopilot.mission.size());
        // Item 2 carries the second waypoint, with its latitude scaled by 1e7: 45.502 × 10⁷ =
        // 455020000.
        assertEquals(455020000, autopilot.mission.get(2)[1 - 1]);
        waitFor(() -> app.mavlinkDrone.isFollowingWaypoints());
        waitFor(() -> app.mavlinkDrone.getNumWaypointsReached() >= 2);
        // The reached flag is set on the same Waypoint objects that were passed in.
        assertTrue(waypoints.get(1).reached);
    }

    @Test
    public void payloadDataTravelsThroughTheAutopilot() throws Exception {
        final UnifiedApplication app = connected();
        // The payload is attached after the link is up, and its data can reach the app only
        // through the autopilot.
        autopilot.payload = new StandInIgnis();
        // the monitor hands the autopilot's payload data on to the payload
        waitFor(() -> app.ignis.isConnected());
    }

    /** Finds the header of a row in a list by the list's id. */
    static class ExpandableRowListViewAccess {
        /**
         * Returns child 0 of the row at the given index, which is the part a click expands or
         * chooses.
         */
        static View header(Activity activity, int listId, int index) {
            com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView list = activity.findViewById(listId);
            return list.rows.get(index).getChildAt(0);
        }
    }
}
