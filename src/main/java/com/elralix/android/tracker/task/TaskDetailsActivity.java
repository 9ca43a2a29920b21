/*
 * Detail screen for a single task. A subscription loads the task on the io scheduler and hands it
 * on the main thread to call and then setTask, which fills every view through updateViews and
 * registers for map readiness. Once the map is ready, onReady calls updateArea, which adds the
 * task's area marker on first use and centers on it through a posted runnable. Click handlers open
 * the task form, center the map on the area, or start navigation to the task's coordinates, and
 * each of them first checks that a task has been loaded.
 */
package com.elralix.android.tracker.task;

import app.core.TimeSpan;
import app.core.UiSchedulers;
import core.Consumer;

import app.core.ContextColors;
import app.core.DurationFormatter;
import app.core.DrawableLoader;
import app.core.LoadSubscription;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elralix.android.commons.map.MapCircle;
import com.elralix.android.commons.map.MapControl;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskFilterType;
import com.elralix.android.tracker.task.entity.TaskLocation;
import com.elralix.android.tracker.task.form.TaskFormActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Locale;

import rx.schedulers.Schedulers;

public class TaskDetailsActivity extends AbstractTaskActivity implements Consumer, MapControl.ReadyListener {
	/**
	 * The US symbols keep the decimal point a dot, so it cannot clash with the comma that
	 * separates latitude and longitude in the URI. The pattern gives one to six fraction digits,
	 * for example 13 becomes "13.0" and 52.5200001 becomes "52.52".
	 */
	static final DecimalFormat coordinateFormat = new DecimalFormat("#.0#####", DecimalFormatSymbols.getInstance(Locale.US));
	@BindView(R.id.taskName)
	protected TextView taskName;
	@BindView(R.id.taskStatus)
	protected TextView taskStatus;
	@BindView(R.id.taskStatusIcon)
	protected ImageView taskStatusIcon;
	@BindView(R.id.taskPeriod)
	protected TextView taskPeriod;
	@BindView(R.id.taskStayDuration)
	protected TextView taskStayDuration;
	@BindView(R.id.taskAddress)
	protected TextView taskAddress;
	@BindView(R.id.taskMinStayDuration)
	protected TextView taskMinStayDuration;
	@BindView(R.id.taskMaxDelay)
	protected TextView taskMaxDelay;
	@BindView(R.id.taskDescription)
	protected TextView taskDescription;
	@BindView(R.id.taskExternalId)
	protected TextView taskExternalId;
	@BindView(R.id.distanceLayout)
	protected RelativeLayout taskDistanceLayout;
	@BindView(R.id.directionIcon)
	protected ImageView directionIcon;
	@BindView(R.id.textViewDistance)
	protected TextView taskDistance;

	@BindView(R.id.formContainer)
	protected View formContainer;
	@BindView(R.id.formLabel)
	protected TextView formLabel;
	@BindView(R.id.formStatus)
	protected TextView formStatus;
	@BindView(R.id.descriptionIcon)
	protected View descriptionIcon;
	@BindView(R.id.descriptionContainer)
	protected ViewGroup descriptionContainer;

	/**
	 * Runs the deferred map centering; onDestroy drops any callbacks still pending on it.
	 */
	protected Handler handler;
	/**
	 * Null until updateArea adds the marker for the first time, and reused after that.
	 */
	private MapCircle areaOverlay = null;

    @Override
    public void call(Object taskEntry) {
        setTask((TaskEntry) taskEntry);
    }

