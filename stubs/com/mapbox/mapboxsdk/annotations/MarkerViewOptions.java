/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerViewOptions {
    LatLng position;

    // Nothing is drawn: the anchors, icon, title and snippet are not kept.

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions anchor(float u, float v) {
        return this;
    }

    public MarkerViewOptions infoWindowAnchor(float u, float v) {
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        return this;
    }

    public MarkerViewOptions title(String title) {
        return this;
    }

    public MarkerViewOptions snippet(String snippet) {
        return this;
    }
}
