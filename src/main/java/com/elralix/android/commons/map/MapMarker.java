package com.elralix.android.commons.map;

/**
 * A pin with its radius circle; setCenter is setPosition.
 */
public interface MapMarker extends MapCircle {
	void setPosition(double lat, double lng);

	@Override
	default void setCenter(double lat, double lng) {
		setPosition(lat, lng);
	}
}
