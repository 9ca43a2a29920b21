package com.elralix.android.commons.map;

/**
 * The camera, map type and traffic layer kept in the mapSettings preference (as JSON).
 */
public class MapSettings {
	public double lat;
	public double lng;
	public float zoom;
	public MapType type;
	public boolean traffic;

	public MapSettings() {
	}

	public MapSettings(double lat, double lng, float zoom, MapType type, boolean traffic) {
		this.lat = lat;
		this.lng = lng;
		this.zoom = zoom;
		this.type = type;
		this.traffic = traffic;
	}
}
