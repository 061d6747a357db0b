/*
 * When the application is created, it runs the base setup first and then starts the periodic drone
 * monitor.
 */
package com.garleno.ignis;

import com.garleno.djisharedlibrary.DjiStaticApp;

public class UnifiedApplication extends DjiStaticApp {
    public PeriodicDroneMonitor periodicDroneMonitor;
    @Override
    public void onCreate() {
		super.onCreate();
		periodicDroneMonitor = new PeriodicDroneMonitor();
		periodicDroneMonitor.start();
	}
}
