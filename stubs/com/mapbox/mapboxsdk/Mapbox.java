/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public class Mapbox {
    /**
     * No tiles are fetched, so the token is not kept.
     */
    public static void setAccessToken(Context context, String token) {
    }
}
