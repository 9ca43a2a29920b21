/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double north, south, east, west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public double getLatitudeSpan() {
        return north - south;
    }

    public double getLongitudeSpan() {
        return east - west;
    }

    public static class Builder {
        private double north = -90, south = 90, east = -180, west = 180;
        private int count;

        public Builder include(LatLng point) {
            north = Math.max(north, point.getLatitude());
            south = Math.min(south, point.getLatitude());
            east = Math.max(east, point.getLongitude());
            west = Math.min(west, point.getLongitude());
            count++;
            return this;
        }

        public LatLngBounds build() {
            if (count < 2) throw new IllegalStateException("Bounds need at least two points");
            return new LatLngBounds(north, east, south, west);
        }
    }
}
