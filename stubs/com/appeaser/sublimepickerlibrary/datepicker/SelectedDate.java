/*
 * Stand-in for SublimePicker's SelectedDate (not served): one picked day.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

	private final Calendar startDate;

	public SelectedDate(Calendar date) {
		this.startDate = date;
	}

	public Calendar getStartDate() {
		return startDate;
	}
}
