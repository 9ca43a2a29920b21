/*
 * Shares location sources among callbacks: each distinct request object gets one started source,
 * and every callback registered under that request receives the source's updates. A source is
 * stopped and unmapped once its last callback is removed, and stop halts all of them. The two maps
 * stay in step, so a source whose callback list empties leaves both.
 */
package app.core;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LocationProviderImpl implements LocationProvider, LocationSource.LocationSourceListener {
    private final Context context;

    private LocationSource activeSource;
    private HashMap<LocationUpdateRequest, LocationSource> sourcesByRequest;
    private HashMap<LocationSource, List<LocationCallback>> listenersBySource;
    private Location lastLocation;
    private File sourceFile;
    private boolean useFileSource;

    public LocationProviderImpl(Context context) {
        this.context = context;

        this.sourcesByRequest = new HashMap<>();
        this.listenersBySource = new HashMap<>();
        // Built with no listener; it only serves getLocation and is not started here.
        this.activeSource = new DeviceLocationSource(this.context, null);
    }

    @Override
    public Location getLocation() {
        return this.activeSource.getLocation();
    }

    @Override
    public void requestUpdates(LocationUpdateRequest request, LocationCallback locationCallback) {
        // Read before getOrCreateSource maps the request, so only the first callback for a request
        // starts the source.
        boolean isNewRequest = this.sourcesByRequest.get(request) == null;

        LocationSource source = this.getOrCreateSource(request);
        // Duplicates are kept: a callback added twice gets each location twice and takes two
        // removeUpdates calls to drop.
        this.addListener(source, locationCallback);

        if (isNewRequest) {
            source.updateRequest(request);
        }
    }

    @Override
    public void removeUpdates(final LocationCallback locationCallback) {
        LocationSource source = this.findAndRemoveListener(locationCallback);
        if (source != null) {
            this.releaseSource(source);
        }
    }

    @Override
    public void onLocationChanged(final LocationSource source, final Location location) {
        List<LocationCallback> listeners = this.listenersBySource.get(source);
        if (listeners != null) {
            // A copy, since a callback may remove itself while the list is iterated.
            for (LocationCallback listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    }

    public void stop() {
        this.clearSources();
    }

    private LocationSource getOrCreateSource(LocationUpdateRequest request) {
        LocationSource source = this.sourcesByRequest.get(request);

        if (source == null) {
            if (useFileSource) {
                source = new FileLocationSource(this.context, this);
                ((FileLocationSource) source).setSourceFile(this.sourceFile);
                // A file source starts from the last known location when one is held.
                if (lastLocation != null) {
                    ((FileLocationSource) source).setLastLocation(this.lastLocation);
                }
            } else {
                source = new DeviceLocationSource(this.context, this);
            }
            // LocationUpdateRequest keeps Object's equals, so two requests with equal settings get
            // separate sources.
            this.sourcesByRequest.put(request, source);
        }

        return source;
    }

    private void releaseSource(LocationSource source) {
        List<LocationCallback> listeners = this.listenersBySource.get(source);
        // A null list means findAndRemoveListener just removed the last callback, so the source is
        // stopped; otherwise it keeps running.
        if (listeners == null) {
            source.updateRequest(null);
            // Unmapped, so a later request for the same object starts a source again.
            this.sourcesByRequest.values().remove(source);
        }
    }

    private void addListener(LocationSource source, LocationCallback locationCallback) {
        List<LocationCallback> listeners = this.listenersBySource.get(source);
        if (listeners == null) {
            listeners = new ArrayList<>();
            this.listenersBySource.put(source, listeners);
        }

        listeners.add(locationCallback);
    }

    private LocationSource findAndRemoveListener(final LocationCallback locationCallback) {
        for (LocationSource source : this.listenersBySource.keySet()) {
            List<LocationCallback> listeners = this.listenersBySource.get(source);
            if (listeners.contains(locationCallback)) {
                // Removes one occurrence, from the first source found. Returning at once after the
                // entry is removed means the key set is never iterated after it changes.
                listeners.remove(locationCallback);
                if (listeners.isEmpty()) {
                    this.listenersBySource.remove(source);
                }
                return source;
            }
        }

        return null;
    }

    private void clearSources() {
        Collection<LocationSource> sources = this.sourcesByRequest.values();

        for (LocationSource source : sources) {
            this.listenersBySource.remove(source);
            source.updateRequest(null);
        }

        // Cleared only after the loop, since clearing earlier would empty the collection being
        // iterated.
        this.sourcesByRequest.clear();
    }
}
