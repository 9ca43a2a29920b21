/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public class IconFactory {
    private static IconFactory instance;

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) instance = new IconFactory();
        return instance;
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon();
    }
}
