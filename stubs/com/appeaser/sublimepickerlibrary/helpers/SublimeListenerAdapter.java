/*
 * Stand-in for SublimePicker's listener (not served).
 */
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

public abstract class SublimeListenerAdapter {

	public abstract void onCancelled();

	public abstract void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate,
			int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
			String recurrenceRule);
}
