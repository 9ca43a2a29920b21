/*
 * Stand-in for the Mapbox Android SDK, a native map renderer that cannot load on this JVM: only the
 * members the app calls, keeping the camera, markers and style in memory. Draws no map.
 */
package com.mapbox.mapboxsdk.maps;

import android.view.View;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private final MapView view;
    private final List<Annotation> annotations = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final MyLocationViewSettings myLocationViewSettings = new MyLocationViewSettings();
    private final MarkerViewManager markerViewManager = new MarkerViewManager();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private double minZoom = 0, maxZoom = 20;

    MapboxMap(MapView view) {
        this.view = view;
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    public void setMinZoom(double zoom) {
        minZoom = zoom;
    }

    public void setMaxZoom(double zoom) {
        maxZoom = zoom;
    }

    /**
     * The style's layers are not loaded by the stand-in; listeners hear that the style changed.
     */
    public void setStyleUrl(String url) {
        view.notifyMapChanged(MapView.STYLE_LOADED);
    }

    /**
     * No style is loaded, so no layer is found.
     */
    public Layer getLayer(String id) {
        return null;
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        MarkerView marker = new MarkerView(options);
        annotations.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        annotations.add(polygon);
        return polygon;
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
    }

    public List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations);
    }

    // Nothing is drawn or tapped, so the listeners and the info window adapter are not kept.

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public MyLocationViewSettings getMyLocationViewSettings() {
        return myLocationViewSettings;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MarkerViewManager getMarkerViewManager() {
        return markerViewManager;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The zoom is kept within the min and max zoom.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.getCameraPosition(this);
        double zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        cameraPosition = new CameraPosition(position.target, zoom);
    }

    /**
     * Nothing is drawn, so the camera arrives at once.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }
}
