/*
 * Adapts a Google Maps MapView to the map controller. The host screen calls initMap(Bundle, View)
 * to find and create the view, then loadMap to request the map asynchronously. It forwards its
 * lifecycle events, which reach the view only while it exists. Map settings are saved to and
 * loaded from app preferences. Location fixes reach the map through one location source that is
 * attached once the map is initialized.
 */
package app.core;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.map.MapProvider;

public class MapPage extends MapController implements MapProvider {

    private final AppPreferences settingsStore;

    private final MapLocationSource locationSource;

    private MapView mapView;

    public MapPage(Activity activity, TextView attributionView) {
        super(activity, attributionView, Main.isDoubleGisEnabled());
        settingsStore = new AppPreferences(activity);
        locationSource = new MapLocationSource();
    }

    @Override
    protected void initMap() {
        super.initMap();
        // The location source is attached only once the superclass has produced a map;
        // updateLocation feeds fixes into it from then on.
        if (locationSource != null && map != null) {
            map.setLocationSource(locationSource);
        }
    }

    @Override
    protected void applyMapSettings(MapSettings mapSettings) {
        settingsStore.setMapSettings(mapSettings);
    }

    @Override
    protected MapSettings loadSettings() {
        return settingsStore.getMapSettings();
    }

    @Override
    public void initMap(Bundle savedInstanceState, View view) {
        // Controller state is reset before a new view is bound. If there is no R.id.map view,
        // mapView stays null, every lifecycle forwarder below does nothing and loadMap throws.
        super.reset();
        mapView = (MapView) view.findViewById(R.id.map);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
        MapsInitializer.initialize(this.activity);
    }

    @Override
    public void destroyMap() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Cleared so later lifecycle calls skip the destroyed view until initMap binds a new one.
        this.mapView = null;
    }

    @Override
    public void handleLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void resume() {
        if (mapView != null) {
            mapView.onResume();
        }
        // The view resumes before the controller and pauses after it, so the controller runs only
        // while the view is live.
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void loadMap() {
        if (mapView == null) {
            // Precondition: initMap(Bundle, View) must have found the map view first.
            throw new IllegalArgumentException("mapview not created");
        }
        // Once the map is ready the request is skipped, so repeated calls do not fetch it again;
        // this page is passed as the callback.
        if (!isMapReady()) {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void updateLocation(Location location) {
        if (locationSource != null) {
            locationSource.updateLocation(location);
        }
    }

    @Override
    protected void enableMyLocation() {
        // Showing the user's own location follows whether fine-location permission is granted at
        // the moment of this call.
        boolean enable = CompatUtils.checkSelfPermission(activity, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        setLocationVisible(enable);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // When both info-window methods return null, the map shows its default info window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behavior for marker clicks.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }
}
