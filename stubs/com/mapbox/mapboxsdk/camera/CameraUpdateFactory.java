/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng target, double zoom) {
        return newCameraPosition(new CameraPosition(target, zoom));
    }

    /**
     * Centers on the bounds at the largest zoom whose 256-pixel world tile still holds the bounds
     * and the padding inside a view of the map's size.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap map) {
                double width = Math.max(1, map.getWidth() - 2 * padding);
                double height = Math.max(1, map.getHeight() - 2 * padding);
                double lngSpan = Math.max(bounds.getLongitudeSpan(), 1e-9);
                double latSpan = Math.max(bounds.getLatitudeSpan(), 1e-9);
                double zoom = Math.min(Math.log(width * 360 / (256 * lngSpan)), Math.log(height * 170 / (256 * latSpan)))
                        / Math.log(2);
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
