/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.style.layers;

/**
 * The stand-in loads no style, so MapboxMap.getLayer finds no layer and none is ever made.
 */
public abstract class Layer {
    public void setProperties(PropertyValue<?>... values) {
    }
}
