/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {
    private LatLng position;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
