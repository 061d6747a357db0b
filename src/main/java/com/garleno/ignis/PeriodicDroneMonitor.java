/*
 * Runs a recurring pass that keeps the app's drones in sync with the rest of the app. Each pass
 * updates the MAVLink drone, starts the DJI API only after permissions, the EULA and the folder
 * permission are all satisfied, or else drives it once it exists. It passes each connected drone's
 * position, velocity and waypoint progress to the waypoints manager and feeds the flight logger.
 * `status` holds the current DJI-side message for other code to read. `uasPreviouslyActivated`
 * carries the activation state between passes so that dropping starts or stops only when it
 * changes.
 */
package com.garleno.ignis;

import android.os.Debug;
import android.util.Log;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.Task;

import java.text.DecimalFormat;

class PeriodicDroneMonitor extends Task {
	String status = "";
	private boolean uasPreviouslyActivated = false;
	
	PeriodicDroneMonitor() { super(50); }

	/**
	 * Native heap figures are converted from bytes to megabytes by dividing by 1048576, so 3145728
	 * bytes is logged as 3.00MB.
	 */
	private static void logHeap() {
		double allocated, total, free;
		allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0;
		total = Debug.getNativeHeapSize() / 1048576.0;
		free = Debug.getNativeHeapFreeSize() / 1048576.0;
		// Both the minimum and maximum fraction digits are fixed at two, so every figure shows
		// exactly two decimals, including the whole-megabyte Java heap values below.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		Log.d("PeriodicDroneMonitor", "debug. =================================");
		Log.d("PeriodicDroneMonitor", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(total) + "MB (" + df.format(free) + "MB free)");
		// whole megabytes only (integer division)
		allocated = Runtime.getRuntime().totalMemory() / (1024 * 1024);
		total = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		free = Runtime.getRuntime().freeMemory() / (1024 * 1024);
		Log.d("PeriodicDroneMonitor", "debug.memory: allocated: " + df.format(allocated) + "MB of " + df.format(total) + "MB (" + df.format(free) + "MB free)");
	}

	@Override
	protected void task() {
		// The cast assumes the running application object is a UnifiedApplication.
		UnifiedApplication app = (UnifiedApplication)StaticApp.getInstance();
		app.mavlinkDrone.update();
		if( app.isPayloadEnabled() && app.mavlinkDrone.isConnected() ) { app.payload.checkForPackets(app.mavlinkDrone); }
		if( app.djiApi == null ) {
			// Only the first unmet requirement is reported, checked in this order: missing
			// permissions, then the EULA, then folder permission.
			if( !app.missingPermissions().isEmpty() || !app.agreedToEula() || !app.cachedHasGarleNoFolderPermission ) {
				if( !app.missingPermissions().isEmpty() ) { status = StaticApp.getStr(R.string.missing_permissions); }
				else if( !app.agreedToEula() ) { status = StaticApp.getStr(R.string.eula_dialogue_header); }
				else { status = StaticApp.getStr(R.string.missing_da_folder_permission); }
			}
			else {
				status = "";
				app.startDjiApi();
			}
		}
		else {
			// While the DJI API exists, `status` is replaced on every pass by whatever manage()
			// returns.
			status = app.djiApi.manage();
			if( app.isPayloadEnabled() ) { app.payload.checkForPackets(app.djiApi); }
			app.waypointsManager.notifyUasState(
				app.djiApi.getDroneLatitude(),
				app.djiApi.getDroneLongitude(),
				app.djiApi.getAltitudeAboveReferenceLocation(),
				app.djiApi.getReferenceLatitude(),
				app.djiApi.getReferenceLongitude(),
				app.djiApi.getMaxFlightAltitudeOrMaxMaxFlightAltitude(),
				app.djiApi.getVelocityNorth(),
				app.djiApi.getVelocityEast(),
				app.djiApi.getVelocityDown(),
				app.djiApi.getYaw(),
				app.djiApi.isFollowingWaypoints(),
				app.djiApi.getNumWaypointsReached()
			);
			// A NaN latitude or longitude means no valid position yet, so the flight logger is
			// skipped for that pass.
			if( app.djiApi.isConnected() && ( !Double.isNaN(app.djiApi.getDroneLatitude()) && !Double.isNaN(app.djiApi.getDroneLongitude()) ) ) {
				// connected with a valid position. update flight logger
				app.flightLogger.setLoggingState(app.djiApi, app.djiApi.isFlying());
				app.flightLogger.noteState(app.djiApi);
			}
		}

		if( app.mavlinkDrone.isConnected() ) {
			// after the DJI drone's, so that a connected MAVLink drone's state counts; it has no
			// maximum flight altitude to report: NaN, unknown
			app.waypointsManager.notifyUasState(app.mavlinkDrone.getDroneLatitude(), app.mavlinkDrone.getDroneLongitude(),
				app.mavlinkDrone.getAltitudeAboveTakeoffLocation(), app.mavlinkDrone.getHomeLatitude(), app.mavlinkDrone.getHomeLongitude(),
				Double.NaN, app.mavlinkDrone.getVelocityNorth(), app.mavlinkDrone.getVelocityEast(), app.mavlinkDrone.getVelocityDown(),
				app.mavlinkDrone.getYaw(), app.mavlinkDrone.isFollowingWaypoints(), app.mavlinkDrone.getNumWaypointsReached());
		}

		// Compares against the previous pass to act only on a change: stop dropping when
		// activation ends, drop a group when it begins, for either drone.
		if( uasPreviouslyActivated ) {
			// potential autoStop case.
			if( !app.waypointsManager.isUasActivated() ) {
				app.payload.ignis.stopDropping();
			}
		}
		else {
			// potential autoStart case.
			if( app.waypointsManager.isUasActivated() ) {
				// Runs only on the pass where activation first turns true, so a group is not
				// dropped again on every pass.
				app.payload.ignis.dropGroup(10000,false);
			}
		}
		
		// This must stay last, because the next pass compares against it to detect a change.
		uasPreviouslyActivated = app.waypointsManager.isUasActivated();
	}
}
