/*
 * Shows the tracker's map screen and keeps it in step with the tracking service. onCreate builds
 * the broadcast receivers once. onCreateView picks a map implementation (MapPage with the Google
 * frame when Play services are usable, otherwise Mapbox), inflates the matching frame and binds
 * the views. onResume starts the map, pushes the latest location, user buttons and service state,
 * then registers the receivers, which onPause unregisters. Broadcasts move the marker, toggle its
 * visibility, redraw the buttons and show or hide the two warnings.
 */
package com.elralix.android.tracker.map;

import app.core.LocalBroadcast;
import app.core.MapPage;
import app.NetworkUtils;
import app.core.ServiceState;
import app.core.AppPreferences;
import app.core.UserButtons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elralix.android.commons.map.MapController;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.map.mapbox.MapboxMapProvider;
import com.elralix.android.tracker.tracking.LocationTracker;

public class MapFragment extends Fragment {
    private AppPreferences settings;

    /**
     * Built once in onCreate and reused on every resume and pause, so register and unregister pass
     * the same instances.
     */
    private BroadcastReceiver locationReceiver;
    private BroadcastReceiver serviceStateReceiver;
    private BroadcastReceiver controlsReceiver;
    private BroadcastReceiver timeDifferenceReceiver;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Assigned in onCreateView and replaced each time the view is recreated; null before the first
     * view exists.
     */
    private MapProvider mapProvider;
    /**
     * Released in onDestroyView.
     */
    protected Unbinder unbinder;

    @BindView(R.id.differentTimeWarning)
    protected TextView differentTimeWarning;

    @BindView(R.id.noInternetWarning)
    protected View noInternetWarning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = TrackerApplication.getPreferences();
        // Creating the receivers here rather than in onResume keeps each object identical between
        // registerReceivers and unregisterReceivers.
        createReceivers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings.isSupported();
        View view = inflater.inflate(R.layout.map_fragment, container, false);
        setHasOptionsMenu(true);

        // One decision picks both the frame layout and the provider class below, so the two always
        // match.
        boolean gmsAvailable = isGooglePlayAvailable();
        // attachToRoot is true, so the frame's views, such as mapLegalNotice and the map view,
        // become reachable through view.
        inflater.inflate(gmsAvailable ? R.layout.google_map_view_frame :
                R.layout.mapbox_map_view_frame,  (FrameLayout) view.findViewById(R.id.map_fragment_container), true);
        // Binding after the frame is attached lets ButterKnife see views from both inflated
        // layouts.
        unbinder = ButterKnife.bind(this, view);

        // Needs the binding above, which sets differentTimeWarning; the string is HTML, and
        // LinkMovementMethod makes its links clickable.
        showDifferentTimeWarning();
        TextView mapLegalNotice = (TextView) view.findViewById(R.id.mapLegalNotice);

        mapProvider = gmsAvailable ? new MapPage(getActivity(), mapLegalNotice) :
                new MapboxMapProvider(getActivity(), mapLegalNotice);