    /**
     * Null until the first setTask call, and again if the load finds no task; the click handlers
     * return early in that case.
     */
    protected TaskEntry entry;
	private MapFragment mapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so it already exists by the time the base setup runs.
		handler = new Handler();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		ButterKnife.bind(this);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		// With no map fragment, or a fragment of another type, mapFragment stays null and every
		// map step returns early.
		if(fragment != null) {
			if(!(fragment instanceof MapFragment)) {
				return;
			}
			mapFragment = (MapFragment) fragment;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any centering runnable that has not run yet, so it cannot run after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@OnClick(R.id.taskAddress)
	public void onAddressClick() {
		centerOnArea();
	}

	@OnClick(R.id.formContainer)
	public void onFormClick() {
		if(entry == null)
			return;
		Intent intent = new Intent(this, TaskFormActivity.class);
		intent.putExtra("taskId", entry.id);
		startActivity(intent);
	}

	@OnClick(R.id.directionIcon)
	public void onDirectionsClick() {
		if(entry == null)
			return;
		// Example: a location of 52.52, 13.4 gives the URI google.navigation:q=52.52,13.4.
		Uri uri = Uri.parse("google.navigation:q=" + coordinateFormat.format(entry.location.lat) + "," + coordinateFormat.format(entry.location.lng));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an intent that no app can handle would throw, so the code checks for a handler
		// first and shows a toast when there is none.
		boolean activityExists = getPackageManager()
				.queryIntentActivities(mapIntent, 0).size() > 0;

		if(activityExists)
			startActivity(mapIntent);
		else
			Toast.makeText(this, getString(R.string.noNavigationActivity), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected LoadSubscription createSubscription() {
        return application.getTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(UiSchedulers.mainThread())
                .subscribe(this);
	}

	public void setTask(TaskEntry entry) {
		this.entry = entry;
		// A null result means the task was not found; entry is still set to null so the click
		// handlers stop working.
		if(entry == null) {
			showTaskNotFound();
		} else {
			updateViews();
			if(mapFragment == null) {
				return;
			}
			MapControl mapControl = mapFragment.getMapProvider();
			if(mapControl == null) {
				return;
			}
			// Map setup waits for the ready callback, which is onReady and then updateArea,
			// because the map may not be usable yet.
			mapControl.setReadyListener(this);
		}
	}

	private void updateArea() {
		if(mapFragment == null) {
			return;
		}
		final MapControl mapControl = mapFragment.getMapProvider();
		// A hidden map gets no marker; a later ready callback can still add it.
		if(!mapControl.isVisible()) {
			return;
		}

		TaskLocation taskLocation = entry.location;
		// On later calls the existing marker is only moved, and the view recenters only after the
		// first add. The radius is set only when the marker is created.
		if(areaOverlay != null) {
			areaOverlay.setCenter(taskLocation.lat, taskLocation.lng);
		} else {
			areaOverlay = mapControl.addMarker(taskLocation.lat, taskLocation.lng, taskLocation.radius.intValue(),
					DrawableLoader.getDrawable(getResources(), R.drawable.place_pin, null),
					ContextColors.getColor(this, R.color.task_area), entry.label, null);
			centerOnArea();
		}
	}

	private void centerOnArea() {
		if(mapFragment == null || areaOverlay == null) {
			return;
		}
		final MapControl mapControl = mapFragment.getMapProvider();
		if(mapControl == null || !mapControl.isVisible()) {
			return;
		}
		// applied after the current message has been handled
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The check is repeated here because the runnable runs later than the posting
				// call.
				if(areaOverlay != null) {
					mapControl.setLayer(areaOverlay);
				}
			}
		});
	}

