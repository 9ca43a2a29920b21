/*
 * Backs the task form screen's RecyclerView: a header with the form label and description, one row
 * per form field, and a footer with the submit button. setEntry loads a task entry's form and
 * merges its values into one LocalFieldValues object that every field holder reads and writes. On
 * submit, the footer runs a fixed chain of checks, each of which shows a snackbar and stops on
 * failure. It then sends the collected values through TrackingService and closes the activity.
 */
package com.elralix.android.tracker.task.form;

import app.core.Analytics;
import app.HeaderFooterAdapter;

import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.LocationPermissionActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

import java.util.Collections;
import java.util.Map;

public class FieldListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Form, FormField<?>, Form> {
	
	private final TaskFormActivity activity;
	
	protected final LayoutInflater inflater;
	
	/**
	 * Created once and passed to every field holder, so edits in any row land in this map rather
	 * than in the recycled holder.
	 */
	final LocalFieldValues localValues = new LocalFieldValues();
	
	private TaskEntry entry;
	
	/**
	 * Turned on after a failed submit and never turned off here. From then on, every bound row
	 * shows its error, not only the edited ones.
	 */
	private boolean showErrors = false;
	
	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return createFieldViewHolder(parent, viewType);
	}
	
	void setEntry(TaskEntry entry) {
		// An entry without a form is ignored, and the adapter keeps whatever it showed before.
		if (entry.form == null) {
			return;
		}
		setItems(entry.form.getFields());
		localValues.mergeWith(entry);
		setHeader(entry.form);
		setFooter(entry.form);
		
		// entry stays null until an entry with a form arrives; the footer bind and the submit
		// handler check for that.
		this.entry = entry;
		refresh();
	}
	
	FieldListAdapter(TaskFormActivity activity) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}
	
	public FormFilePicker getFilePicker() {
		return activity.getFilePicker();
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.task_form_header, parent, false);
		return new HeaderViewHolder(view);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.task_form_footer, parent, false);
		return new FooterViewHolder(view);
	}
	
	@Override
	protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Set on every bind, so a status change reaches an existing footer. INVISIBLE keeps the
		// footer's space.
		if (entry != null) {
			((FooterViewHolder) holder).submitButton.setVisibility(entry.status.isFormSubmissionAllowed() ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		HeaderViewHolder hholder = (HeaderViewHolder) holder;
		
		hholder.header.setText(getHeader().getLabel());
		if (!TextUtils.isEmpty(getHeader().getDescription())) {
			hholder.headerDescription.setVisibility(View.VISIBLE);
			hholder.headerDescription.setText(getHeader().getDescription());
		}
		else {
			hholder.headerDescription.setVisibility(View.GONE);
		}
		hholder.headerDescription.setText(getHeader().getDescription());
	}
	
	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		FieldViewHolder vholder = (FieldViewHolder) holder;
		vholder.bind(getItem(position), entry);
		// bind clears the error text, so untouched fields show no required-field message until
		// they are edited or a submit fails.
		if (showErrors || getItem(position).wasEdited) {
			vholder.updateError();
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		// Any type other than -1 from the base class is returned as is; -1 is treated as a field
		// row.
		if (type != -1) {
			return type;
		}
		FormField<?> field = (FormField<?>) getItem(position);
		FieldType fieldType = field.getType();
		if (fieldType == null) {
			// A field without a type still gets a row, using the _unknown type's view.
			fieldType = FieldType._unknown;
		}
		return fieldType.viewType;
	}
	
	public FieldViewHolder createFieldViewHolder(ViewGroup parent, int viewType) {
		FieldType viewEnum = FieldType.fromViewType(viewType);
		// A view type with no matching FieldType throws instead of returning a holder.
		if (viewEnum == null) {
			throw new IllegalArgumentException("Wrong viewType=" + viewType);
		}
		
		FieldViewHolder fvh = viewEnum.createViewHolder(
			inflater.inflate(viewEnum.layoutId, parent, false),
			localValues,
			this
		);
		if (viewEnum == FieldType.date) {
			((DateFieldViewHolder) fvh).fragmentManager = activity.getSupportFragmentManager();
		}
		return fvh;
	}
	
	protected class HeaderViewHolder extends RecyclerView.ViewHolder {
		
		@BindView(R.id.formHeader)
		protected TextView header;
		
		@BindView(R.id.formDescription)
		protected TextView headerDescription;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
	
	protected class FooterViewHolder extends RecyclerView.ViewHolder {
		
		@BindView(R.id.formSubmitButton)
		protected Button submitButton;
		
		public FooterViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
		@OnClick(R.id.formSubmitButton)
		protected void onSubmitClick() {
			if (entry == null || entry.form == null) {
				return;
			}
			final Form form = entry.form;
			
			// Checks run in this order, and the first failure shows its snackbar and ends the
			// click: submission allowed by status, tracking active, in zone when required, task
			// started, values valid, rate limit.
			if (!entry.status.isFormSubmissionAllowed()) {
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorTaskStatus);
				return;
			}
			if (!TrackingService.controller().isActive()) {
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorNoTracking);
				return;
			}
			// A null getSubmitInZone counts as false. When it is true, an entry without a location
			// always fails, and being outside the zone is accepted only with status arrived.
			if (Boolean.TRUE.equals(form.getSubmitInZone())) {
				Location loc = activity.getLastLocation();
				if (entry.location == null || (!entry.location.contains(loc) && entry.status != TaskStatus.arrived)) {
					LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorNotInZone);
					return;
				}
				
			}
			if (entry.from.isNotStarted()) {
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorTaskNotStarted);
				return;
			}
			
			Map<String, FieldValue> values = localValues.valuesForSubmission();
			String errorField;
			// checkValues yields the failing field's name, or null when all values pass; missing
			// files are passed as an empty list.
			if ((errorField = form.checkValues(values, entry.uploads.getList(),
				entry.files == null ? Collections.emptyList() : entry.files.getFiles())) != null) {
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorInvalidValues);
				showErrors = true;
				refresh();
				int pos = entry.form.getFields().indexOf(entry.form.findField(errorField));
				// The header takes adapter position 0, so field index 2 scrolls to position 3.
				if (hasHeader()) {
					pos += 1;
				}
				activity.fieldList.smoothScrollToPosition(pos);
				return;
			}
			
			// Checked only after every other check passes, with a window of 60 * 1000 ms under the
			// same key that recordEvent uses below.
			if (Analytics.isRateLimited(60 * 1000, "form_submission")) {
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionErrorTooOften);
				return;
			}
			
			TrackingService service = TrackingService.getInstance();
			// Without a running service instance, nothing is sent and no snackbar appears.
			if (service != null) {
				service.sendFormSubmission(new FormSubmission(form.getTaskId(), form.id, values));
				Analytics.recordEvent("form_submission");
				LocationPermissionActivity.showSnackbar(activity, R.string.formSubmissionOk);
				// The activity closes 3000 ms later, which leaves time for the success snackbar to
				// show.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				}, 3000);
			}
		}
	}
}
