/*
 * Shows the statuses stored in AppPreferences, highlights the current one and lets the user pick
 * another; the pick is saved and sent through the running TrackingService. onResume re-reads the
 * stored bundle and registers the receivers. Service-state and supervisor-status broadcasts
 * trigger another refresh, while control broadcasts toggle a feature-blocked overlay. Rows are
 * clickable only while the controller is active and the listing is employee controlled, and the
 * hint text says which case applies. The statuses list and selectedStatusId are shared between the
 * fragment and its inner adapter, which renders straight from them.
 */
package com.elralix.android.tracker.status;

import app.core.AppPreferences;
import app.core.ControlItem;
import app.core.LocalBroadcast;
import app.core.StubPage;
import app.core.StringUtils;
import app.core.UserButtons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.linearlistview.LinearListView;
import com.elralix.android.commons.entity.status.Status;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;

import java.util.ArrayList;
import java.util.List;

public class StatusFragment
        extends Fragment
        implements LinearListView.OnItemClickListener
{
    @BindView(R.id.statusSelector)
    protected LinearListView statusSelector;

    @BindView(R.id.statusHint)
    protected TextView statusHint;

    protected Unbinder unbinder;

    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver controlsReceiver;

    private StatusAdapter statusAdapter;

    /**
     * Backing list for StatusAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    private List<Status> statuses = new ArrayList<>();

    /**
     * Id of the highlighted status. While it is null, no row is activated.
     */
    private Integer selectedStatusId;

    private AppPreferences preferences;

    /**
     * Copied from the last non-empty listing. It keeps its old value when the stored bundle turns
     * out empty.
     */
    private boolean employeeControlled = false;

    /**
     * One receiver instance serves both the activity broadcast and the LocalBroadcast
     * registration, so onPause has to unregister it from both.
     */
    private final BroadcastReceiver stateReceiver = new StatusRefreshReceiver();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = TrackerApplication.getPreferences();
        controlsReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                final byte[] bytes = intent.getByteArrayExtra("controls");
                updateFeatureBlockedOverlay(bytes);
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_status, container, false);
        // Fills statusSelector and statusHint from the inflated view. This has to run before those
        // fields are used below.
        unbinder = ButterKnife.bind(this, view);
        // The adapter's inflater field calls getActivity() at construction, so the fragment must
        // be attached by then.
        statusAdapter = new StatusAdapter();
        statusSelector.setAdapter(statusAdapter);
        statusSelector.setOnItemClickListener(this);
        // The list shows this view when the adapter reports no statuses.
        statusSelector.setEmptyView(view.findViewById(R.id.statusListEmptyView));
        return view;
    }

    private void updateFeatureBlockedOverlay(final byte[] bytes)
    {
        // The overlay is hidden when there are no controls or they contain a StubPage
        boolean featureAvailable = true;
        if (bytes != null) {
            List<ControlItem> controlItems = UserButtons.parseMessages(bytes);
            // Once controls bytes exist, the default flips to blocked, so an empty parsed list
            // also shows the overlay. Example: two items, neither of them a StubPage, make the
            // overlay VISIBLE.
            featureAvailable = false;
            for (final ControlItem item : controlItems) {
                if (item instanceof StubPage) {
                    featureAvailable = true;
                    break;
                }
            }
        }
        final View view = getView();
        // Without a view, the overlay is left untouched.
        if (view != null) {
            view.findViewById(R.id.feature_blocked_overlay).setVisibility(featureAvailable ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter serviceState = new IntentFilter("com.elralix.android.tracker.SERVICE_STATE_CHANGED");
        getActivity().registerReceiver(stateReceiver, serviceState);

        // The receivers are unregistered while paused, so this re-read picks up any bundle or
        // selection change made in the meantime.
        refreshStatuses();

        IntentFilter intentFilter = new IntentFilter("com.elralix.android.tracker.SUPERVISOR_STATUS_CHANGED");
        LocalBroadcast.getInstance(getActivity()).register(stateReceiver, intentFilter);

        IntentFilter controlsFilter = new IntentFilter("com.elralix.android.tracker.SERVICE_CONTROLS_CHANGED");
        getActivity().registerReceiver(controlsReceiver, controlsFilter);

        // The stored controls are applied at once, because the receiver only sees broadcasts sent
        // later.
        updateFeatureBlockedOverlay(preferences.getControls());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Every registration made in onResume is undone here. stateReceiver was registered twice,
        // so it needs both calls.
        LocalBroadcast.getInstance(getActivity()).unregister(stateReceiver);
        getActivity().unregisterReceiver(stateReceiver);
        getActivity().unregisterReceiver(controlsReceiver);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapter is detached before unbind, because unbind sets statusSelector to null.
        statusAdapter = null;
        statusSelector.setAdapter(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void refreshStatuses() {
        // After onDestroyView the bound views are null, so late broadcasts return here without
        // touching the list.
        if (statusSelector == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        statuses.clear();
        final StatusInfoBundle bundle = preferences.getStatusBundle();
        // A bundle with an empty status list is handled like a missing one: the list shows its
        // empty view and the hint is hidden.
        if (bundle == null || bundle.statuses == null || bundle.listing == null || bundle.statuses.isEmpty()) {
            statusAdapter.notifyDataSetChanged();
            statusHint.setVisibility(View.INVISIBLE);
        } else {
            employeeControlled = bundle.listing.employeeControlled;
            statusSelector.setVisibility(View.VISIBLE);
            statuses.addAll(bundle.statuses);
            // The hint and selector state are set first; then the current id is read and the rows
            // are redrawn.
            updateHint();
            refreshSelectedStatus();
        }
    }

    private void refreshSelectedStatus() {
        if (getActivity() == null) {
            return;
        }
        // The id comes from preferences, not from the last click, so a selection stored elsewhere
        // shows up here too.
        selectedStatusId = preferences.getCurrentStatusId();
        statusAdapter.notifyDataSetChanged();
    }

    private void updateHint() {
        statusHint.setVisibility(View.VISIBLE);
        // Example: an active controller with an employee-controlled listing gives the employee
        // hint and an enabled list. An active controller with any other listing gives the
        // supervisor hint. A stopped controller gives the stopped hint whatever the listing says.
        // In both of the last two cases the list is disabled.
        if (isEmployeeControlled()) {
            statusHint.setText(R.string.statusHintEmployeeControlled);
            enableSelector();
        } else {
            if (!TrackingService.getControllerInstance().isActive()) {
                statusHint.setText(R.string.statusTrackingStopped);
            } else {
                statusHint.setText(R.string.statusHintSupervisorControlled);
            }
            disableSelector();
        }
    }

    private boolean isEmployeeControlled() {
        // Both conditions must hold. The adapter's isEnabled uses the same rule, so row clicks
        // always match the hint.
        return TrackingService.getControllerInstance().isActive() && employeeControlled;
    }

    private void disableSelector()
    {
        statusSelector.setEnabled(false);
    }

    private void enableSelector()
    {
        statusSelector.setEnabled(true);
    }

    private class StatusRefreshReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            refreshStatuses();
        }
    }

    @Override
    public void onItemClick(final LinearListView linearListView, final View view, final int position, final long id)
    {
        selectStatus(position);
    }

    public void selectStatus(final int position) {
        // A position past the end means the list changed after it was drawn, so the stored bundle
        // is re-read instead of selecting anything. Example: three statuses and position 3.
        if (statuses.size() <= position) {
            refreshStatuses();
            return;
        }
        final Status selected = statuses.get(position);
        // Picking the status that is already selected sends nothing.
        if (selectedStatusId != null && selectedStatusId == selected.id) {
            return;
        }

        final TrackingService service = TrackingService.getInstance();
        // Without a running service the click has no effect: nothing is stored, sent or shown.
        if (service != null) {
            selectedStatusId = selected.id;
            // The status is stored with the current time before it is sent. Afterwards the rows
            // are redrawn so the highlight moves.
            preferences.setCurrentStatus(selectedStatusId, System.currentTimeMillis());
            service.sendStatusChange(selectedStatusId);
            Toast.makeText(getContext(), R.string.statusChangeProcessed, Toast.LENGTH_SHORT).show();
            statusAdapter.notifyDataSetChanged();
        }
    }

    public class StatusAdapter
            extends BaseAdapter
    {
        private final LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount()
        {
            return statuses.size();
        }

        @Override
        public Object getItem(final int position)
        {
            return getStatus(position);
        }

        public Status getStatus(final int position)
        {
            return statuses.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            // Positions serve as item ids. The status's own id is not used here.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.status_menu_item, parent, false);
            }
            final Status status = getStatus(position);
            // Views are recycled through convertView, so the activated state is set in both
            // branches to clear any earlier highlight.
            if (StatusFragment.this.selectedStatusId != null && status.id == StatusFragment.this.selectedStatusId) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
            final TextView statusName = (TextView) view.findViewById(R.id.statusName);
            statusName.setText(status.label);
            final ImageView statusColor = (ImageView) view.findViewById(R.id.statusColor);
            // Mutated so that recolouring one row does not recolour the rows sharing the resource.
            final Drawable drawable = statusColor.getDrawable().mutate();
            // Only ShapeDrawable and GradientDrawable are recoloured. Any other drawable keeps the
            // colour from its resource.
            if (drawable instanceof ShapeDrawable) {
                final ShapeDrawable statusShape = (ShapeDrawable) drawable;
                Paint paint = statusShape.getPaint();
                paint.setColor(parseStatusColor(status.color));
            } else if (drawable instanceof GradientDrawable) {
                final GradientDrawable statusShape = (GradientDrawable) drawable;
                statusShape.setColor(parseStatusColor(status.color));
            }
            return view;
        }

        @Override
        public boolean isEnabled(final int position)
        {
            return isEmployeeControlled();
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Returning false makes the list consult isEnabled for each row.
            return false;
        }
    }

    /**
     * Colours are stored without the leading '#', so "FF0000" becomes "#FF0000", which is opaque
     * red. A blank value gives 0, which is fully transparent. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private static int parseStatusColor(final String colorDef) {
        if (StringUtils.isBlank(colorDef)) {
            return 0;
        } else {
            return Color.parseColor('#' + colorDef);
        }
    }
}
