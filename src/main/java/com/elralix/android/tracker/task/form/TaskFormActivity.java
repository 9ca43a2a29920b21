/*
 * Shows a task's form as a scrolling list of field rows and keeps it in step with the stored task.
 * onCreate prepares the security provider, binds the layout, and creates the file picker and then
 * the FieldListAdapter. createSubscription feeds task updates into call, which passes each
 * TaskEntry through showEntry to the adapter. The adapter's field values are saved on every pause,
 * and picker results and state pass straight through to FormFilePicker.
 */
package com.elralix.android.tracker.task.form;

import app.core.ErrorLogger;
import app.core.UiSchedulers;
import core.Consumer;
import core.Subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.AbstractTaskActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class TaskFormActivity extends AbstractTaskActivity implements Consumer {

	@BindView(R.id.fieldList) protected RecyclerView fieldList;

	private FieldListAdapter adapter;
	private FormFilePicker filePicker;

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			// Updates the security provider before network use. A repairable failure shows the
			// Play services notification, the other failure goes to ErrorLogger, and the screen still
			// opens.
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
		} catch (GooglePlayServicesNotAvailableException e) {
			ErrorLogger.logException(e);
		}

		setContentView(R.layout.activity_task_form);
		ButterKnife.bind(this);

		// Created before the adapter, so holders built from it can reach the picker through
		// getFilePicker.
		filePicker = new FormFilePicker(this);

		adapter = new FieldListAdapter(this);
		setupFieldList();
	}

	private void setupFieldList() {
		fieldList.setLayoutManager(new LinearLayoutManager(fieldList.getContext()));
		fieldList.setAdapter(adapter);
		// Any touch on the list hides the soft keyboard and moves focus to the list; returning
		// false lets the touch go on to scrolling and to the rows.
		fieldList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager =
						(InputMethodManager)TaskFormActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				TaskFormActivity.this.fieldList.requestFocus();
				return false;
			}
		});
	}

	@Override protected Subscription createSubscription() {
		// distinctUntilChanged drops an update equal to the one before it. debounce then passes
		// only an update followed by 100 ms of quiet, so three updates 50 ms apart deliver just
		// the last one, 100 ms after it, on the main thread.
		return application.observeTask(taskId)
				.distinctUntilChanged()
				.subscribeOn(Schedulers.io())
				.debounce(100L, TimeUnit.MILLISECONDS)
				.observeOn(UiSchedulers.mainThread())
				.subscribe(this);
	}

	@Override public void call(Object event) {
		showEntry((TaskEntry)event);
	}

	public void showEntry(TaskEntry task) {
		// A missing task, a task without a form, and a task with a null or empty label all count
		// as not found, and the adapter is left as it was.
		if (task == null || task.form == null || task.label == null || task.label.isEmpty()) {
			showTaskNotFound();
			return;
		}
		adapter.setEntry(task);

		// The indefinite snackbar is shown again for each update that reaches this check while
		// submission is not allowed.
		if (!task.status.isFormSubmissionAllowed()) Snackbar.make(findViewById(android.R.id.content),
				R.string.formSnackUnableEditing,
				Snackbar.LENGTH_INDEFINITE).show();
	}

	@Override public void onPause() {
		super.onPause();
		try {
			application.saveFieldValues(taskId, adapter.localValues);
		} catch (JsonProcessingException e) {
			// A serialization failure is rethrown unchecked instead of being dropped.
			throw new RuntimeException(e);
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		filePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		filePicker.saveState(outState);
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePicker.restoreState(savedInstanceState);
	}

	public FormFilePicker getFilePicker() {
		return filePicker;
	}
}
