/*
 * Stand-in for SublimePicker's options (not served): the date picker's range and start date.
 */
package com.appeaser.sublimepickerlibrary.helpers;

public class SublimeOptions {

	private long minDate = Long.MIN_VALUE;
	private long maxDate = Long.MIN_VALUE;
	private boolean dateParams;
	private int year;
	private int month;
	private int dayOfMonth;

	/**
	 * Not applied: the stand-in picks single days only.
	 */
	public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
		return this;
	}

	/**
	 * Bounds in epoch milliseconds; Long.MIN_VALUE leaves a side open.
	 */
	public SublimeOptions setDateRange(long minDate, long maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
		return this;
	}

	/**
	 * @param month zero-based, as in Calendar
	 */
	public SublimeOptions setDateParams(int year, int month, int dayOfMonth) {
		this.dateParams = true;
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		return this;
	}

	/**
	 * Not applied: the stand-in shows the date picker only.
	 */
	public SublimeOptions setDisplayOptions(int displayOptions) {
		return this;
	}

	public long getMinDate() {
		return minDate;
	}

	public long getMaxDate() {
		return maxDate;
	}

	public boolean hasDateParams() {
		return dateParams;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}
}
