/*
 * Keeps its single instance in a static field and builds, in onCreate, the app-wide objects the
 * screens share: preferences, the payload link, map annotations, file caches, the flight log, the
 * drone links and bitmaps. The static helpers getContext, getStr and toast all go through that
 * instance, so they work only after onCreate has run. onCreate also picks the MAVLink link from
 * the saved preferences and reconnects a Bluetooth device chosen earlier. It checks access to the
 * storage folder at start and again whenever any activity resumes.
 */
package com.garleno.sharedlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garleno.djisharedlibrary.logging.FlightLog;
import com.garleno.sharedlibrary.elevation_map.ElevationMapManager;
import com.garleno.sharedlibrary.bluetooth.BluetoothConnectionManager;
import com.garleno.sharedlibrary.ignis.IgnisBluetoothSetupActivity;
import com.garleno.sharedlibrary.csv_overlay.CsvCache;
import com.garleno.sharedlibrary.ignis.IgnisThroughDrone;
import com.garleno.sharedlibrary.kmz.KmzCache;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;
import com.garleno.sharedlibrary.mission.Missions;
import com.garleno.sharedlibrary.pdf.GeoPdfCache;
import com.garleno.sharedlibrary.mavlink.MavlinkDrone;
import com.garleno.sharedlibrary.mavlink.MavlinkDroneBluetooth;
import com.garleno.sharedlibrary.mavlink.MavlinkDroneUsb;
import com.garleno.sharedlibrary.preferences.Preferences;
import com.garleno.sharedlibrary.transects.TransectPhotoCoverage;
import com.garleno.sharedlibrary.transects.TransectRegion;
import com.garleno.sharedlibrary.units.UnitFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's Application base: the singleton that holds the app's shared parts. */
public abstract class StaticApp extends Application {
    /**
     * Set once in onCreate and null before that; every static helper below dereferences it.
     */
    private static StaticApp instance;

    // Runtime permissions the app needs before it starts the drone link
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    /**
     * Key of a boolean in the private preferences file named "preferences"; when the key is
     * absent, agreedToEula reads false.
     */
    private static final String AGREED_TO_EULA = "agreed_to_eula";

    public Preferences preferences;
    public UnitFormatter unitFormatter = new UnitFormatter();
    /**
     * Display density in pixels per dp; for example, 2.0 turns a 12 dp size into 24 px.
     */
    public float pixelsPerDp;
    public String appName, packageName, version;
    public Payload payload;
    /**
     * After onCreate this is the same object as payload.ignisThroughDrone.
     */
    public IgnisThroughDrone ignis;
    public WaypointsManager waypointsManager;
    public Geofence geofence;
    public TransectRegion transectRegion;
    public TransectPhotoCoverage transectPhotoCoverage;
    public ElevationMapManager elevationMapManager;
    // Heights from low to high: green, yellow, brown, white
    public int[] colorScale = {Color.rgb(30, 120, 40), Color.rgb(120, 170, 60), Color.rgb(230, 210, 90), Color.rgb(150, 100, 50), Color.rgb(245, 245, 245)};
    public Missions missions;
    public KmzCache kmzCache;
    public GeoPdfCache geoPdfCache;
    public CsvCache csvCache;
    // Video frames laid on the ground, and the map of the fire built from the ones shown
    public ArrayList<ProjectedBitmapAnnotation> projectedVideoOverlays = new ArrayList<>();
    public ProjectedBitmapAnnotation fireMap = new ProjectedBitmapAnnotation();
    public Bitmap homePointImage, droneImage4propsBitmap, droneImage6propsBitmap, aircraftImageMotorsOff;
    public FlightLog flightLogger;
    // The same objects under the names the other version of the payload code reads
    public FlightLog flightLog;
    /**
     * Read from IgnisBluetoothSetupActivity's static field when the instance is constructed,
     * before onCreate; later reassignments of that static field are not followed here.
     */
    public BluetoothConnectionManager bluetoothConnectionManager = IgnisBluetoothSetupActivity.bluetoothConnectionManager;
    public int numPropsInAircraftImage = 4;
    // The MAVLink drone in use: the one the preferences name, Bluetooth unless USB was chosen
    public MavlinkDrone mavlinkDrone;
    public MavlinkDroneBluetooth mavlinkDroneBluetooth;
    public MavlinkDroneUsb mavlinkDroneUsb;
    // Shows controls meant for testing the app
    public boolean isDevelopmentTablet = false;
    // Whether the app may write in its folder; checked at start and whenever a screen resumes
    public boolean cachedHasGarleNoFolderPermission = false;

    public static StaticApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static String getStr(int resId) {
        return instance.getResources().getString(resId);
    }

    public static String getStr(int resId, Object... formatArgs) {
        return instance.getResources().getString(resId, formatArgs);
    }

