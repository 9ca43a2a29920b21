/*
 * Lists what a map view offers its host: choosing a layer, placing circle markers with an icon, a
 * radius and string colors, toggling input, a ready callback, and refresh, resume and release
 * calls.
 */
package com.elralix.android.commons.map;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

public interface MapControl {

	void setLayer(MapLayer layer);

	MapCircle addMarker(double lat, double lon, int size, Drawable icon, int radius,
					 String borderColor, String fillColor);

	void setEnabled(boolean enabled);

	boolean isVisible();


	interface ReadyListener {
		void onReady();
	}

	void setMenu(Menu menu);

	void refresh();

	void resume();

	void release();

	void setOverlayView(View view);

	void setReadyListener(ReadyListener readyListener);
}
