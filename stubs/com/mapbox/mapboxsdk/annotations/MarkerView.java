/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView extends Marker {
    public MarkerView(MarkerViewOptions options) {
        super(options.position);
    }

    /**
     * Nothing is drawn, so there is nothing to show or hide.
     */
    public void setVisible(boolean visible) {
    }
}