    /** Shows a short toast; callable from any thread. */
    public static void toast(final String message) {
        // Posting to the main looper lets any thread call this; the toast appears later on the UI
        // thread, and the call returns at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getStr below, and any code called from here that reaches
        // StaticApp statically, finds the instance.
        instance = this;
        preferences = new Preferences(this);
        pixelsPerDp = getResources().getDisplayMetrics().density;
        appName = getStr(R.string.app_name);
        packageName = getPackageName();
        try {
            // The version name comes from the package manager; if the app's own package is not
            // found, version becomes the empty string rather than null.
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        payload = new Payload(BitmapFactory.decodeResource(getResources(), R.drawable.ignition_sphere));
        ignis = payload.ignisThroughDrone;
        waypointsManager = new WaypointsManager();
        geofence = new Geofence();
        transectRegion = new TransectRegion();
        transectPhotoCoverage = new TransectPhotoCoverage();
        elevationMapManager = new ElevationMapManager();
        homePointImage = BitmapFactory.decodeResource(getResources(), R.drawable.home_point);
        droneImage4propsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drone_4_props);
        droneImage6propsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drone_6_props);
        aircraftImageMotorsOff = BitmapFactory.decodeResource(getResources(), R.drawable.aircraft_motors_off);
        flightLogger = new FlightLog();
        flightLog = flightLogger;
        mavlinkDroneBluetooth = new MavlinkDroneBluetooth();
        mavlinkDroneUsb = new MavlinkDroneUsb();
        // Connection type 1 selects the USB link; any other value selects Bluetooth.
        mavlinkDrone = preferences.getPixhawkDeviceConnectionType() == 1 ? mavlinkDroneUsb : mavlinkDroneBluetooth;
        // Must run after both drone links exist, since it configures mavlinkDroneBluetooth's
        // connection manager.
        connectToSavedBluetoothDevice();
        updateGarleNoFolderPermission();
        missions = new Missions();
        kmzCache = new KmzCache();
        geoPdfCache = new GeoPdfCache();
        csvCache = new CsvCache();
        // Only onActivityResumed does any work, so the folder-access flag is refreshed each time
        // any screen comes to the front.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { updateGarleNoFolderPermission(); }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    // The Bluetooth device chosen before, among the paired ones
    private void connectToSavedBluetoothDevice() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Does nothing unless the saved connection type is 2, or when there is no Bluetooth
        // service or adapter.
        if (preferences.getPixhawkDeviceConnectionType() != 2 || bluetoothManager == null || bluetoothManager.getAdapter() == null) {
            return;
        }
        try {
            for (BluetoothDevice device : bluetoothManager.getAdapter().getBondedDevices()) {
                // Matches the saved name against each paired device. When several share that name,
                // each match replaces the previous connection, so the last one iterated wins.
                if (preferences.getPixhawkDeviceName().equals(device.getName())) {
                    mavlinkDroneBluetooth.bluetoothConnectionManager.setBluetoothDevice(device);
                }
            }
        } catch (SecurityException e) {
            // not allowed to use Bluetooth yet; the user chooses the device again
        }
    }

    /** The required runtime permissions not granted yet. */
    public List<String> missingPermissions() {
        // The list is empty when every permission is granted, and it keeps the order of
        // REQUIRED_PERMISSIONS.
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public boolean agreedToEula() {
        // Reads the flag again on each call instead of caching it.
        return getSharedPreferences("preferences", MODE_PRIVATE).getBoolean(AGREED_TO_EULA, false);
    }

    /**
     * The app's folder on shared storage needs all-files access (Android 11 and later) or the
     * storage permission, and must take a file.
     */
    public void updateGarleNoFolderPermission() {
        File folder = new File(Environment.getExternalStorageDirectory(), getStr(R.string.drone_amplified_directory));
        // On API level R and later the all-files-access check decides; earlier versions use the
        // write permission.
        boolean access = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Environment.isExternalStorageManager(folder)
                : checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (access) {
            try {
                folder.mkdirs();
                // A passing permission check does not prove a write will work, so a temporary file
                // is created and deleted, and access holds only if both succeed. mkdirs runs first
                // so the folder exists for the probe.
                File probe = File.createTempFile("access", null, folder);
                access = probe.delete();
            } catch (IOException | SecurityException e) {
                access = false;
            }
        }
        // Stored so screens can read the result without repeating the file probe.
        cachedHasGarleNoFolderPermission = access;
    }

    public boolean isPayloadEnabled() {
        // True once onCreate has built the payload.
        return payload != null;
    }

    public boolean isIgnisEnabled() {
        return isPayloadEnabled();
    }

    public void setNumPropsInAircraftImage(int numProps) {
        numPropsInAircraftImage = numProps;
    }

    public void clearDropLocations() {
    }
}
