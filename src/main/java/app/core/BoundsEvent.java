package app.core;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.elralix.android.commons.map.MapEvent;

/**
 * A Mapbox map target with an area to fit. Null bounds means there is no area.
 */
public interface BoundsEvent extends MapEvent {
    LatLngBounds getBounds();
}
