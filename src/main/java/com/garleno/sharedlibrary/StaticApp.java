package com.garleno.sharedlibrary;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garleno.sharedlibrary.preferences.Preferences;
import com.garleno.sharedlibrary.units.UnitFormatter;

/** The app's Application base: the singleton that holds the app's shared parts. */
public abstract class StaticApp extends Application {
    private static StaticApp instance;

    public Preferences preferences;
    public UnitFormatter unitFormatter = new UnitFormatter();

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
        instance = this;
        preferences = new Preferences(this);
    }

    public void clearDropLocations() {
    }
}
