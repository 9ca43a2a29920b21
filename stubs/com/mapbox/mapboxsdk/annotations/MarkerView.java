/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView extends Marker {
    private boolean visible = true;
    private final float anchorU, anchorV;

    public MarkerView(MarkerViewOptions options) {
        super(options.position, options.title, options.snippet, options.icon);
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
