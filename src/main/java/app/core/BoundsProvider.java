/*
 * Supplies geographic bounds for something the map can center on.
 */
package app.core;

import com.google.android.gms.maps.model.LatLngBounds;
import com.elralix.android.commons.map.Centerable;

public interface BoundsProvider extends Centerable {
    LatLngBounds getBounds();
}
