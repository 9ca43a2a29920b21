package com.elralix.android.commons.map;

/**
 * A circle drawn around a pin; setCenter moves both.
 */
public interface MapCircle extends MapLayer {
	void setCenter(double lat, double lng);
}
