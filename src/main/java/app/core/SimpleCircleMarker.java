/*
 * A CircleMarker whose circle always gets the maximum stroke and fill opacities, 0.33 and 0.07,
 * whatever its radius; MapController.addCircleMarker returns one.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

public class  SimpleCircleMarker extends CircleMarker {
    public SimpleCircleMarker(MapController controller, double lat, double lng, int radius, Drawable icon, int circleColor, String title, String snippet) {
        LatLng position = new LatLng(lat, lng);
        // The circle is created before the marker, and its opacities come from the overrides below
        // even though this runs in the constructor.
        createCircle(controller, position, radius, circleColor);
        marker = controller.addMarker(position, controller.getDimens().drawableToBitmap(icon), title, snippet);
    }

    @Override
    protected float getStrokeOpacity(int radius) {
        return 0.33f;
    }

    @Override
    protected float getFillOpacity(int radius) {
        return 0.07f;
    }
}
