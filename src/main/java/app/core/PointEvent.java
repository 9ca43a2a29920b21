package app.core;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.elralix.android.commons.map.MapEvent;

/**
 * A Mapbox map target with a single position.
 */
public interface PointEvent extends MapEvent {
    LatLng getPosition();
}
