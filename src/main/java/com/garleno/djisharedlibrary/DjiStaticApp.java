/*
 * Application base that prepares the process in attachBaseContext, publishes itself as a static
 * singleton in onCreate, and creates the DJI wrapper only when startDjiApi is called.
 */
package com.garleno.djisharedlibrary;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.garleno.djisharedlibrary.dji.DjiApiWrapper;
import com.garleno.sharedlibrary.StaticApp;
import com.secneo.sdk.Helper;

import dji.sdk.sdkmanager.DJIGlobalService;

public abstract class DjiStaticApp extends StaticApp
{
    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static DjiStaticApp djiInstance;
    public DjiApiWrapper djiApi;

    public DjiStaticApp()
    {
        this.djiApi = null;
    }

    public static DjiStaticApp getInstance()
    {
        return djiInstance;
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        // super must run first so that MultiDex and Helper get a base context.
        super.attachBaseContext(context);

        MultiDex.install(this);

        Helper.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        djiInstance = this;

        EnvironmentSensors.init(this);
    }

    public void startDjiApi()
    {
        // The wrapper is created at most once; later calls keep the existing instance.
        if (djiApi == null)
        {
            djiApi = new DjiApiWrapper();
        }
    }

    public void stopDJIService()
    {
        Intent intent = new Intent(this.getContext(), DJIGlobalService.class);
        stopService(intent);
    }

    @Override
    public void clearDropLocations()
    {
        // Delegates to the payload's drone drop list.
        payload.ignisThroughDrone.clearDrops();
    }
}
