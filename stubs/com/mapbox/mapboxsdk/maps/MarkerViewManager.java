/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.maps;

public class MarkerViewManager {
    /**
     * Marker views are not drawn by the stand-in, so there is nothing to lay out again.
     */
    public void invalidateViewMarkersInVisibleRegion() {
    }
}
