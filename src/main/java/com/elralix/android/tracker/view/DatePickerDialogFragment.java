/*
 * Shows a SublimePicker set up for a single date inside a dialog fragment and reports the result
 * to an optional listener. The arguments bundle supplies optional MIN_DATE and MAX_DATE bounds and
 * an optional START_DATE, and it must be present because onCreateView reads it without a null
 * check. The picker callback passes either the chosen date and time or a cancel to the listener,
 * then dismisses the fragment in both cases. setListener has to be called before the user acts, or
 * the result is dropped and the dialog simply closes.
 */
package com.elralix.android.tracker.view;

import app.core.CurrentTime;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.elralix.android.tracker.R;

public class DatePickerDialogFragment extends DialogFragment {
    private SublimePicker picker;
    private DatePickerListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        picker = (SublimePicker) getActivity().getLayoutInflater().inflate(R.layout.sublime_picker, container);
        SublimeListenerAdapter callback = new SublimeListenerAdapter() {
            @Override
            public void onCancelled() {
                if (listener != null) {
                    listener.onCancel();
                }
                DatePickerDialogFragment.this.dismiss();
            }

            // The recurrence option and rule from the picker are ignored; only the date, hour and
            // minute reach the listener.
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimePicker, SelectedDate selectedDate,
                          int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                          String recurrenceRule) {
                if (listener != null) {
                    listener.onDateSet(selectedDate, hourOfDay, minute);
                }
                DatePickerDialogFragment.this.dismiss();
            }
        };

        SublimeOptions options = new SublimeOptions();
        options.setCanPickDateRange(false);

        // Long.MIN_VALUE marks a bound that is absent. If either bound is present, both are passed
        // on, so a missing one reaches setDateRange as Long.MIN_VALUE.
        long min = getArguments().getLong("MIN_DATE", Long.MIN_VALUE);
        long max = getArguments().getLong("MAX_DATE", Long.MIN_VALUE);
        if (min != Long.MIN_VALUE || max != Long.MIN_VALUE) {
            options.setDateRange(min, max);
        }

        CurrentTime startDate = (CurrentTime) getArguments().getSerializable("START_DATE");
        if (startDate != null) {
            // The picker gets getMonth() - 1, so a CurrentTime month of 3 arrives as 2; the
            // picker's month index is one lower than CurrentTime's.
            options.setDateParams(startDate.getYear(), startDate.getMonth() - 1, startDate.getDay());
        }
        options.setDisplayOptions(1);

        picker.initializePicker(options, callback);

        return picker;
    }

    /**
     * Callback for the picker's outcome: either the picked date with hour and minute, or a cancel.
     */
    public interface DatePickerListener {
        void onDateSet(SelectedDate date, int hourOfDay, int minute);
        void onCancel();
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }
}
