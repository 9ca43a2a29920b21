/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {
    private LatLng position;
    private final String title;
    private final String snippet;
    private final Icon icon;

    Marker(LatLng position, String title, String snippet, Icon icon) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Icon getIcon() {
        return icon;
    }
}
