/*
 * Base for a map marker paired with an optional circle, whose radius is in meters; subclasses
 * build it by calling createCircle and assigning marker. The circle's stroke and fill alpha come
 * from the overridable opacity hooks, which by default turn the radius into a clamped linear
 * opacity. setPosition moves marker and circle together, and getBounds turns the circle into the
 * box that MapController.centerOn animates to.
 */
package app.core;

import android.graphics.Color;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.elralix.android.commons.map.MapMarker;

public abstract class CircleMarker implements BoundsProvider, MapMarker {

    public static final int CIRCLE_COLOR = Color.parseColor("#FF7B7B7A");

    protected Circle circle;
    protected Marker marker;

    /**
     * A null radius leaves circle null, so getBounds later returns null and centerOn falls back to
     * the marker position. The opacity hooks are virtual calls, so a subclass calling this from
     * its constructor gets its overridden values.
     */
    protected void createCircle(MapController controller, LatLng position, Integer radius, int borderColor) {
        circle = radius == null ? null : controller.map.addCircle(new CircleOptions()
                .center(position)
                .radius(radius)
                .strokeWidth(controller.dimens.thinStrokeWidth)
                .fillColor(BitmapRenderer.withAlpha(borderColor, getFillOpacity(radius)))
                .strokeColor(BitmapRenderer.withAlpha(borderColor, getStrokeOpacity(radius)))
                .zIndex(2));
    }

    protected float getStrokeOpacity(int radius) {
        return strokeOpacityForZoom(radius);
    }

    protected float getFillOpacity(int radius) {
        return fillOpacityForZoom(radius);
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    @Override
    public void setPosition(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);
        if (marker != null) marker.setPosition(position);
        if (circle != null) circle.setCenter(position);
    }

    /**
     * Builds the box from the four points one radius away at bearings 0, 90, 180 and 270 degrees,
     * so the whole circle fits inside it. No circle, or a radius of 0.1 m or less, gives null.
     */
    @Override
    public LatLngBounds getBounds() {
        LatLng center = marker.getPosition();
        if (circle == null) return null;
        double radius = circle.getRadius();

        if (radius <= 0.1) {
            return null;
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();

        return builder
                .include(SphericalUtil.computeOffset(center, radius, 0))
                .include(SphericalUtil.computeOffset(center, radius, 90))
                .include(SphericalUtil.computeOffset(center, radius, 180))
                .include(SphericalUtil.computeOffset(center, radius, 270))
                .build();
    }

    /**
     * Linear in radius and clamped to 0.1..0.33. The slope puts exactly 0.33 at radius 66 and 0.1
     * at radius 150, so radius 100 gives about 0.237, anything up to 66 gives 0.33 and anything
     * from 150 up gives 0.1.
     */
    public static float strokeOpacityForZoom(int radius) {
        float opacity = 0.5107143f - 0.0027380954f * radius;
        if (opacity < 0.1f) {
            opacity = 0.1f;
        } else if (opacity > 0.33f) {
            opacity = 0.33f;
        }
        return opacity;
    }

    /**
     * Uses the same 66..150 span as the stroke: 0.07 up to radius 66, falling linearly to 0 at
     * radius 150, so radius 100 gives about 0.042.
     */
    public static float fillOpacityForZoom(int radius) {
        float opacity = 0.125f - 0.00083333335f * radius;
        if (opacity < 0.0f) {
            opacity = 0.0f;
        } else if (opacity > 0.07f) {
            opacity = 0.07f;
        }

        return opacity;
    }
}
