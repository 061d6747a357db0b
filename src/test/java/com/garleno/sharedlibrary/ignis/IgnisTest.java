/*
 * Drives the payload's controls end to end, once through a DJI aircraft's link and once over a
 * paired Bluetooth device, each with two generations of setup and connection screens. Each test
 * starts the app with startBehindTheGates, attaches a StandInIgnis, presses screen handlers
 * directly and then polls the StandInIgnis counters with waitFor. Replies arrive on link threads
 * and through the paused main looper, so every check after a press has to wait rather than assert
 * at once. The Bluetooth connection manager is static on IgnisBluetoothSetupActivity and shared by
 * all tests, which is why disconnect runs after each one and pairedIgnis hands out a new address
 * every time.
 */
package com.garleno.sharedlibrary.ignis;

import static com.garleno.ignis.UnifiedApplicationTest.aircraftInRange;
import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleno.djisharedlibrary.ignis.IgnisDjiSetupActivity;
import com.garleno.ignis.UnifiedApplication;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.standins.StandInIgnis;
import com.garleno.standins.StandInSerialDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.sdk.products.Aircraft;

/** The payload's jobs against the stand-in Ignis, through the drone and over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInSerialDevices.class)
public class IgnisTest {
    /**
     * Advances Robolectric's paused main looper by this much virtual time, running the tasks that
     * fall due within it; real background threads gain nothing from this call.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the looper and the link threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds returns without
        // idling. Otherwise there are up to 200 rounds of 50 ms of looper time plus 10 ms of real
        // sleep, giving about 10 s of looper time and 2 s of wall time. The sleep is what lets the
        // link threads make progress between looper slices.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        // The condition is evaluated once more, so a timeout fails the test here instead of
        // letting the loop fall through silently.
        assertTrue(condition.call());
    }

    @After
    public void disconnect() {
        // Closes whatever link the last test left open on the static manager, so the next test
        // does not start already connected.
        IgnisBluetoothSetupActivity.bluetoothConnectionManager.setBluetoothDevice(null);
    }

    @Test
    public void throughTheDroneDropsAreStoredAndCleared() throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        Aircraft aircraft = aircraftInRange(45.5, -122.6);
        final StandInIgnis ignis = new StandInIgnis();
        ignis.attachTo(aircraft);
        // Both must hold before the setup screen is built, because its buttons act on a link that
        // is already up.
        waitFor(() -> app.ignis.isConnected() && ignis.armed);

        IgnisThroughDroneSetupActivity screen = Robolectric.buildActivity(IgnisThroughDroneSetupActivity.class).setup().get();
        screen.onClickFillA(null);
        screen.onClickInjectMore(null);
        // One press of each button: the device must count exactly one fill and report 110 as its
        // injection amount.
        waitFor(() -> ignis.fillA == 1 && ignis.injectionAmount == 110);

        FlightControllerState state = aircraft.getFlightController().getState();
        state.setFlying(true);
        state.setVelocityX(10f);
        state.setAircraftLocation(new LocationCoordinate3D(45.51, -122.61, 40f));
        // The aircraft's state has to reach the app before dropping starts, because each drop is
        // stamped with the position known at that moment; the check on the first drop's latitude,
        // 45.51, depends on this idle.
        idle(300);
        screen.onClickStartDropping(null);
        waitFor(() -> app.ignis.drops.size() >= 2);
        TextView status = screen.findViewById(R.id.ignis_status_text);
        // The status text must show the same count the app holds, in the form "Spheres dropped:
        // N".
        assertTrue(status.getText().toString().contains("Spheres dropped: " + app.ignis.getDropCount()));
        screen.onClickStopDropping(null);
        waitFor(() -> !ignis.dropping);
        assertEquals(45.51, app.ignis.drops.get(0).position.latitude, 1e-9);

        // the drops survive a restart of the app, until they are cleared
        int stored = app.ignis.drops.size();
        Bitmap sphere = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A new IgnisThroughDrone reads the stored drops when it is constructed, so matching the
        // live count shows the drops were persisted. The 4×4 bitmap only fills its constructor
        // argument.
        assertEquals(stored, new IgnisThroughDrone(sphere).drops.size());
        // the flag a user leaves in the app's folder clears them, and so does the app's call
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Ignis/clear_drop_locations").createNewFile());
        // Gives the app looper time to notice the flag; both the in-memory list and the stored
        // copy must then be empty.
        idle(100);
        assertEquals(0, app.ignis.drops.size());
        assertEquals(0, new IgnisThroughDrone(sphere).drops.size());
        screen.onClickStartDropping(null);
        waitFor(() -> app.ignis.drops.size() >= 1);
        // Clearing through the application call must also empty what a fresh IgnisThroughDrone
        // reads back.
        app.clearDropLocations();
        assertEquals(0, new IgnisThroughDrone(sphere).drops.size());
    }

    @Test
    public void otherVersionsScreenActsThroughTheDroneToo() throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        final StandInIgnis ignis = new StandInIgnis();
        ignis.attachTo(aircraftInRange(45.5, -122.6));
        // Only the link is awaited here, not the armed state, before the second screen sends its
        // commands.
        waitFor(() -> app.ignis.isConnected());
        IgnisDjiSetupActivity screen = Robolectric.buildActivity(IgnisDjiSetupActivity.class).setup().get();
        screen.onClickEmptyB(null);
        screen.onClickAgitate(null);
        // The screen from the djisharedlibrary package acts on the same app.ignis, so its commands
        // reach the device through the aircraft as well.
        waitFor(() -> ignis.emptyB == 1 && ignis.agitations == 1);
    }

    /**
     * A counter shared by every test in the class; each pairing increments it, so no two tests get
     * the same address.
     */
    private static int devices = 0;

    // Each test pairs a device of its own, so links left by earlier tests cannot reach it
    private static BluetoothDevice pairedIgnis(StandInIgnis ignis) {
        // The first call gives 00:11:22:33:44:01 and the second 00:11:22:33:44:02; %02X writes the
        // counter as two hex digits.
        String address = String.format("00:11:22:33:44:%02X", ++devices);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("Ignis 7");
        // The StandInSerialDevices shadow looks sockets up by address, so registering here routes
        // any connection to this address into this StandInIgnis.
        StandInSerialDevices.register(address, ignis);
        // Replaces the bonded set with only this device, so the connection screens list nothing
        // left over from earlier pairings.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @Test
    public void bluetoothScreensConnectAndDriveTheDevice() throws Exception {
        startBehindTheGates();
        final StandInIgnis ignis = new StandInIgnis();
        pairedIgnis(ignis);

        IgnisConnectionActivity connection = Robolectric.buildActivity(IgnisConnectionActivity.class).setup().get();
        // The connection list fills through the looper; without this idle, row 1 does not exist
        // yet.
        idle(100);
        Row row = connection.ignisConnectionOptions.rows.get(1);
        // Inside row 1's header, child 1 is a group whose first child holds the device name.
        assertEquals("Ignis 7", ((TextView) ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getChildAt(0)).getText().toString());
        row.getChildAt(0).performClick();
        Intent next = shadowOf(connection).getNextStartedActivity();
        assertEquals(IgnisBluetoothSetupActivity.class.getName(), next.getComponent().getClassName());

        // The setup screen is built with the very intent the click started, so whatever the
        // connection screen put into it reaches the setup screen.
        final IgnisBluetoothSetupActivity setup = Robolectric.buildActivity(IgnisBluetoothSetupActivity.class, next).setup().get();
        // Waits until the device has answered with its type, which the test expects to be 2,
        // before any command is sent.
        waitFor(() -> setup.ignisBt.getIgnisType() == 2);
        setup.onClickPurgeB(null);
        setup.onClickInjectLess(null);
        setup.onClickStartDropping(null);
        // Only at least one purge is awaited, because the commands arrive in any order; the exact
        // count is checked once dropping has stopped.
        waitFor(() -> ignis.purgeB >= 1 && ignis.injectionAmount == 90 && ignis.dropping);
        setup.onClickStopDropping(null);
        waitFor(() -> !ignis.dropping);
        // one tap, one purge
        assertEquals(1, ignis.purgeB);
        TextView status = setup.findViewById(R.id.ignis_status_text);
        // The status text is set through the looper, so it too is awaited; it must begin with the
        // connected string.
        waitFor(() -> status.getText().toString().startsWith(setup.getString(R.string.ignis_bt_connected)));

        // with that link closed, a device chosen and at once another: the second link works and
        // stays up past the reconnect pause of the links before it
        final StandInIgnis other = new StandInIgnis();
        // Two devices are chosen back to back. The first StandInIgnis is discarded, and only the
        // second may end up linked.
        IgnisBluetoothSetupActivity.bluetoothConnectionManager.setBluetoothDevice(pairedIgnis(new StandInIgnis()));
        IgnisBluetoothSetupActivity.bluetoothConnectionManager.setBluetoothDevice(pairedIgnis(other));
        waitFor(() -> other.armed);
        setup.onClickFillA(null);
        waitFor(() -> other.fillA == 1);
        // Real time, not looper time, so that any reconnect pause left by the earlier links has
        // run out before the link is checked.
        Thread.sleep(1500);
        assertTrue(IgnisBluetoothSetupActivity.bluetoothConnectionManager.connected());
        setup.onClickEmptyA(null);
        waitFor(() -> other.emptyA == 1);
        // Closed here as well as in disconnect, so no link stays open to this test's devices.
        IgnisBluetoothSetupActivity.bluetoothConnectionManager.setBluetoothDevice(null);
    }

    @Test
    public void otherVersionsBluetoothScreensToo() throws Exception {
        final UnifiedApplication app = startBehindTheGates();
        final StandInIgnis ignis = new StandInIgnis();
        pairedIgnis(ignis);
        com.garleno.djisharedlibrary.ignis.IgnisConnectionActivity connection =
                Robolectric.buildActivity(com.garleno.djisharedlibrary.ignis.IgnisConnectionActivity.class).setup().get();
        idle(100);
        RecyclerView list = connection.findViewById(R.id.ignis_communication_option_list);
        // A RecyclerView creates no child views until it is measured and laid out; 480×800 is
        // enough room for the first row to appear.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The older screen stores its choice in the app's own bluetoothConnectionManager field
        // rather than the static one.
        assertEquals("Ignis 7", app.bluetoothConnectionManager.getBluetoothDevice().getName());

        final com.garleno.djisharedlibrary.ignis.IgnisBluetoothSetupActivity setup =
                Robolectric.buildActivity(com.garleno.djisharedlibrary.ignis.IgnisBluetoothSetupActivity.class).setup().get();
        waitFor(() -> app.bluetoothConnectionManager.connected());
        setup.onClickFillB(null);
        waitFor(() -> ignis.fillB >= 1);
        app.bluetoothConnectionManager.setBluetoothDevice(null);
        // Setting no device drops the link at once, without waiting.
        assertFalse(app.bluetoothConnectionManager.connected());
    }
}
