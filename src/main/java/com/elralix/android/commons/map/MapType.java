package com.elralix.android.commons.map;

import com.elralix.android.tracker.R;

/**
 * The map types: the same entries as MapProvider, with the menu item that selects each type and
 * whether its tile source already serves double-size tiles.
 */
public enum MapType {

	google(R.string.map_type_google, R.id.map_type_google, 0, 21, false, 16.0f, false),

	satellite(R.string.map_type_satellite, R.id.map_type_satellite, 0, 21, false, 16.0f, false),

	hybrid(R.string.map_type_hybrid, R.id.map_type_hybrid, 0, 21, false, 16.0f, false),

	terrain(R.string.map_type_terrain, R.id.map_type_terrain, 0, 21, false, 16.0f, false),

	osmmapnik(R.string.map_type_osm, R.id.map_type_osmmapnik, 2, 18, false, 16.0f, false),

	wikimapia(R.string.map_type_wikimapia, R.id.map_type_wikimapia, 2, 20, false, 16.0f, false),

	osm(R.string.map_type_mapquest, R.id.map_type_osm, 2, 18, false, 16.0f, false),

	rumap(R.string.map_type_rumap, R.id.map_type_rumap, 2, 19, false, 16.0f, false),

	mapbox(R.string.map_type_mapbox, R.id.map_type_mapbox, 2, 18, false, 16.0f, false),

	doublegis(R.string.map_type_doublegis, R.id.map_type_doublegis, 2, 16, true, 13.5f, false);

	public final int     nameResId;
	public final int     menuItemId;
	public final int     minZoom;
	public final int     maxZoom;
	public final boolean isRestricted;
	public final float   defaultZoom;
	public final boolean highResTiles;

	MapType(int nameResId, int menuItemId, int minZoom, int maxZoom, boolean isRestricted, float defaultZoom,
			boolean highResTiles) {
		this.nameResId = nameResId;
		this.menuItemId = menuItemId;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.isRestricted = isRestricted;
		this.defaultZoom = defaultZoom;
		this.highResTiles = highResTiles;
	}

	public static MapType fromNameResId(int resId) {
		for (MapType mapType : values()) {
			if (mapType.nameResId == resId)
				return mapType;
		}
		return null;
	}

	/**
	 * Returns the type whose menu item has this id, or null for any other item.
	 */
	public static MapType fromMenuItemId(int itemId) {
		for (MapType mapType : values()) {
			if (mapType.menuItemId == itemId)
				return mapType;
		}
		return null;
	}
}
