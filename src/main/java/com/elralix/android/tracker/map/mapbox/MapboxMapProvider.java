/*
 * Mapbox map for the tracker screen, driven by MapFragment. initMap binds the center button and
 * creates the MapView from the fragment's view. loadMap then asks for the map asynchronously, and
 * onMapReady hands it to the base controller and turns off the built-in location layer.
 * updateLocation always records the last position but draws the marker only once a map exists. Map
 * settings are kept in the app preferences, and lifecycle calls go to the MapView until destroyMap
 * clears it.
 */
package com.elralix.android.tracker.map.mapbox;

import app.core.AppPreferences;
import app.core.BaseMapController;
import app.core.ContextColors;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.map.MapProvider;

public class MapboxMapProvider extends BaseMapController implements MapProvider {

  private final AppPreferences settings;
  private MapView mapView;
  private MarkerView locationMarker;
  private LatLng lastLatLng;
  /**
   * Size for the marker bitmap, computed once from 12.0 through dimens.dp.
   */
  private final int markerSize;

  protected Unbinder unbinder;

  public MapboxMapProvider(Activity activity, TextView mapLegalNotice) {
    super(activity, mapLegalNotice);
    settings = new AppPreferences(activity);
    markerSize = (int) dimens.dp(12.0F);
  }

  @Override
  protected void applySettings(MapSettings settings) {
    this.settings.setMapSettings(settings);
  }

  @Override
  protected MapSettings getSettings() {
      return settings.getMapSettings();
  }

  @Override
  public void initMap(Bundle savedInstanceState, View view) {
    // The access token is set up first, then the MapView receives the saved bundle so it can
    // restore its state.
    super.initAccessToken();
    unbinder = ButterKnife.bind(this, view);
    mapView = (MapView) view.findViewById(R.id.map);
    // Without a map view, the other lifecycle calls are skipped, but loadMap throws.
    if(mapView != null) {
      mapView.onCreate(savedInstanceState);
    }
  }

  @Override
  public void destroyMap() {
    if(mapView != null) {
      mapView.onDestroy();
    }
    // After this, loadMap throws until initMap runs again. The marker belonged to the destroyed
    // map, so the next map gets its own.
    mapView = null;
    locationMarker = null;
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  /**
   * Does nothing until both a recorded position and a map exist; otherwise it animates the camera
   * to the last position.
   */
  @OnClick(R.id.centerMapButton)
  public void onCenterButtonClick() {
    if (lastLatLng != null && mapboxMap != null) {
      animateCameraTo(lastLatLng, 12.0F);
    }
  }

  @Override
  public void handleLowMemory() {
    if(mapView != null) {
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
  public void updateLocation(Location location) {
    // Stored even before the map is ready so the center button can use it.
    lastLatLng = new LatLng(location);
    if (mapboxMap == null) return;

    // The first fix after a map exists creates the marker from a cached circle bitmap in the
    // primary color; later fixes only move it.
    if (locationMarker == null) {
      locationMarker = addMarker(lastLatLng, dimens.getCachedBitmap(R.raw.circle,
              activity.getResources().getColor(R.color.tracker_primary), markerSize));
      return;
    }
    locationMarker.setPosition(lastLatLng);
  }

  /**
   * The MapView resumes before the base controller, and pause runs the two steps in reverse order.
   */
  @Override
  public void resume() {
    if (mapView != null) {
      mapView.onResume();
    }
    super.resume();
  }

  @Override
  public void pause() {
    super.pause();
    if (mapView != null) {
      mapView.onPause();
    }
  }

  /**
   * Requests the map only while none is ready, so repeated resumes do nothing. Throws if initMap
   * found no map view or destroyMap has run.
   */
  @Override
  public void loadMap() {
    if(mapView == null) {
      throw new IllegalArgumentException("mapview not created");
    }
    if (!isMapReady()) {
      mapView.getMapAsync(this);
    }
  }

  @Override
  public void onMapReady(MapboxMap mapboxMap) {
    super.onMapReady(mapboxMap);
    // The provider's own marker replaces the SDK's location display.
    mapboxMap.setMyLocationEnabled(false);
  }

  @Override
  public void setLocationVisible(boolean enable) {
    // Ignored while no marker exists.
    if (locationMarker == null) return;
    locationMarker.setVisible(enable);
  }

  @Override
  protected void enableLocation() {
    // Marker visibility follows whether fine location permission is granted.
    setLocationVisible(ContextColors.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    return false;
  }

  @Override
  public View getInfoWindow(Marker marker) {
    return null;
  }

  @Override
  public void onMapClick(LatLng latLng) {
  }
}
