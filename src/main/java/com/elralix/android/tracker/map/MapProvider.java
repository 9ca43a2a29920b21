/*
 * Adds to the shared map controller what MapFragment needs: drawing a location, saving state,
 * creating and destroying the map, and handling low memory.
 */
package com.elralix.android.tracker.map;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.elralix.android.commons.map.MapController;

public interface MapProvider extends MapController {

    public void updateLocation(Location location);

    public void saveState(Bundle outState);

    public void initMap(Bundle savedInstanceState, View view);

    public void destroyMap();

    public void handleLowMemory();
}
