package app.core;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.elralix.android.commons.map.MapMarker;

/**
 * The Mapbox twin of SimpleCircleMarker: a pin with a circle of the given radius around it, with
 * the same fixed opacities. A radius of 0 draws no circle.
 */
public class MarkerViewImpl implements MapMarker, BoundsEvent, PointEvent {
    private final int radius;
    private final MarkerView marker;
    private final Polygon circle;

    public MarkerViewImpl(BaseMapController controller, double lat, double lng, int radius, Drawable icon, int color,
                          String title, String snippet) {
        this.radius = radius;
        LatLng position = new LatLng(lat, lng);
        circle = radius <= 0 ? null : controller.mapboxMap.addPolygon(new PolygonOptions()
                .addAll(BaseMapController.buildCircle(position, radius))
                .fillColor(BitmapRenderer.withAlpha(color, 0.07f))
                .strokeColor(BitmapRenderer.withAlpha(color, 0.33f)));
        marker = controller.addMarkerWithInfo(position, controller.getDimens().drawableToBitmap(icon), title, snippet);
    }

    @Override
    public LatLng getPosition() {
        return marker.getPosition();
    }

    @Override
    public void setPosition(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);
        marker.setPosition(position);
        if (circle != null) circle.setPoints(BaseMapController.buildCircle(position, radius));
    }

    /**
     * Null without a circle, so the map centers on the pin instead.
     */
    @Override
    public LatLngBounds getBounds() {
        if (circle == null) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : circle.getPoints()) {
            builder.include(point);
        }
        return builder.build();
    }
}
