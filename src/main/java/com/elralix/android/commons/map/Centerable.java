package com.elralix.android.commons.map;

/**
 * A target that MapEngine.centerOn can center the map on.
 */
public interface Centerable extends MapEvent {
}
