/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the fragment holding the map; it makes a stand-in MapView and hands its map over once started. */
package com.mapbox.mapboxsdk.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

    public static SupportMapFragment newInstance(MapboxMapOptions options) {
        // The options are ignored, unlike Mapbox, which applies them to the map it makes.
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliver();
    }

    private void deliver() {
        if (mapView == null || !isAdded()) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!callbacks.isEmpty()) {
                    callbacks.remove(0).onMapReady(mapView.map);
                }
            }
        });
    }
}
