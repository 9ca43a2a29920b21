package app.core;

import android.content.Context;

import net.danlew.android.joda.JodaTimeAndroid;

public class AppInitializer {
    /**
     * Loads the time zone data; call once when the application starts.
     */
    public static void init(Context context) {
        JodaTimeAndroid.init(context);
    }
}
