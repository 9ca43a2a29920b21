package com.elralix.android.tracker.task.form;

import app.core.ContextColors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.util.Collections;
import java.util.List;

/**
 * Base class for all form field view holders.<br>
 *
 * Holder pattern for list adapter and updates field's label and description.
 * The rest of the field is bound by {@link #bindRest(FormField, TaskEntry)}, values are checked
 * by {@link #isValueBindable(FieldValue)}.
 * Take values from {@link LocalFieldValues} and set them to appropriate views. <br>
 *
 * Also allows to show error: {@link R.id#errorTextView} and update it in {@link #updateError()}. <br>
 * The {@link R.id#clearField} button removes the field's value.
 *
 * @see FieldType#createViewHolder(View, LocalFieldValues, FieldListAdapter)
 */
@SuppressWarnings("WeakerAccess")
public abstract class FieldViewHolder<F extends FormField<V>, V extends FieldValue> extends RecyclerView.ViewHolder {
	
	/**
	 * Optional in the layout, like errorTextView, so every use checks for null.
	 */
	@BindView(R.id.clearField)
	ImageView clearFieldButton;
	
	@BindView(R.id.fieldLabel)
	protected TextView fieldLabel;
	
	@BindView(R.id.fieldDescription)
	protected TextView fieldDescription;
	
	@BindView(R.id.errorTextView)
	protected TextView errorTextView;
	
	protected F field;
	
	/**
	 * Empty rather than null until the first bind.
	 */
	protected List<FileInfo> files = Collections.emptyList();
	
	protected final LocalFieldValues values;
	protected final Context context;
	
	/**
	 * Reused across binds and cleared each time.
	 */
	private SpannableStringBuilder labelBuilder = new SpannableStringBuilder();
	
	private int errorColor;
	
	FieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView);
		this.values = values;
		ButterKnife.bind(this, itemView);
		context = itemView.getContext();
		errorColor = ContextColors.getColor(context, R.color.textinput_error_color_light);
		if (clearFieldButton != null) {
			clearFieldButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClearClicked();
				}
			});
		}
	}
	
	/**
	 * The error is reset so a recycled holder does not show the previous field's message. field is
	 * assigned before bindRest, because subclasses reach it through getValue.
	 */
	final void bind(F field, TaskEntry entry) {
		labelBuilder.clear();
		labelBuilder.append(field.label);
		int begin = labelBuilder.length();
		
		// Required fields get a trailing asterisk in the error colour. For example, "Name" becomes
		// "Name*" with the span covering only index 4 to 5.
		if (field.required) {
			labelBuilder.append("*");
			int end = labelBuilder.length();
			labelBuilder.setSpan(new ForegroundColorSpan(errorColor),
				begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		fieldLabel.setText(labelBuilder);
		if (!TextUtils.isEmpty(field.description)) {
			fieldDescription.setVisibility(View.VISIBLE);
			fieldDescription.setText(field.description);
		}
		else {
			fieldDescription.setVisibility(View.GONE);
		}
		this.field = field;
		files = entry.filesForField(field.id);
		setError("");
		bindRest(field, entry);
		// Runs after bindRest, so subclasses adjust views that are already bound.
		setEditable(entry.status.isFormSubmissionAllowed());
	}
	
	/**
	 * Bind custom value of field to appropriate view
	 *
	 * @param field field to bind
	 */
	protected abstract void bindRest(F field, TaskEntry entry);
	
	/**
	 * Checks if there is appropriate implementation to bind this value to a view this holder represents
	 *
	 * @param value value to check
	 * @return true, if we can bind passed value to this holder
	 */
	protected abstract boolean isValueBindable(V value);
	
	/**
	 * Enable or disable editing of this field
	 *
	 * @param editable true, if allow user to edit this field
	 */
	protected void setEditable(boolean editable) {
		if (clearFieldButton != null) {
			clearFieldButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	protected void setError(String error) {
		showError(error);
	}
	
	protected void showError(String error) {
		if (errorTextView != null) {
			errorTextView.setText(error);
		}
	}
	
	/**
	 * The default clear removes the value from the shared map. Subclasses may override it.
	 */
	protected void onClearClicked() {
		clearValue();
	}
	
	protected void clearValue() {
		values.values.remove(field.id);
		updateError();
	}
	
	/**
	 * Takes field's value from {@link LocalFieldValues#values}, checks and casts it.
	 *
	 * @return field value casted to appropriate type or null.
	 */
	protected V getValue() {
		return getFieldValue();
	}
	
	@SuppressWarnings("unchecked")
	protected V getFieldValue() {
		// Has a side effect: a value of the wrong type, or one the subclass rejects, is removed
		// from the shared map and so is never submitted.
		FieldValue val = values.values.get(field.id);
		if (val == null) {
			return null;
		}
		else {
			// The cast to V is unchecked, so a wrong type shows up as a ClassCastException inside
			// the subclass's isValueBindable.
			try {
				if (isValueBindable((V) val)) {
					return (V) val;
				}
				else {
					values.values.remove(field.id);
					return null;
				}
			}
			catch (ClassCastException e) {
				values.values.remove(field.id);
				return null;
			}
		}
	}
	
	/**
	 * Update error messages according to field's value, {@link FormField#required}
	 * and files, uploaded for this field
	 */
	protected void updateError() {
		validate();
	}
	
	protected void validate() {
		// A required field errors when it has no value. A file value also errors when it has no
		// file ids left.
		V v = getValue();
		if (v != null) {
			if (v instanceof AbstractFileValue) {
				((AbstractFileValue) v).getFileIdValues().isEmpty();
			}
		}
		
		String error = "";
		if (field.required) {
			boolean hasError = v == null;
			if (v != null && v instanceof AbstractFileValue) {
				hasError = ((AbstractFileValue) v).getFileIdValues().isEmpty();
			}
			if (hasError) {
				error = context.getString(R.string.formErrorFieldRequired);
			}
		}
		setError(error);
	}
	
	
}
