package app.core;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

/**
 * Hands the Mapbox access token to the Mapbox SDK before a map view is created.
 */
public class MapboxTokens {
    public static void setAccessToken(Context context, String token) {
        Mapbox.setAccessToken(context.getApplicationContext(), token);
    }
}
