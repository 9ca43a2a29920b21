package com.elralix.android.commons.map;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

/**
 * A map backend as the map tab and the task details drive it. The MapControl calls are served by
 * the members of this interface under their names here.
 */
public interface MapController extends MapControl {

	boolean isReady();

	void loadMap();

	/**
	 * Keeps the camera for restoreState and stores it with the map type as MapSettings.
	 */
	void saveState();

	void restoreState();

	void showMapTypeMenu(View anchor);

	void updateMapTypeMenu(Menu menu);

	void setMyLocationEnabled(boolean enabled);

	MapMarker createMarker(double lat, double lng, int radius, Drawable icon, int color, String title, String snippet);

	void moveTo(MapEvent event);

	void runWhenReady(OnReadyListener listener);

	/**
	 * The listener runs each time the map has loaded and been set up.
	 */
	void setOnMapLoadedListener(OnMapLoadedListener listener);

	interface OnReadyListener {
		void onReady();
	}

	interface OnMapLoadedListener {
		void onMapLoaded();
	}

	default boolean isMapReady() {
		return isReady();
	}

	/**
	 * Shows or hides the device's location on the map.
	 */
	default void setLocationVisible(boolean visible) {
		setMyLocationEnabled(visible);
	}

	/**
	 * The camera kept by the last pause is put back.
	 */
	@Override
	default void resume() {
		restoreState();
	}

	/**
	 * The camera and type are saved, so the next start opens where this one left.
	 */
	default void pause() {
		saveState();
	}

	default void createOptionsMenu(Menu menu) {
		updateMapTypeMenu(menu);
	}

	@Override
	default void setLayer(MapLayer layer) {
		if (layer instanceof MapEvent) {
			moveTo((MapEvent) layer);
		}
	}

	@Override
	default MapCircle addMarker(double lat, double lon, int radius, Drawable icon, int color, String title,
								String snippet) {
		return createMarker(lat, lon, radius, icon, color, title, snippet);
	}

	@Override
	default void setEnabled(boolean enabled) {
		setMyLocationEnabled(enabled);
	}

	@Override
	default boolean isVisible() {
		return isReady();
	}

	@Override
	default void setMenu(Menu menu) {
		updateMapTypeMenu(menu);
	}

	@Override
	default void refresh() {
		loadMap();
	}

	@Override
	default void release() {
		pause();
	}

	@Override
	default void setOverlayView(View view) {
		showMapTypeMenu(view);
	}

	@Override
	default void setReadyListener(final ReadyListener readyListener) {
		runWhenReady(new OnReadyListener() {
			@Override
			public void onReady() {
				readyListener.onReady();
			}
		});
	}
}
