/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.maps;

public class MyLocationViewSettings {
    // The stand-in draws no location view, so the settings have nothing to change.

    public void setEnabled(boolean enabled) {
    }

    public void setAccuracyAlpha(int alpha) {
    }
}