        mapProvider.initMap(savedInstanceState, view);
        // When the map finishes loading, the last recorded position is drawn at once instead of
        // waiting for the next location broadcast.
        mapProvider.setOnMapLoadedListener(new MapController.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                updateLastLocation();
            }
        });

        return view;
    }

    /**
     * Treats Play services as usable unless they are missing, disabled or invalid, so other
     * statuses still pick the Google map. Without an attached activity it falls back to Mapbox.
     */
    private boolean isGooglePlayAvailable() {
        if (getActivity() == null) {
            return false;
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        return !(ConnectionResult.SERVICE_MISSING == status
                || ConnectionResult.SERVICE_DISABLED == status
                || ConnectionResult.SERVICE_INVALID == status);
    }

    private void showDifferentTimeWarning() {
        differentTimeWarning.setText(Html.fromHtml(getString(R.string.mapDifferentTimeWarning)));
        differentTimeWarning.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Optional
    @OnClick(R.id.mapTypeButton)
    public void showMapTypeMenu(View anchor) {
        if(mapProvider != null) {
            mapProvider.showMapTypeMenu(anchor);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mapProvider != null) {
            mapProvider.createOptionsMenu(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Order: the map is requested and resumed, then the current location, buttons and service
     * state are applied so the screen is right at once, and only then are receivers registered for
     * later changes.
     */
    @Override
    public void onResume() {
        mapProvider.loadMap();
        mapProvider.resume();

        updateLastLocation();
        UserButtons.showUserButtons(settings.getControls(), getView());
        applyServiceState(TrackingService.getServiceState());

        registerReceivers();

        updateNoInternetWarning();
        updateTimeWarning();
        super.onResume();
    }

    /**
     * Uses the tracker's cached fix; before a first fix exists, nothing is drawn.
     */
    private void updateLastLocation() {
        Location lastLocation = LocationTracker.getLastLocation();
        if(lastLocation != null) {
            mapProvider.updateLocation(lastLocation);
        }
    }

    private void createReceivers() {
        locationReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The location arrives as a parcelable under the "location" extra.
                Location location = intent.getParcelableExtra("location");
                if(mapProvider != null) {
                    mapProvider.updateLocation(location);
                }
            }
        };

        serviceStateReceiver = new ServiceStateReceiver();

        controlsReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Same byte-array format that onResume passes from settings.getControls(), handed
                // to the same UserButtons method.
                byte[] controls = intent.getByteArrayExtra("controls");
                UserButtons.showUserButtons(controls, getView());
            }
        };

        timeDifferenceReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updateTimeWarning();
            }
        };

        connectivityReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updateNoInternetWarning();
            }
        };
    }

    /**
     * Three service actions are registered on the activity, while location and connectivity use
     * LocalBroadcast. unregisterReceivers must use the same channel for each receiver.
     */
    private void registerReceivers() {
        IntentFilter serviceStateFilter = new IntentFilter("com.elralix.android.tracker.SERVICE_STATE_CHANGED");
        getActivity().registerReceiver(serviceStateReceiver, serviceStateFilter);

        IntentFilter controlsFilter = new IntentFilter("com.elralix.android.tracker.SERVICE_CONTROLS_CHANGED");
        getActivity().registerReceiver(controlsReceiver, controlsFilter);

        IntentFilter timeOffsetChangedFilter = new IntentFilter("com.elralix.android.tracker.CHECK_TIME_DIFFERENCE");
        getActivity().registerReceiver(timeDifferenceReceiver, timeOffsetChangedFilter);

        LocalBroadcast broadcast = LocalBroadcast.getInstance(getActivity());
        IntentFilter locationFilter = new IntentFilter("com.elralix.android.tracker.LOCATION_RECORDED");
        broadcast.registerReceiver(locationReceiver, locationFilter );

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast.registerReceiver(connectivityReceiver, connectivityFilter );
    }

    private void unregisterReceivers() {
        LocalBroadcast broadcast = LocalBroadcast.getInstance(getActivity());
        broadcast.unregisterReceiver(locationReceiver);
        broadcast.unregisterReceiver(connectivityReceiver);
        getActivity().unregisterReceiver(serviceStateReceiver);
        getActivity().unregisterReceiver(controlsReceiver);
        getActivity().unregisterReceiver(timeDifferenceReceiver);
    }

    /**
     * Visible only when the service is started, the not-precise setting is on and no network is
     * available. For example, started, not precise and offline gives VISIBLE; if any one of these
     * is false, it gives GONE. The method is skipped while detached or unbound.
     */
    private void updateNoInternetWarning() {
        FragmentActivity activity = getActivity();
        if (activity == null || noInternetWarning == null) return;
        noInternetWarning.setVisibility(
                settings.isServiceStarted() &&
                settings.isNotPrecise() &&
                !NetworkUtils.isNetworkAvailable(activity) ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-evaluated on resume and on each CHECK_TIME_DIFFERENCE broadcast.
     */
    private void updateTimeWarning() {
        differentTimeWarning.setVisibility(settings.isDifferentTime() ? View.VISIBLE : View.GONE);
    }

    /**
     * Also refreshes the no-internet warning, because that warning depends on whether the service
     * is started.
     */
    private class ServiceStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            ServiceState state = ServiceState.fromIntent(intent);
            applyServiceState(state);
            updateNoInternetWarning();
        }
    }

    /**
     * The location marker is shown only while the service reports itself active.
     */
    private void applyServiceState(ServiceState state) {
        boolean running = state.isActive();
        if(mapProvider != null) {
            mapProvider.setLocationVisible(running);
        }
    }

    /**
     * Mirrors onResume: pauses the map, then unregisters each receiver registered there.
     */
    @Override
    public void onPause() {
        mapProvider.pause();
        unregisterReceivers();
        super.onPause();
    }

    /**
     * Hides the marker and destroys the map before the view bindings are released; the next
     * onCreateView builds a new provider.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mapProvider != null) {
            mapProvider.setLocationVisible(false);
            mapProvider.destroyMap();
        }
        unbinder.unbind();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapProvider != null) {
            mapProvider.handleLowMemory();
        }
    }

    /**
     * Lets the map view store its state in the bundle that onCreateView later passes to initMap.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(mapProvider != null) {
            mapProvider.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Exposes the provider only through the narrower MapController type.
     */
    public MapController getMapProvider() {
        return mapProvider;
    }
}
