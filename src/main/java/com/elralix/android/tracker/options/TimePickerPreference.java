/*
 * A preference that stores a time of day as one int in HHMM form, edited with a TimePicker in a
 * dialog. onSetInitialValue splits the persisted value into hour and minute, and the dialog opens
 * on those. A positive close persists the picked time if the change listener accepts it.
 * getFormattedTime reads the stored value again for the summary that BasePreferenceFragment shows.
 */
package com.elralix.android.tracker.options;

import app.core.DateFormats;
import core.TimeOfDay;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.elralix.android.tracker.R;

public class TimePickerPreference extends BaseDialogPreference
{
  private int defaultValue;
  private int hour;
  private int minute;

  private TimePicker timePicker;


  public TimePickerPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // A default of 0 stands for 00:00.
    defaultValue = 0;
    timePicker = null;
    hour = 0;
    minute = 0;
    setPositiveButtonText(getContext().getString(R.string.set));
    setNegativeButtonText(getContext().getString(R.string.cancel));
  }

  @Override protected View onCreateDialogView() {
    timePicker = new TimePicker(getContext());
    // The picker follows the device's 12-hour or 24-hour setting.
    timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    return timePicker;
  }

  @Override protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // From API 23, setHour and setMinute are used; older versions use the current-hour setters.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      timePicker.setHour(hour);
      timePicker.setMinute(minute);
    } else {
      timePicker.setCurrentHour(hour);
      timePicker.setCurrentMinute(minute);
    }
  }

  @Override
  protected void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        hour = timePicker.getHour();
        minute = timePicker.getMinute();
      } else {
        hour = timePicker.getCurrentHour();
        minute = timePicker.getCurrentMinute();
      }
      // Stored as HHMM.
      int value = hour * 100 + minute;
      // For example, 7:05 pm gives 19 * 100 + 5 = 1905, which is stored only if the change
      // listener accepts it.
      if (callChangeListener(value)) {
        persistInt(value);
      }
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    // The XML default is read as a string and parsed in onSetInitialValue.
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValueObject)
  {
    if (defaultValueObject != null) {
      // The XML default must be a numeric string, or Integer.valueOf throws.
      defaultValue = Integer.valueOf((String) defaultValueObject);
    }
    // The persisted value is read whether or not restoreValue is set; for example, 1905 splits
    // into hour 19 and minute 5.
    int value = getPersistedInt(defaultValue);
    hour = value / 100;
    minute = value % 100;
  }

  public String getFormattedTime()
  {
    // Reads shared preferences directly, so the text reflects the latest stored value.
    int value = getSharedPreferences().getInt(getKey(), defaultValue);
    int hour = value / 100;
    int minute = value % 100;
    TimeOfDay timeOfDay = new TimeOfDay().withHour(hour).withMinute(minute);
    DateFormats dateFormats = DateFormats.getInstance();
    return dateFormats.formatTime(timeOfDay);
  }

  @Override
  protected int getDialogHeight()
  {
    // The height is passed by BaseDialogPreference to UiUtils.setDialogHeight.
    return 540;
  }
}
