/*
 * Exercises the map tab and its helpers under Robolectric with the tracker application: the
 * Mapbox-backed map controller, the map type menu, the user control buttons, the time and
 * no-internet warnings, the flow layout, task area circles and the Google map type menu.
 * openMapTab attaches a MapFragment to a fresh activity and idles the main looper, so the map is
 * ready before a test reads its controller. startService grants location permission and starts the
 * tracking service for tests that need it. Fixes reach the map as local broadcasts, each followed
 * by an idle so its handlers have run before any assertion.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elralix.android.commons.map.MapCircle;
import com.elralix.android.commons.map.MapControl;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.map.mapbox.MapboxMapProvider;
import com.elralix.android.tracker.network.packets.in.ServerTimePacket;
import com.elralix.android.tracker.view.FlowLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class MapTabTest {
    private Application app;
    private ActivityController<FragmentActivity> controller;
    /**
     * Set by openMapTab together with controller; tests read the fragment's view and map provider
     * through it.
     */
    private MapFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private BaseMapController openMapTab() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new MapFragment();
        // commitNow adds the fragment synchronously. The idle after it lets the map's asynchronous
        // ready callback run, so getMapProvider gives a controller whose map is set.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return (BaseMapController) fragment.getMapProvider();
    }

    private TrackingService startService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted before the service is created. startCommand passes flags 0 and
        // start id 1.
        return Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendLocation(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix travels in the "location" extra. Local broadcasts are handled on the main
        // looper, hence the idle that follows.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elralix.android.tracker.LOCATION_RECORDED").putExtra("location", location));
        idle();
    }

    @Test
    public void mapTabRestoresSavedCameraAndTypeAndMarkerFollowsLocation() {
        // Saved camera centre 55.75, 37.61 at zoom 11 with the OSM type; the opened map must come
        // back with exactly these values.
        new AppPreferences(app).setMapSettings(new MapSettings(55.75, 37.61, 11, MapType.osm, false));
        BaseMapController map = openMapTab();

        assertTrue(map instanceof MapboxMapProvider);
        assertEquals(MapType.osm, map.getMapType());
        CameraPosition camera = map.mapboxMap.getCameraPosition();
        assertEquals(55.75, camera.target.getLatitude(), 1e-9);
        assertEquals(37.61, camera.target.getLongitude(), 1e-9);
        assertEquals(11, camera.zoom, 1e-6);

        sendLocation(56.8, 60.6);
        // Two fixes leave a single marker at the second position, so the marker is moved rather
        // than added for each fix.
        sendLocation(56.9, 60.7);
        List<Annotation> annotations = map.mapboxMap.getAnnotations();
        assertEquals(1, annotations.size());
        LatLng marker = ((MarkerView) annotations.get(0)).getPosition();
        assertEquals(56.9, marker.getLatitude(), 1e-9);
        assertEquals(60.7, marker.getLongitude(), 1e-9);

        // The map's view is destroyed and made again: the new map gets its own marker.
        MapboxMapProvider provider = (MapboxMapProvider) map;
        // The old map is destroyed, a new frame is inflated and initialised, and getMapAsync hands
        // the provider to the new MapView as its ready callback. One annotation afterwards means
        // the marker is drawn on the new map.
        provider.destroyMap();
        View frame = LayoutInflater.from(controller.get()).inflate(R.layout.mapbox_map_view_frame, null);
        provider.initMap(null, frame);
        ((MapView) frame.findViewById(R.id.map)).getMapAsync(provider);
        idle();
        sendLocation(57.0, 61.0);
        assertEquals(1, map.mapboxMap.getAnnotations().size());
    }

    @Test
    public void mapTypeChosenFromMenuIsSavedInMapSettings() {
        openMapTab();
        fragment.getView().findViewById(R.id.mapTypeButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Nothing saved yet: the Mapbox map opens on its own streets type.
        assertTrue(popup.getMenu().findItem(R.id.map_type_mapbox).isChecked());

        // The listener is taken from the shadow and called directly, as a tap on that menu item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.map_type_osmmapnik));
        // Pausing the activity is the step the test relies on to have the map settings written.
        controller.pause();

        assertEquals(MapType.osmmapnik, new AppPreferences(app).getMapSettings().type);
    }

    /**
     * Builds a controls payload. Each entry is an int count of the bytes after it, then a kind
     * byte and that kind's data. Kind 1 holds an int (100, the event its button records) and a
     * short-length-prefixed UTF-8 label. Kind 2 holds a short (3, the input status bit its toggle
     * sets) and a label. "Lunch" takes 4+1+4+2+5 = 16 bytes and "Engine" 4+1+2+2+6 = 15 bytes, so
     * the 31 bytes fit the 64-byte buffer.
     */
    private static byte[] controls() {
        byte[] label = "Lunch".getBytes(StandardCharsets.UTF_8);
        byte[] toggle = "Engine".getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(64);
        buf.putInt(1 + 4 + 2 + label.length).put((byte) 1).putInt(100).putShort((short) label.length).put(label);
        buf.putInt(1 + 2 + 2 + toggle.length).put((byte) 2).putShort((short) 3).putShort((short) toggle.length).put(toggle);
        // The array is sized from the write position before flip resets the position to 0, so only
        // the 31 written bytes are copied out.
        byte[] out = new byte[buf.position()];
        buf.flip();
        buf.get(out);
        return out;
    }

    @Test
    public void controlsLayOutButtonAndToggleThatRecordEvents() {
        startService();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.map_fragment, null);
        UserButtons.showUserButtons(controls(), view);
        ViewGroup buttons = view.findViewById(R.id.userButtons);
        // One child view for each entry, in payload order.
        assertEquals(2, buttons.getChildCount());

        buttons.getChildAt(0).performClick();
        // The button click stores a record whose event id is the 100 from its entry.
        assertEquals(100, TrackerDatabase.getInstance(app).getLastRecord().getEventId());

        buttons.getChildAt(1).performClick();
        // The toggle click sets bit 3, taken from its entry, in the saved input status.
        assertTrue(new AppPreferences(app).isInputStatusBitSet(3));
    }

    @Test
    public void serverTimeTwoHoursOffShowsWarning() {
        openMapTab();
        View warning = fragment.getView().findViewById(R.id.differentTimeWarning);
        assertEquals(View.GONE, warning.getVisibility());

        TrackingService service = startService();
        // The server time is in seconds and two hours ahead of the device clock, far enough off to
        // show the warning.
        new ServerTimePacket(System.currentTimeMillis() / 1000 + 2 * 3600)
                .execute(new TrackerConnection("localhost", 1, service, TrackerDatabase.getInstance(app), 0));
        idle();

        assertEquals(View.VISIBLE, warning.getVisibility());

        // A connection the service has left still passes the server time on.
        TrackerConnection detached = new TrackerConnection("localhost", 1, service, TrackerDatabase.getInstance(app), 0);
        detached.detach();
        new ServerTimePacket(System.currentTimeMillis() / 1000).execute(detached);
        idle();
        // With the server time equal to the device clock, the warning goes back to GONE.
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void flowLayoutKeepsItsPaddingAndCentresEachLine() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.horizontalSpacing, "10px").build());
        // Padding is 10 px left and right and 30 px top and bottom, with 10 px between children
        // from the horizontalSpacing attribute.
        flow.setPadding(10, 30, 10, 30);
        for (int i = 0; i < 2; i++) {
            flow.addView(new View(activity) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    // Each child is 100 px wide and wants 50 px high, but resolveSize lets an
                    // AT_MOST height spec cut that down.
                    setMeasuredDimension(100, resolveSize(50, heightSpec));
                }
            });
        }
        View first = flow.getChildAt(0), second = flow.getChildAt(1);

        // At most 100 px high: 40 px are left between top and bottom padding.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // 100 − 30 − 30 leaves 40 px, so the child gets an AT_MOST 40 spec and resolves to 40
        // instead of 50.
        assertEquals(40, first.getMeasuredHeight());

        // Wrapped height holds the padding; the line is centred in the 280 px inside the padding.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        // With 500 px allowed, the child keeps its 50 px, and 30 + 50 + 30 = 110.
        assertEquals(110, flow.getMeasuredHeight());
        // Two children and one spacing make 100 + 10 + 100 = 210 px of the 280 px inner width. The
        // 70 px left over is split 35 per side, so the first child starts at 10 + 35 = 45 and the
        // second ends at 300 − 45 = 255.
        assertEquals(45, first.getLeft());
        assertEquals(300 - 45, second.getRight());

        // Unbounded width, as in a horizontal scroller: the line starts after the padding.
        flow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
        assertEquals(15, first.getLeft());
        // Without a width limit, the measured width is the line plus padding: 10 + 210 + 10 = 230.
        assertEquals(10 + 210 + 10, flow.getMeasuredWidth());
    }

    @Test
    public void taskAreaCircleIsCentredOnTask() {
        final BaseMapController map = openMapTab();
        // The same provider as map, seen as a MapControl.
        final MapControl control = fragment.getMapProvider();
        final BitmapDrawable pin = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The listener runs once the map reports ready; the idle below lets that happen before the
        // checks.
        control.setReadyListener(new MapControl.ReadyListener() {
            @Override
            public void onReady() {
                MapCircle area = control.addMarker(56.84, 60.61, 300, pin, Color.BLUE, "Task", null);
                // After setLayer, the camera target is the circle's centre, as the assertions
                // below check.
                control.setLayer(area);
            }
        });
        idle();

        CameraPosition camera = map.mapboxMap.getCameraPosition();
        assertEquals(56.84, camera.target.getLatitude(), 1e-6);
        assertEquals(60.61, camera.target.getLongitude(), 1e-6);
        float[] distance = new float[1];
        int circles = 0;
        for (Annotation a : map.mapboxMap.getAnnotations()) {
            // Only Polygon annotations count as circles; the pin's marker annotation is skipped.
            if (!(a instanceof Polygon)) continue;
            circles++;
            for (LatLng p : ((Polygon) a).getPoints()) {
                Location.distanceBetween(56.84, 60.61, p.getLatitude(), p.getLongitude(), distance);
                // Each polygon vertex must lie 300 m from the centre within 1.5 m, so the circle
                // is drawn as a ring of points at the given radius.
                assertEquals(300, distance[0], 1.5);
            }
        }
        // The marker call draws exactly one polygon.
        assertEquals(1, circles);
    }

    /** A Google map delegate (the renderer can't load here) that keeps the last argument of each call. */
    private static Object recorder(Class<?> type, final Map<String, Object> lastArgs) {
        // The proxy answers every call on the interface. It stores the first argument, or null
        // when there are none, under the method name, so a later call with the same name
        // overwrites the earlier one. Boolean and int results get false and 0, interface results
        // get a further recorder sharing the same map, and all other results are null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            lastArgs.put(method.getName(), args == null ? null : args[0]);
            Class<?> result = method.getReturnType();
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            return result.isInterface() ? recorder(result, lastArgs) : null;
        });
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void googleMapTypeMenuAddsTileOverlaysAndTogglesTraffic() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, Object> calls = new HashMap<>();
        MapPage page = new MapPage(activity, new TextView(activity));
        // The GoogleMap wraps the recording delegate, so its map type and overlay calls land in
        // calls.
        page.map = new GoogleMap((IGoogleMapDelegate) recorder(IGoogleMapDelegate.class, calls));
        page.applyMapType(MapType.google);
        page.showMapTypeMenu(new View(activity));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup.getMenu().findItem(R.id.map_type_doublegis)); // Main.isDoubleGisEnabled() enables 2GIS

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.map_type_osmmapnik));
        // Choosing an OpenStreetMap type switches the Google base map to MAP_TYPE_NONE and draws
        // the tiles as an overlay.
        assertEquals(GoogleMap.MAP_TYPE_NONE, calls.get("setMapType"));
        // Not a small screen: each tile is put together from four tiles of the next zoom level.
        QuadTileProvider tiles = (QuadTileProvider) ((TileOverlayOptions) calls.get("addTileOverlay")).getTileProvider();
        // getTileUrl takes x = 10, y = 12, zoom = 8 and builds the path as zoom/x/y.
        assertEquals("http://a.tile.openstreetmap.org/8/10/12.png",
                ((TemplateTileProvider) tiles.sourceProvider).getTileUrl(10, 12, 8).toString());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.map_type_traffic));
        // The traffic item turns traffic on with setTrafficEnabled(true).
        assertEquals(true, calls.get("setTrafficEnabled"));
    }

    @Test
    public void noInternetWarningWhileTrackingInNonPreciseModeWithoutNetwork() {
        // The service is marked as started in "balanced" mode with no active network, which is the
        // case that shows the warning.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("service_started", true)
                .putString("tracking_type", "balanced").commit();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openMapTab();
        View warning = fragment.getView().findViewById(R.id.noInternetWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tracking_type", "precise")
                .putString("tracking_type_plugged", "precise").commit();
        // Both the plugged and unplugged tracking types become precise. The state change is then
        // broadcast so the map tab checks again, and it hides the warning although the network is
        // still missing.
        app.sendBroadcast(new Intent("com.elralix.android.tracker.SERVICE_STATE_CHANGED"));
        idle();
        assertEquals(View.GONE, warning.getVisibility());
    }
}
