/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view holding one in-memory MapboxMap.
 */
public class MapView extends FrameLayout {
    /**
     * The change code listeners get after a new style was set.
     */
    public static final int STYLE_LOADED = 6;

    public interface OnMapChangedListener {
        void onMapChanged(int change);
    }

    private final MapboxMap map = new MapboxMap(this);
    private final List<OnMapChangedListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The callback gets the map from the main looper, as the map is ready only after this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) callback.onMapReady(map);
            }
        });
    }

    public void addOnMapChangedListener(OnMapChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnMapChangedListener(OnMapChangedListener listener) {
        listeners.remove(listener);
    }

    void notifyMapChanged(int change) {
        for (OnMapChangedListener listener : new ArrayList<>(listeners)) {
            listener.onMapChanged(change);
        }
    }
}
