package com.elralix.android.commons.map;

/**
 * Something drawn on the map that MapControl.setLayer can bring into view.
 */
public interface MapLayer {
}
