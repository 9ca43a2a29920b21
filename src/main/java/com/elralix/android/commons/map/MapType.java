package com.elralix.android.commons.map;

import com.elralix.android.tracker.R;

/**
 * Entries give the name resource, min zoom, max zoom, restricted flag, default zoom and the menu
 * item that selects the type. Only doublegis is restricted, with a narrower range (2 to 16) and a
 * lower default of 13.5.
 */
public enum MapType {

	google(R.string.map_type_google, 0, 21, false, 16.0f, R.id.map_type_google),

	satellite(R.string.map_type_satellite, 0, 21, false, 16.0f, R.id.map_type_satellite),

	hybrid(R.string.map_type_hybrid, 0, 21, false, 16.0f, R.id.map_type_hybrid),

	terrain(R.string.map_type_terrain, 0, 21, false, 16.0f, R.id.map_type_terrain),

	osmmapnik(R.string.map_type_osm, 2, 18, false, 16.0f, R.id.map_type_osmmapnik),

	wikimapia(R.string.map_type_wikimapia, 2, 20, false, 16.0f, R.id.map_type_wikimapia),

	osm(R.string.map_type_mapquest, 2, 18, false, 16.0f, R.id.map_type_osm),

	rumap(R.string.map_type_rumap, 2, 19, false, 16.0f, R.id.map_type_rumap),

	mapbox(R.string.map_type_mapbox, 2, 18, false, 16.0f, R.id.map_type_mapbox),

	doublegis(R.string.map_type_doublegis, 2, 16, true, 13.5f, R.id.map_type_doublegis);

	public final int     nameResId;
	public final int     minZoom;
	public final int     maxZoom;
	public final boolean isRestricted;
	public final float   defaultZoom;
	public final int     menuItemId;
	/**
	 * Whether the tile source already serves double-size tiles; none of these does.
	 */
	public final boolean highResTiles = false;

	MapType(int nameResId, int minZoom, int maxZoom, boolean isRestricted, float defaultZoom, int menuItemId) {
		this.nameResId = nameResId;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.isRestricted = isRestricted;
		this.defaultZoom = defaultZoom;
		this.menuItemId = menuItemId;
	}

	/**
	 * Returns the first provider whose name resource matches, or null when none does.
	 */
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
