/*
 * Maps each kind of form field to a numeric view type, a row layout resource and a factory for the
 * view holder that renders it. fromViewType turns a view type number back into its constant.
 * createViewHolder, overridden in each constant's body, wraps a row view in the matching holder.
 * Adding a field kind means adding a constant with an unused viewType, a layout and a holder.
 */
package com.elralix.android.tracker.task.entity.form;

import android.view.View;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.task.form.CheckBoxFieldViewHolder;
import com.elralix.android.tracker.task.form.DateFieldViewHolder;
import com.elralix.android.tracker.task.form.DropdownFieldViewHolder;
import com.elralix.android.tracker.task.form.FieldListAdapter;
import com.elralix.android.tracker.task.form.FieldViewHolder;
import com.elralix.android.tracker.task.form.FileFieldViewHolder;
import com.elralix.android.tracker.task.form.PhotoFieldViewHolder;
import com.elralix.android.tracker.task.form.RadioGroupFieldViewHolder;
import com.elralix.android.tracker.task.form.RatingBarFieldViewHolder;
import com.elralix.android.tracker.task.form.SignatureFieldViewHolder;
import com.elralix.android.tracker.task.form.TextFieldViewHolder;
import com.elralix.android.tracker.task.form.SeparatorFieldViewHolder;
import com.elralix.android.tracker.task.form.PlaceholderFieldViewHolder;

public enum FieldType {
	/**
	 * Fallback kind with view type 0; it builds a placeholder holder that gets no adapter.
	 */
	_unknown(0, R.layout.task_form_field_unknown) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new PlaceholderFieldViewHolder(view, values);
		}
	},

	text(1, R.layout.task_form_field_text) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new TextFieldViewHolder(view, values);
		}
	},

	checkbox_group(2, R.layout.task_form_field_checkbox) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new CheckBoxFieldViewHolder(view, values);
		}
	},

	radio_group(3, R.layout.task_form_field_radiogroup) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new RadioGroupFieldViewHolder(view, values);
		}
	},

	dropdown(4, R.layout.task_form_field_dropdown) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new DropdownFieldViewHolder(view, values);
		}
	},

	rating(5, R.layout.task_form_field_ratingbar) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new RatingBarFieldViewHolder(view, values);
		}
	},

	date(6, R.layout.task_form_field_date) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new DateFieldViewHolder(view, values);
		}
	},

	separator(7, R.layout.task_form_field_separator) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new SeparatorFieldViewHolder(view, values);
		}
	},

	/**
	 * Photo, signature and file are the only kinds whose holders receive the adapter. The other
	 * holders get just the view and the values store.
	 */
	photo(8, R.layout.task_form_field_photo) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new PhotoFieldViewHolder(view, values, adapter);
		}
	},

	signature(9, R.layout.task_form_field_signature) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new SignatureFieldViewHolder(view, values, adapter);
		}
	},

	file(10, R.layout.task_form_field_file) {
		@Override
		public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
			return new FileFieldViewHolder(view, values, adapter);
		}
	};


	/**
	 * Numbers run from 0 to 10 with no gaps or duplicates, so fromViewType finds at most one
	 * match. A new constant needs a number not yet used.
	 */
	public final int viewType;
	public final int layoutId;

	FieldType(int viewType, int layoutId) {
		this.viewType = viewType;
		this.layoutId = layoutId;
	}

	/**
	 * Builds the holder for the given row view. values is the store of local field values that the
	 * holder reads and writes.
	 */
	public abstract FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter);

	/**
	 * Returns null rather than throwing for an unknown number, e.g. 11, unlike
	 * TaskStatus.fromCode, so callers must check the result.
	 */
	public static FieldType fromViewType(int viewType) {
		for (FieldType type : values()) {
			if (type.viewType == viewType) {
				return type;
			}
		}
		return null;
	}
}
