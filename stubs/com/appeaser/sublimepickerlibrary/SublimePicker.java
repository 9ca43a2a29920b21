/*
 * Stand-in for SublimePicker (com.appeaser.sublimepickerlibrary), which no registry serves: only the
 * members the app calls. A date picker with Cancel and OK buttons over the platform DatePicker;
 * no time or recurrence picking.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends LinearLayout {

	private final DatePicker datePicker;
	private final Button cancelButton;
	private final Button okButton;
	private SublimeListenerAdapter listener;

	public SublimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(okButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelled();
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					Calendar date = Calendar.getInstance();
					date.clear();
					date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					// This stub always reports hour 0, minute 0, DOES_NOT_REPEAT and a null rule,
					// and the date's time fields stay zero after clear(). The library fills these
					// values from its time and recurrence pickers when those pickers are shown.
					listener.onDateTimeRecurrenceSet(SublimePicker.this, new SelectedDate(date), 0, 0,
							SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
				}
			}
		});
	}

	public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
		this.listener = listener;
		if (options == null) {
			return;
		}
		// The maximum is set first so that a minimum after the old maximum is accepted.
		if (options.getMaxDate() != Long.MIN_VALUE) {
			datePicker.setMaxDate(options.getMaxDate());
		}
		if (options.getMinDate() != Long.MIN_VALUE) {
			datePicker.setMinDate(options.getMinDate());
		}
		if (options.hasDateParams()) {
			datePicker.updateDate(options.getYear(), options.getMonth(), options.getDayOfMonth());
		}
	}
}
