/* The host's start of the app: Robolectric creates UnifiedApplication from the manifest and this
 * plays the user and the stand-in aircraft for some seconds, printing the monitor's status as it
 * changes. Run it with: mvn -q test -Dtest=RunUnifiedApplication */
package com.garleno.ignis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.sdk.battery.Battery;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class RunUnifiedApplication {
    private UnifiedApplication app;
    private String shown = null;

    private void run(String step, long millis) {
        System.out.println("-- " + step);
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String status = app.periodicDroneMonitor.status;
            if (!status.equals(shown)) {
                shown = status;
                System.out.println("status: " + status);
            }
        }
    }

    @Test
    public void run() {
        app = (UnifiedApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        app.updateGarleNoFolderPermission();
        run("nothing granted", 200);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        run("permissions granted", 200);
        app.getSharedPreferences("preferences", 0).edit().putBoolean("agreed_to_eula", true).commit();
        run("EULA agreed", 200);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.updateGarleNoFolderPermission();
        run("folder access granted, no aircraft switched on", 500);

        Aircraft aircraft = new Aircraft(Model.MAVIC_2_ENTERPRISE_DUAL);
        aircraft.batteries.add(new Battery(aircraft, 0));
        FlightControllerState state = aircraft.getFlightController().getState();
        state.setAircraftLocation(new LocationCoordinate3D(45.5, -122.6, 0f));
        state.setHomeLocation(new LocationCoordinate2D(45.5, -122.6));
        state.setHomeLocationSet(true);
        // The real DJISDKManager has no field to assign a product to; there the SDK finds the
        // aircraft itself and reports it through its registration callback, while this stub takes
        // it by assignment.
        DJISDKManager.getInstance().aircraftInRange = aircraft;
        run("aircraft switched on", 1000);
        aircraft.getFlightController().startTakeoff(null);
        for (int i = 1; i <= 5; i++) {
            state.setAircraftLocation(new LocationCoordinate3D(45.5 + i * 0.0001, -122.6, 10f * i));
            run("flying north, " + 10 * i + " m up", 1000);
            System.out.println("  drone " + app.djiApi.getDroneLatitude() + ", " + app.djiApi.getDroneLongitude()
                    + " altitude " + app.djiApi.getAltitudeAboveReferenceLocation() + " m, battery "
                    + app.djiApi.getMinimumBatteryPercent() + " %");
        }
        for (File log : new File(Environment.getExternalStorageDirectory(), "Ignis/FlightLogs").listFiles()) {
            try {
                List<String> rows = Files.readAllLines(log.toPath());
                System.out.println("flight log " + log.getName() + ", " + (rows.size() - 1) + " rows, the last:");
                System.out.println("  " + rows.get(rows.size() - 1));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // the launcher screen, as the home screen starts it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            run("launcher screen " + screen.getClass().getSimpleName() + " shown", 500);
            // a screenshot of it, as laid out on a 1024 x 600 dp landscape tablet
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File png = new File("target/fly-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + png.getAbsolutePath());
        } catch (ClassNotFoundException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
