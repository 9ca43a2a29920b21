/*
 * Starts, stops and reports the state of location support; the Factory keeps a Context and returns
 * a new LocationServiceImpl for it on each create call.
 */
package app.core;

import android.content.Context;

public interface LocationService {
    void start();

    void stop();

    final class Factory {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        public LocationService create() {
            return new LocationServiceImpl(this.context);
        }
    }

    boolean isActive();
}
