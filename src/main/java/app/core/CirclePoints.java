package app.core;

import com.google.maps.android.SphericalUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Points on a circle of the earth's surface.
 */
public class CirclePoints {
    /**
     * The point radius metres from center in the given direction (degrees clockwise from north).
     */
    public static LatLng pointAt(LatLng center, int radius, int degrees) {
        com.google.android.gms.maps.model.LatLng p = SphericalUtil.computeOffset(
                new com.google.android.gms.maps.model.LatLng(center.getLatitude(), center.getLongitude()),
                radius, degrees);
        return new LatLng(p.latitude, p.longitude);
    }
}
