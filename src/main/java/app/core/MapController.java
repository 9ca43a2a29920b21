/*
 * Hosts a GoogleMap inside the activity's R.id.map fragment and implements the MapEngine contract
 * on top of it. loadMap requests the map asynchronously; onMapReady stores it, runs initMap to
 * apply saved settings, listeners and the starting camera, then fires the pending ready callback
 * and the loaded listener. Until then map is null and most entry points return early through
 * isReady. Subclasses supply persistence through loadSettings and applyMapSettings, which
 * saveState feeds with the camera, map type and traffic flag, while the map type menu switches
 * between built-in Google layers and URL tile overlays.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.elralix.android.commons.map.Centerable;
import com.elralix.android.commons.map.MapEngine;
import com.elralix.android.commons.map.MapMarker;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.tracker.R;

import java.util.Arrays;
import java.util.List;

public abstract class MapController implements GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener,
                                             GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
                                             MapEngine {
    protected final Activity activity;
    protected MapType mapType;
    protected BitmapRenderer dimens;
    protected TextView attributionView;
    protected GoogleMap map;
    /**
     * Camera captured by saveState and consumed once by restoreCamera, which resets it to null.
     */
    protected CameraPosition cameraPosition;

    /**
     * Holds at most one pending callback; onMapReady calls it and clears it.
     */
    private MapEngine.ReadyListener readyCallback;
    private OnMapLoadedListener mapLoadedListener;
    private boolean trafficEnabled;
    /**
     * Overlay added for the current tile-based type, removed before any other type is applied.
     */
    private TileOverlay tileOverlay;
    /**
     * Device language codes for which the wikimapia tile URL gets lng=1 instead of 0.
     */
    private List<String> wikimapiaLocales = Arrays.asList("ru", "kk", "uk", "be", "ba");
    /**
     * When false, the doublegis entry is removed from the map type menu.
     */
    private boolean doubleGisEnabled;

    public MapController(Activity activity, TextView attributionView, boolean doubleGisEnabled) {
        dimens = new BitmapRenderer(activity);
        this.attributionView = attributionView;
        this.activity = activity;
        this.doubleGisEnabled = doubleGisEnabled;
    }

    @Override
    public boolean isReady() {
        return map != null;
    }

    /**
     * Does nothing before the map is ready; null falls back to google. Zoom preferences are set
     * before the switch, with 0.7 added to the type's maxZoom so the user can zoom slightly past
     * the last tile level. Built-in types use GoogleMap layers and hide the attribution view,
     * while tile types go through addTileOverlay, which replaces the base layer.
     */
    public synchronized void applyMapType(MapType type) {
        if (!isReady()) {
            return;
        }

        if (tileOverlay != null) {
            tileOverlay.remove();
        }

        if (type == null) type = MapType.google;

        int minZoom = type.minZoom;
        int maxZoom = type.maxZoom;
        map.setMaxZoomPreference(maxZoom + 0.7f);
        map.setMinZoomPreference(minZoom);
        switch (type) {
            case mapbox:
                // initMap swaps a saved mapbox type for google before calling here. Throwing skips
                // the assignment at the end, so mapType keeps its previous value.
                throw new IllegalArgumentException("Mapbox vector tiles are unsupported by google map.");
            case google:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setBuildingsEnabled(true);
                map.setIndoorEnabled(true);
                attributionView.setVisibility(View.GONE);
                break;
            case terrain:
                map.setIndoorEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                attributionView.setVisibility(View.GONE);
                break;
            case hybrid:
                map.setIndoorEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                attributionView.setVisibility(View.GONE);
                break;
            case satellite:
                map.setIndoorEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                attributionView.setVisibility(View.GONE);
                break;
            // osm and osmmapnik are the only types that show the attribution view.
            case osm:
                addTileOverlay("http://korona.geog.uni-heidelberg.de/tiles/roads/x={x}&y={y}&z={z}", minZoom, maxZoom, type);
                attributionView.setVisibility(View.VISIBLE);
                break;
            case osmmapnik:
                addTileOverlay("http://a.tile.openstreetmap.org/{z}/{x}/{y}.png", minZoom, maxZoom, type);
                attributionView.setVisibility(View.VISIBLE);
                break;
            case wikimapia:
                // The lng query value is 1 when the device language is in wikimapiaLocales,
                // otherwise 0; {whost} is filled in later by TemplateTileProvider from the tile
                // coordinates.
                String lang = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                String template =
                        "http://i{whost}.wikimapia.org/?zoom={z}&x={x}&y={y}&lng="
                                + (wikimapiaLocales.contains(lang) ? 1 : 0);
                addTileOverlay(template, minZoom, maxZoom, type);
                attributionView.setVisibility(View.GONE);
                break;
            case rumap:
                addTileOverlay("http://api.1traffic.ru/tiles/map/{z}/{x}/{y}.png", minZoom, maxZoom, type);
                attributionView.setVisibility(View.GONE);
                break;
            case doublegis:
                addTileOverlay("https://rtile1.maps.2gis.com/tiles?z={z}&x={x}&y={y}", minZoom, maxZoom, type);
                attributionView.setVisibility(View.GONE);
                break;
        }

        this.mapType = type;
    }

    public MapType getMapType() {
        return mapType;
    }

    /**
     * MAP_TYPE_NONE drops Google's base layer so only the overlay tiles show, and indoor maps go
     * off with it. The new overlay is kept in tileOverlay so the next applyMapType can remove it.
     */
    private void addTileOverlay(String template, int minZoom, int maxZoom, final MapType mapType) {
        map.setIndoorEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NONE);

        TileProvider tileProvider = new TemplateTileProvider(256, 256, template);
        // Tiles are composed from the next zoom level unless the source already provides them
        if (!dimens.isSmallScreen && !mapType.highResTiles) {
            tileProvider = new QuadTileProvider(tileProvider, minZoom, maxZoom);
        }

        TileOverlayOptions options = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .visible(true);

        tileOverlay = map.addTileOverlay(options);
    }

    /**
     * Anchors the icon at its bottom centre, so the bitmap's lower edge sits on the position, and
     * opens the info window from the icon's centre. A null title or snippet is left unset. Needs a
     * ready map.
     */
    public Marker addMarker(LatLng position, Bitmap bitmap, String title, String snippet) {
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .anchor(0.5f, 1.0f)
                .infoWindowAnchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        if (title != null) {
            options.title(title);
        }

        if (snippet != null) {
            options.snippet(snippet);
        }

        return map.addMarker(options);
    }

    /**
     * Saved mapbox types become google because applyMapType throws for them. With no saved
     * settings, the camera starts at fixed coordinates at zoom 15 and traffic stays off. Listeners
     * point back at this controller, so its click and info window methods handle map events.
     */
    protected void initMap() {
        if (!isReady()) {
            return;
        }

        MapSettings mapSettings = loadSettings();
        MapType mapType = mapSettings == null || mapSettings.type == MapType.mapbox
                                              ? MapType.google
                                              : mapSettings.type;
        applyMapType(mapType);
        trafficEnabled = mapSettings != null && mapSettings.traffic;

        enableMyLocation();
        map.setOnMarkerClickListener(this);

        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setZoomControlsEnabled(true);
        settings.setMapToolbarEnabled(false);
        map.setOnMapClickListener(this);
        map.setInfoWindowAdapter(this);
        map.setTrafficEnabled(mapSettings != null && mapSettings.traffic);

        LatLng position = mapSettings == null
                                  ? new LatLng(56.827431, 60.601887)
                                  : new LatLng(mapSettings.lat, mapSettings.lng);
        float zoom = mapSettings != null ? mapSettings.zoom : 15;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, zoom);
        map.moveCamera(update);
    }

    /**
     * The my-location layer throws SecurityException without location permission; the error is
     * logged and the map carries on without that layer.
     */
    protected void enableMyLocation() {
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            Logger.errorTrace(e);
        }
    }

    protected abstract MapSettings loadSettings();

    /**
     * Reuses a MapFragment already in R.id.map, otherwise adds a new one; getMapAsync later calls
     * onMapReady. Does nothing once the map is set.
     */
    @Override
    public void loadMap() {
        if (!isReady()) {
            MapFragment mapFrag = findMapFragment();
            if (mapFrag == null) {
                mapFrag = new MapFragment();
                activity.getFragmentManager().beginTransaction().replace(R.id.map, mapFrag).commit();
            }

            mapFrag.getMapAsync(this);
        }
    }

    private MapFragment findMapFragment() {
        android.app.Fragment f = activity.getFragmentManager().findFragmentById(R.id.map);
        if (!(f instanceof MapFragment)) {
            return null;
        }
        return (MapFragment) f;
    }

    /**
     * initMap runs first so the callbacks see the saved type and camera. The ready callback is
     * one-shot and cleared, while mapLoadedListener stays registered and is called again if
     * another map is delivered.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (map == null) {
            return;
        }

        initMap();

        if (readyCallback != null) {
            readyCallback.onReady();
            readyCallback = null;
        }
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    @Override
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    /**
     * Keeps the camera for restoreCamera, then hands position, zoom, type and traffic flag to the
     * subclass to persist.
     */
    @Override
    public void saveState() {
        if (!isReady()) {
            return;
        }

        cameraPosition = map.getCameraPosition();

        applyMapSettings(new MapSettings(cameraPosition.target.latitude,
                cameraPosition.target.longitude,
                cameraPosition.zoom,
                mapType,
                trafficEnabled));
    }

    protected abstract void applyMapSettings(MapSettings mapSettings);

    public void reset() {
    }

    /**
     * Applies the camera saved by saveState once; without a prior saveState, or after one restore,
     * it does nothing.
     */
    @Override
    public void restoreCamera() {
        if (!isReady()) {
            return;
        }

        if (cameraPosition == null) {
            return;
        }

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        cameraPosition = null;
    }

    /**
     * Fits the bounds with 32 dp of padding, converted to pixels by dimens, and animates instead
     * of jumping.
     */
    protected void moveToBounds(LatLngBounds bounds) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int) dimens.dp(32));
        map.animateCamera(update);
    }

    /**
     * Zoom that centerOn uses for a marker without bounds; 16 before any type is applied.
     */
    protected float getDefaultZoom() {
        return mapType == null ? 16 : mapType.defaultZoom;
    }

    /**
     * With no map type yet, the method returns before the menu is shown. Otherwise the current
     * type and the traffic state are checked; a traffic click toggles traffic and every other item
     * is treated as a map type.
     */
    @Override
    public void showMapTypeMenu(final View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.map_type, popup.getMenu());
        if (!doubleGisEnabled) {
            popup.getMenu().removeItem(R.id.map_type_doublegis);
        }

        MapType mapType = getMapType();
        if (mapType == null) return;

        MenuItem item = popup.getMenu().findItem(mapType.menuItemId);
        if (item != null) item.setChecked(true);

        item = popup.getMenu().findItem(R.id.map_type_traffic);
        if (item != null) item.setChecked(trafficEnabled);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.map_type_traffic) {
                    toggleTraffic(item);
                } else {
                    onMapTypeSelected(item);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Ids that map to no MapType are ignored and leave the check marks as they were.
     */
    private void onMapTypeSelected(MenuItem item) {
        MapType mapType = MapType.fromMenuItemId(item.getItemId());
        if (mapType != null) {
            applyMapType(mapType);
            item.setChecked(true);
        }
    }

    /**
     * Flips the flag and the map layer together; saveState persists the flag.
     */
    private void toggleTraffic(MenuItem item) {
        trafficEnabled = !trafficEnabled;
        item.setChecked(trafficEnabled);
        map.setTrafficEnabled(trafficEnabled);
    }

    @Override
    public void updateMapTypeMenu(Menu menu) {
        MapType mapType = getMapType();
        if (mapType != null) {
            MenuItem item = menu.findItem(mapType.menuItemId);
            if (item != null) item.setChecked(true);
        }
    }

    /**
     * Unlike enableMyLocation, this tolerates a map that is not ready yet.
     */
    @Override
    public void setMyLocationEnabled(boolean enabled) {
        try {
            if (map != null)
                map.setMyLocationEnabled(enabled);
        } catch (SecurityException e) {
            Logger.errorTrace(e);
        }
    }

    @Override
    public MapMarker addCircleMarker(double lat, double lng, int radius, Drawable icon, int color, String title, String snippet) {
        return new SimpleCircleMarker(this, lat, lng, radius, icon, color, title, snippet);
    }

    public BitmapRenderer getDimens() {
        return dimens;
    }

    /**
     * Only BoundsProvider values move the camera. Without bounds, as for a marker with no circle
     * or a radius of 0.1 m or less, a CircleMarker is centred at the default zoom; other providers
     * are left alone.
     */
    @Override
    public void centerOn(Centerable centerable) {
        if (centerable instanceof BoundsProvider) {
            LatLngBounds bounds = ((BoundsProvider) centerable).getBounds();
            if (bounds == null) {
                if (centerable instanceof CircleMarker) {
                    CameraPosition position = CameraPosition.fromLatLngZoom(((CircleMarker) centerable).getPosition(), getDefaultZoom());
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                }
                return;
            }
            moveToBounds(bounds);
        }
    }

    /**
     * Runs the callback at once when the map is ready, otherwise keeps it for onMapReady. Only the
     * latest pending callback is kept, so an earlier one passed before readiness is dropped.
     */
    @Override
    public void runWhenReady(MapEngine.ReadyListener callback) {
        if (isReady()) {
            callback.onReady();
        } else {
            readyCallback = callback;
        }
    }
}
