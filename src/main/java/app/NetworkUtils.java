/*
 * Answers whether the network is available by handing the question to TrackerService.
 */
package app;

import android.content.Context;

import app.core.TrackerService;

public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return TrackerService.isNetworkAvailable(context);
    }
}
