/*
 * Turns MapController's calls into the Google engine's own methods, including wrapping
 * OnReadyListener as this interface's ReadyListener.
 */
package com.elralix.android.commons.map;

import android.graphics.drawable.Drawable;

/**
 * The Google map's names for the MapController calls.
 */
public interface MapEngine extends MapController {

	void restoreCamera();

	MapMarker addCircleMarker(double lat, double lng, int radius, Drawable icon, int color, String title, String snippet);

	void centerOn(Centerable centerable);

	void runWhenReady(ReadyListener listener);

	interface ReadyListener {
		void onReady();
	}

	@Override
	default void restoreState() {
		restoreCamera();
	}

	@Override
	default MapMarker createMarker(double lat, double lng, int radius, Drawable icon, int color, String title,
								   String snippet) {
		return addCircleMarker(lat, lng, radius, icon, color, title, snippet);
	}

	@Override
	default void moveTo(MapEvent event) {
		// Targets that are not Centerable leave the camera where it is.
		if (event instanceof Centerable) {
			centerOn((Centerable) event);
		}
	}

	@Override
	default void runWhenReady(final OnReadyListener listener) {
		// Wrapping selects the ReadyListener overload; passing the OnReadyListener itself would
		// call this same method again.
		runWhenReady(new ReadyListener() {
			@Override
			public void onReady() {
				listener.onReady();
			}
		});
	}
}