	private void updateViews() {
		taskName.setText(entry.label);
		taskStatusIcon.setImageResource(entry.status.getIconId());
		taskStatus.setText(getString(entry.status.getStringRes()));
		taskStatus.setTextColor(ContextColors.getColor(this, entry.status.getColorId()));

		taskPeriod.setText(entry.formatPeriod(this));
		taskAddress.setText(entry.location.address);

		// Without a known device location, the whole distance and direction block is hidden.
		if(lastLocation != null) {
			taskDistanceLayout.setVisibility(View.VISIBLE);
			taskDistance.setText(entry.formatDistance(this, lastLocation));
			// Only latitude and longitude are set, and these are all that bearingTo uses.
			Location taskLocation = new Location("dummy");
			taskLocation.setLatitude(entry.location.lat);
			taskLocation.setLongitude(entry.location.lng);
			// bearingTo returns degrees east of true north, and setRotation turns the icon
			// clockwise by that amount, so 90 means the icon points east.
			directionIcon.setRotation(lastLocation.bearingTo(taskLocation));
		} else {
			taskDistanceLayout.setVisibility(View.GONE);
		}

		if(isDescriptionEmpty()) {
			taskDescription.setVisibility(View.GONE);
		} else {
			taskDescription.setText(entry.description);
			taskDescription.setVisibility(View.VISIBLE);
		}

		if(isExternalIdEmpty()) {
			taskExternalId.setVisibility(View.GONE);
		} else {
			taskExternalId.setVisibility(View.VISIBLE);
			taskExternalId.setText(formatTemplate(R.string.taskExternalIdTemplate, entry.externalId));
		}

		// The container is hidden only when both the description and the external id are empty; if
		// either one has text, it stays visible.
		if(isDescriptionEmpty() && isExternalIdEmpty()) {
			descriptionContainer.setVisibility(View.GONE);
		} else {
			descriptionIcon.setVisibility(View.VISIBLE);
			descriptionContainer.setVisibility(View.VISIBLE);
		}

		// maxDelay and minStayDuration are given in seconds (see formatDuration), and values of
		// zero or less hide their lines.
		if(entry.maxDelay <= 0) {
			taskMaxDelay.setVisibility(View.GONE);
		} else {
			taskMaxDelay.setText(formatTemplate(R.string.taskMaxDelayTemplate, formatDuration(entry.maxDelay)));
			taskMaxDelay.setVisibility(View.VISIBLE);
		}
		if(entry.minStayDuration <= 0) {
			taskMinStayDuration.setVisibility(View.GONE);
		} else {
			taskMinStayDuration.setText(formatTemplate(R.string.taskMinStayDurationTemplate, formatDuration(entry.minStayDuration)));
			taskMinStayDuration.setVisibility(View.VISIBLE);
		}
		// stayDuration is given in minutes, for example 90 becomes TimeSpan.minutes(90). It is
		// shown only when it is positive and the task's status is not a finished one.
		if (entry.stayDuration != null && entry.stayDuration > 0 && !TaskFilterType.FINISHED_STATUSES.contains(entry.status)) {
			TimeSpan duration = TimeSpan.minutes(entry.stayDuration.intValue()).normalized();
			taskStayDuration.setVisibility(View.VISIBLE);
			taskStayDuration.setText(formatTemplate(R.string.taskStayDurationTemplate, DurationFormatter.formatDuration(this, duration, duration.getSeconds() != 0)));
		} else {
			taskStayDuration.setVisibility(View.GONE);
		}

		if(entry.form != null) {
			formContainer.setVisibility(View.VISIBLE);
			formLabel.setText(entry.form.getLabel());
			applyLinkStyle(formLabel);
			// The form counts as submitted when getSubmitted returns anything other than null, and
			// that choice sets both the color and the text.
			boolean formSubmitted = entry.form.getSubmitted() != null;
			formStatus.setTextColor(ContextColors.getColor(this, formSubmitted ? R.color.form_submitted : R.color.form_not_submitted));
			formStatus.setText(getString(formSubmitted ? R.string.formStatusSubmitted : R.string.formStatusNotSubmitted));
		} else {
			formContainer.setVisibility(View.GONE);
		}
	}

	private boolean isExternalIdEmpty() {
		return entry == null || TextUtils.isEmpty(entry.externalId);
	}

	private boolean isDescriptionEmpty() {
		return entry == null || TextUtils.isEmpty(entry.description);
	}

	/**
	 * The input is in seconds; the TimeSpan is normalized before formatting, and false is passed
	 * as the formatter's flag.
	 */
	private CharSequence formatDuration(int seconds) {
		return DurationFormatter.formatDuration(this, TimeSpan.seconds(seconds).normalized(), false);
	}

	/**
	 * Follows MessageFormat rules: {0} takes the first argument, and single quotes in the template
	 * mark literal text.
	 */
	private String formatTemplate(int templateId, Object... args) {
		return MessageFormat.format(getString(templateId), args);
	}

	@Override
	public void onReady() {
		updateArea();
	}

	/**
	 * Wraps the whole current text in a URLSpan so it draws as a link. Opening the form is still
	 * handled by onFormClick on the container.
	 */
	public static void applyLinkStyle(TextView view) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		spanBuilder.append(view.getText());
		spanBuilder.setSpan(new URLSpan("#"), 0, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanBuilder, TextView.BufferType.SPANNABLE);
	}
}
