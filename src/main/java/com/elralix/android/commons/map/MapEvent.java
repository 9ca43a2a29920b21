package com.elralix.android.commons.map;

/**
 * A target that MapController.moveTo can move the camera to.
 */
public interface MapEvent extends MapLayer {
}
