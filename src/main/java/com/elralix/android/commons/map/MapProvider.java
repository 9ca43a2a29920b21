package com.elralix.android.commons.map;

import com.elralix.android.tracker.R;

/**
 * Entries give the name resource, min zoom, max zoom, restricted flag and default zoom. Only
 * doublegis is restricted, with a narrower range (2 to 16) and a lower default of 13.5.
 */
public enum MapProvider {

	google(R.string.map_type_google, 0, 21, false, 16.0f),

	satellite(R.string.map_type_satellite, 0, 21, false, 16.0f),

	hybrid(R.string.map_type_hybrid, 0, 21, false, 16.0f),

	terrain(R.string.map_type_terrain, 0, 21, false, 16.0f),

	osmmapnik(R.string.map_type_osm, 2, 18, false, 16.0f),

	wikimapia(R.string.map_type_wikimapia, 2, 20, false, 16.0f),

	osm(R.string.map_type_mapquest, 2, 18, false, 16.0f),

	rumap(R.string.map_type_rumap, 2, 19, false, 16.0f),

	mapbox(R.string.map_type_mapbox, 2, 18, false, 16.0f),

	doublegis(R.string.map_type_doublegis, 2, 16, true, 13.5f);

	public final int     nameResId;
	public final int     minZoom;
	public final int     maxZoom;
	public final boolean isRestricted;
	public final float   defaultZoom;

	MapProvider(int nameResId, int minZoom, int maxZoom, boolean isRestricted, float defaultZoom) {
		this.nameResId = nameResId;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.isRestricted = isRestricted;
		this.defaultZoom = defaultZoom;
	}

	/**
	 * Returns the first provider whose name resource matches, or null when none does.
	 */
	public static MapProvider fromNameResId(int resId) {
		for (MapProvider mapType : values()) {
			if (mapType.nameResId == resId)
				return mapType;
		}
		return null;
	}
}
