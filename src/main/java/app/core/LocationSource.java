/*
 * Serves as the base for a location feed: updateRequest stores the request, then calls onStart for
 * a non-null one and onStop for null. Subclasses read the stored request through getRequest and
 * report fixes to the listener, which may be null.
 */
package app.core;

import android.content.Context;
import android.location.Location;

public abstract class LocationSource {
    private final Context context;
    private final LocationSourceListener listener;

    private LocationUpdateRequest request;

    public LocationSource(Context context, LocationSourceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateRequest(LocationUpdateRequest request) {
        // Stored before the hook runs, so onStart sees the new request; a second non-null request
        // calls onStart again without an onStop first.
        this.request = request;
        if (request != null) {
            onStart();
        } else {
            onStop();
        }
    }

    protected Context getContext() {
        return this.context;
    }

    protected LocationSourceListener getListener() {
        return this.listener;
    }

    protected LocationUpdateRequest getRequest() {
        return this.request;
    }

    public abstract Location getLocation();
    protected abstract void onStart();
    protected abstract void onStop();

    public interface LocationSourceListener {
        void onLocationChanged(LocationSource source, Location location);
    }
}
