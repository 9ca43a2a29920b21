/*
 * Wraps a Mapbox map shown in the activity's map fragment. loadMap finds or adds the MapFragment
 * and requests the map asynchronously. onMapReady then stores the map, locates its MapView,
 * applies saved settings, style, listeners and camera, and fires pending ready callbacks. Many
 * operations return early until mapboxMap is set. Style changes go through setMapType, and camera
 * animations share a callback that refreshes marker views afterwards.
 */
package app.core;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.elralix.android.commons.map.MapController;
import com.elralix.android.commons.map.MapEvent;
import com.elralix.android.commons.map.MapMarker;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.R;
import com.elralix.android.commons.map.MapType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single source for map-related logic and behavior.
 */

public abstract class BaseMapController implements MapboxMap.InfoWindowAdapter, MapboxMap.OnMapClickListener,
		MapboxMap.OnMarkerClickListener, OnMapReadyCallback, MapController {
	protected final Activity activity;

	/**
	 * Languages whose labels use the name_ru field; for example a locale language of "uk" selects
	 * name_ru.
	 */
	private static final List<String> ruLanguages = Arrays.asList("ru", "kk", "uk", "be", "ba");
	/**
	 * Mapbox-hosted styles: their max zoom is capped at 18 and their labels are localized after
	 * the style changes.
	 */
	private static final List<MapType> vectorTypes = Arrays.asList(MapType.mapbox, MapType.satellite, MapType.hybrid, MapType.terrain);

	private MapView mapView;
	/**
	 * Bound to the looper of the thread that constructs the controller; used to defer camera moves
	 * and marker refreshes until after the current callback.
	 */
	private Handler handler = new Handler();
	protected MapboxMap mapboxMap;
	protected MapType mapType;
	protected BitmapRenderer dimens;
	private TextView infoText;

	public BaseMapController(Activity activity, TextView infoText) {
		this.dimens = new BitmapRenderer(activity);
		this.infoText = infoText;
		this.activity = activity;
	}

	@Override
	public boolean isReady() {
		return mapboxMap != null;
	}

	/**
	 * Supplies the persisted map state that initMap restores; when it returns null, initMap uses
	 * its defaults.
	 */
	protected abstract MapSettings getSettings();

	/**
	 * Receives the camera position, zoom and type captured by saveState.
	 */
	protected abstract void applySettings(MapSettings settings);

	/**
	 * Synchronized so concurrent type changes don't interleave zoom, style and listener setup.
	 */
	public synchronized void setMapType(MapType mapType) {
		if (!isReady()) return;
		if (mapType == null)
			mapType = MapType.google;
		int minZoom = mapType.minZoom;
		int maxZoom = mapType.maxZoom;
		// Vector styles take min(18, type maximum), so a vector type declaring 20 gets 18; raster
		// types keep their own maximum.
		mapboxMap.setMaxZoom(vectorTypes.contains(mapType) ? Math.min(18, maxZoom) : maxZoom);
		mapboxMap.setMinZoom(minZoom);
		// Only osm and osmmapnik show infoText; every other accepted style hides it. google and
		// wikimapia throw InvalidParameterException, which is why initMap substitutes mapbox for
		// them.
		switch (mapType) {
			case google:
				throw new InvalidParameterException("Google map is unsupported by mapbox");
			case mapbox:
				mapboxMap.setStyleUrl("mapbox://styles/mapbox/streets-v9");
				infoText.setVisibility(View.GONE);
				break;
			case satellite:
				mapboxMap.setStyleUrl("mapbox://styles/mapbox/satellite-v9");
				infoText.setVisibility(View.GONE);
				break;
			case hybrid:
				mapboxMap.setStyleUrl("mapbox://styles/mapbox/satellite-streets-v9");
				infoText.setVisibility(View.GONE);
				break;
			case terrain:
				mapboxMap.setStyleUrl("mapbox://styles/mapbox/outdoors-v9");
				infoText.setVisibility(View.GONE);
				break;
			case osmmapnik:
				mapboxMap.setStyleUrl("asset://osmmapnik.json");
				infoText.setVisibility(View.VISIBLE);
				break;
			case wikimapia:
				throw new InvalidParameterException("Wikimapia server logic is unsupported by mapbox");
			case osm:
				mapboxMap.setStyleUrl("asset://osm.json");
				infoText.setVisibility(View.VISIBLE);
				break;
			case rumap:
				mapboxMap.setStyleUrl("asset://rumap.json");
				infoText.setVisibility(View.GONE);
				break;
		}
		// Localization waits for map change code 6 instead of running now. The listener then
		// removes itself, so one style change triggers one rewrite. Nothing is registered when
		// findMapView found no MapView.
		if (mapView != null && vectorTypes.contains(mapType)) {
			mapView.addOnMapChangedListener(new MapView.OnMapChangedListener() {
				@Override
				public void onMapChanged(int change) {
					if (change == 6) {
						applyLabelLanguage();
						if (mapView != null)
							mapView.removeOnMapChangedListener(this);
					}
				}
			});
		}
		// Assigned last, so when the switch throws, getMapType still reports the previous type.
		this.mapType = mapType;
	}

	/**
	 * Chooses a name field from the device locale's language and sets it as the text field of each
	 * listed label layer.
	 */
	private void applyLabelLanguage() {
		final String nameField;
		final String lang = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
		if (ruLanguages.contains(lang))
			nameField = "name_ru";
		else if ("en".equalsIgnoreCase(lang))
			nameField = "name_en";
		else if ("es".equalsIgnoreCase(lang))
			nameField = "name_es";
		else if ("fr".equalsIgnoreCase(lang))
			nameField = "name_fr";
		else if ("de".equalsIgnoreCase(lang))
			nameField = "name_de";
		else if ("zh".equalsIgnoreCase(lang))
			nameField = "name_zh";
		else
			nameField = "name";
		// Wrapped in braces as a field token, e.g. "{name_en}"; languages not matched above fall
		// back to "{name}".
		final String label = "{" + nameField + "}";
		setLabelText(label, "country-label-sm");
		setLabelText(label, "country-label-md");
		setLabelText(label, "country-label-lg");
		setLabelText(label, "marine-label-sm-ln");
		setLabelText(label, "marine-label-sm-pt");
		setLabelText(label, "marine-label-md-ln");
		setLabelText(label, "marine-label-md-pt");
		setLabelText(label, "marine-label-lg-ln");
		setLabelText(label, "marine-label-lg-pt");
		setLabelText(label, "state-label-sm");
		setLabelText(label, "state-label-md");
		setLabelText(label, "state-label-lg");
		setLabelText(label, "place-residential");
		setLabelText(label, "place-neighbourhood");
		setLabelText(label, "place-suburb");
		setLabelText(label, "place-hamlet");
		setLabelText(label, "place-village");
		setLabelText(label, "place-town");
		setLabelText(label, "place-island");
		setLabelText(label, "place-city-sm");
		setLabelText(label, "place-city-md-s");
		setLabelText(label, "place-city-md-n");
		setLabelText(label, "place-city-lg-s");
		setLabelText(label, "place-city-lg-n");
		setLabelText(label, "water-label");
		setLabelText(label, "waterway-label");
		setLabelText(label, "motorway-junction");
		setLabelText(label, "airport-label");
		setLabelText(label, "rail-label");
		setLabelText(label, "road-label-small");
		setLabelText(label, "road-label-medium");
		setLabelText(label, "road-label-large");
		setLabelText(label, "poi-parks_scalerank4");
		setLabelText(label, "poi-parks-scalerank3");
		setLabelText(label, "poi-parks-scalerank2");
		setLabelText(label, "poi-parks-scalerank1");
		setLabelText(label, "poi-scalerank4-l15");
		setLabelText(label, "poi-scalerank4-l1");
		setLabelText(label, "poi-scalerank3");
		setLabelText(label, "poi-scalerank2");
		setLabelText(label, "poi-scalerank1");
	}

	/**
	 * Layers absent from the current style are skipped, so styles lacking some of these ids don't
	 * fail.
	 */
	private void setLabelText(String label, String layerId) {
		Layer layer = mapboxMap.getLayer(layerId);
		if (layer != null)
			layer.setProperties(PropertyFactory.textField(label));
	}

	public MapType getMapType() {
		return mapType;
	}

	/**
	 * Anchored at the icon centre, so the bitmap is centred on pos.
	 */
	protected MarkerView addMarker(LatLng pos, Bitmap icon) {
		return mapboxMap.addMarker(
				new MarkerViewOptions()
						.position(pos)
						.anchor(0.5f, 0.5f)
						.infoWindowAnchor(0.5f, 0.5f)
						.icon(IconFactory.getInstance(activity).fromBitmap(icon))
		);
	}

	/**
	 * Anchored at bottom centre (0.5, 1.0), so the icon's lower edge sits on pos; title and
	 * snippet are set only when non-null.
	 */
	public MarkerView addMarkerWithInfo(LatLng pos, Bitmap icon, String title, String message) {
		MarkerViewOptions options = new MarkerViewOptions()
										.position(pos)
										.anchor(0.5f, 1.0f)
										.infoWindowAnchor(0.5f, 0.5f)
										.icon(IconFactory.getInstance(activity).fromBitmap(icon));
		if (title != null) options.title(title);
		if (message != null) options.snippet(message);
		return mapboxMap.addMarker(options);
	}

	/**
	 * Called from onMapReady after findMapView, so setMapType can attach its label listener to
	 * mapView.
	 */
	private void initMap() {
		if (!isReady()) return;
		MapSettings settings = getSettings();
		// Null settings, or a saved type that setMapType rejects, fall back to mapbox so the call
		// doesn't throw.
		setMapType(settings == null ||
		settings.type == MapType.google ||
		settings.type == MapType.wikimapia ? MapType.mapbox : settings.type);
		enableLocation();
		mapboxMap.setOnMarkerClickListener(this);
		mapboxMap.setMyLocationEnabled(true);
		mapboxMap.getMyLocationViewSettings().setEnabled(true);
		mapboxMap.getMyLocationViewSettings().setAccuracyAlpha(20);
		UiSettings uiSettings = mapboxMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
		mapboxMap.setOnMapClickListener(this);
		mapboxMap.setInfoWindowAdapter(this);
		// Without settings the camera opens at a fixed default point at zoom 12.
		final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
				settings == null ? new LatLng(56.827431, 60.601887) : new LatLng(settings.lat, settings.lng),
				settings == null ? 12 : settings.zoom
		);
		// Posted to run after the current setup returns; the null check guards the deferred run.
		handler.post(new Runnable() {
			@Override public void run() {
				if (mapboxMap != null)
					mapboxMap.moveCamera(update);
			}
		});
	}

	/**
	 * Subclass hook; initMap calls it before enabling the location layer and its view settings.
	 */
	protected void enableLocation() {
		mapboxMap.setMyLocationEnabled(true);
	}

	@Override
	public void loadMap() {
		// Once the map is ready this does nothing; before that, each call requests the map from
		// the fragment again.
		if (isReady()) return;
		MapFragment frag = findMapFragment();
		if (frag == null) {
			frag = new MapFragment();
			// A new fragment replaces whatever currently occupies R.id.map.
			activity.getFragmentManager().beginTransaction().replace(R.id.map, frag).commit();
		}
		// The map is delivered later to onMapReady.
		frag.getMapAsync(this);
	}

	private MapFragment findMapFragment() {
		Fragment frag = activity.getFragmentManager().findFragmentById(R.id.map);
		// Anything other than a MapFragment in the container counts as absent.
		if (!(frag instanceof MapFragment)) return null;
		return (MapFragment) frag;
	}

	@Override
	public void onMapReady(MapboxMap mapboxMap) {
		// Stored before the null check, so a null map leaves isReady false.
		this.mapboxMap = mapboxMap;
		if (this.mapboxMap == null) return;
		// Must precede initMap, whose setMapType call uses mapView for the label listener.
		findMapView();
		initMap();
		// The pending ready callback runs once and is cleared; the loaded listener is kept and
		// fires on every ready.
		if (readyCallback != null) {
			readyCallback.onReady();
			readyCallback = null;
		}
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
	}

	private OnMapLoadedListener mapLoadedListener;

	@Override
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	/**
	 * Leaves mapView unchanged when the fragment is missing or its root view isn't a MapView.
	 */
	protected void findMapView() {
		MapFragment frag = findMapFragment();
		if (frag == null) return;
		View view = frag.getView();
		if (view instanceof MapView) mapView = (MapView) view;
	}

	private CameraPosition savedCamera;

	/**
	 * Keeps the camera for restoreState and passes position, zoom and current type to
	 * applySettings.
	 */
	@Override
	public void saveState() {
		if (!isReady()) return;
		savedCamera = mapboxMap.getCameraPosition();
		applySettings(new MapSettings(
				savedCamera.target.getLatitude(),
				savedCamera.target.getLongitude(),
				(float)savedCamera.zoom,
				mapType,
				false
		));
	}

	@Override
	public void restoreState() {
		if (!isReady()) return;
		// Restores at most once per save: the saved camera is cleared after use, and nothing
		// happens without one.
		if (savedCamera == null) return;
		mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(savedCamera));
		savedCamera = null;
	}

	protected void fitBounds(LatLngBounds bounds) {
		// Pads the bounds by 32 dp, converted to pixels by dimens, so points at the edges stay
		// inside the view.
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int)dimens.dp(32));
		mapboxMap.animateCamera(update, cameraCallback(update));
	}

	@Override
	public void showMapTypeMenu(View button) {
		PopupMenu popup = new PopupMenu(activity, button);
		popup.getMenuInflater().inflate(R.menu.mapbox_map_type, popup.getMenu());
		MapType curType = getMapType();
		// With no current type the popup is never shown.
		if (curType == null) return;
		// The item whose id matches the current type's menuItemId starts checked.
		MenuItem selected = popup.getMenu().findItem(curType.menuItemId);
		if (selected != null)
			selected.setChecked(true);
		popup.setOnMenuItemClickListener(
				new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						onMapTypeSelected(item);
						return true;
					}
				});
		popup.show();
	}

	public void initAccessToken() {
		MapboxTokens.setAccessToken(activity, activity.getString(R.string.access_token));
	}

	/**
	 * Ignores items that don't map to a MapType; otherwise switches the style and checks the item.
	 */
	private void onMapTypeSelected(MenuItem item) {
		MapType newType = MapType.fromMenuItemId(item.getItemId());
		if (newType != null) {
			setMapType(newType);
			item.setChecked(true);
		}
	}

	@Override
	public void updateMapTypeMenu(Menu menu) {
		// Only checks the current type's item; other items keep their state.
		MapType curType = getMapType();
		if (curType != null) {
			MenuItem selected = menu.findItem(curType.menuItemId);
			if (selected != null)
				selected.setChecked(true);
		}
	}

	@Override
	public void setMyLocationEnabled(boolean visible) {
		// Ignored until the map is ready.
		if(mapboxMap != null)
			mapboxMap.setMyLocationEnabled(visible);
	}

	@Override
	public MapMarker createMarker(double lat, double lng, int zIndex, Drawable drawable, int canvasColor, String title, String snippet) {
		return new MarkerViewImpl(this, lat, lng, zIndex, drawable, canvasColor, title, snippet);
	}

	public BitmapRenderer getDimens() {
		return dimens;
	}

	/**
	 * Does nothing until ready; otherwise animates over 2000 ms to the position and zoom with the
	 * shared marker-refresh callback.
	 */
	protected void animateCameraTo(LatLng pos, float zoom) {
		if (!isReady()) return;
		mapboxMap.getCameraPosition();
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(
			new CameraPosition.Builder().target(pos).zoom(zoom).build()
		);
		mapboxMap.animateCamera(update, 2000, cameraCallback(update));
	}

	/**
	 * Both cancel and finish schedule a refresh of marker views in the visible region 200 ms
	 * later, so markers are redrawn whether or not the animation completes.
	 */
	private MapboxMap.CancelableCallback cameraCallback(CameraUpdate update) {
		return new MapboxMap.CancelableCallback() {
			@Override public void onCancel() {
				invalidate();
			}

			@Override public void onFinish() {
				invalidate();
			}

			void invalidate() {
				handler.postDelayed(new Runnable() {
					@Override public void run() {
						mapboxMap.getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
					}
				}, 200);
			}
		};
	}

	/**
	 * Only BoundsEvent is handled. Non-null bounds are fitted. With null bounds, a PointEvent's
	 * position is shown at zoom 12 and any other event is ignored.
	 */
	@Override
	public void moveTo(MapEvent event) {
		if (!(event instanceof BoundsEvent)) return;
		LatLngBounds bounds = ((BoundsEvent)event).getBounds();
		if (bounds == null) {
			if (!(event instanceof PointEvent)) return;
			animateCameraTo(((PointEvent)event).getPosition(), 12);
			return;
		}
		fitBounds(bounds);
	}

	/**
	 * One pending slot: a second runWhenReady before the map is ready replaces the first callback.
	 */
	private OnReadyListener readyCallback;

	@Override
	public void runWhenReady(final OnReadyListener readyCallback) {
		if (isReady())
			readyCallback.onReady();
		else
			this.readyCallback = readyCallback;
	}

	/**
	 * Needs a ready map: mapboxMap is dereferenced without a check.
	 */
	public void removeAnnotation(Annotation ann) {
		mapboxMap.removeAnnotation(ann);
	}

	/**
	 * Samples 40 points around center, one every 360 / 40 = 9 degrees (0, 9, ..., 351). The ring
	 * isn't closed by repeating the first point, and CirclePoints computes each point from center
	 * and radius.
	 */
	public static List<LatLng> buildCircle(LatLng center, int radius) {
		final int n = 40;
		List<LatLng> points = new ArrayList<>(n);
		for (int d = 0; d < 360; d += 360 / n)
			points.add(CirclePoints.pointAt(center, radius, d));
		return points;
	}
}
