/*
 * An integer preference edited with a NumberPicker in a dialog. The bounds and the default come
 * from styled attributes, falling back to 0, 200 and 0. The dialog opens on the value stored in
 * shared preferences. The positive button writes the picked value straight into shared preferences
 * and notifies listeners.
 */
package com.elralix.android.tracker.options;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.elralix.android.tracker.R;

public class NumberPickerPreference extends BaseDialogPreference
{
  private int minValue;
  private int maxValue;
  private int defaultValue;

  private NumberPicker numberPicker;

  public NumberPickerPreference(Context context)
  {
    this(context, null);
  }

  public NumberPickerPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Without attributes, min, max and default all stay 0 and no dialog layout is set.
    if (attrs == null) {
      return;
    }
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);
    minValue = ta.getInteger(R.styleable.numberpicker_pickerMin, 0);
    maxValue = ta.getInteger(R.styleable.numberpicker_pickerMax, 200);
    defaultValue = ta.getInteger(R.styleable.numberpicker_pickerDefault, 0);
    ta.recycle();

    setDialogLayoutResource(R.layout.pref_number_picker);
  }

  @Override
  protected View onCreateDialogView()
  {
    return LayoutInflater.from(getContext()).inflate(R.layout.pref_number_picker, null);
  }

  @Override
  protected void onBindDialogView(View view)
  {
    super.onBindDialogView(view);

    numberPicker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
    numberPicker.setMinValue(minValue);
    numberPicker.setMaxValue(maxValue);
    // Reads from shared preferences, so the picker shows the last committed value.
    numberPicker.setValue(getSavedValue());
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (which != DialogInterface.BUTTON_POSITIVE) {
      return;
    }

    // Clearing focus makes the picker take in a value typed into its text field before getValue
    // reads it.
    numberPicker.clearFocus();
    saveValue(numberPicker.getValue());
  }

  private void saveValue(int value)
  {
    // Commits at once and skips callChangeListener, so no change listener can veto the value;
    // shared preference listeners such as the options fragment still fire.
    getEditor()
      .putInt(getKey(), value)
      .commit();
    notifyChanged();
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
  {
    // When not restoring, the XML default is taken as-is and persisted.
    int value = restorePersistedValue
      ? getPersistedInt(this.defaultValue)
      : (Integer) defaultValue;
    if (!restorePersistedValue) {
      persistInt(value);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    return a.getInteger(index, defaultValue);
  }

  public int getSavedValue()
  {
    return getSharedPreferences().getInt(getKey(), defaultValue);
  }

  @Override
  protected int getDialogHeight()
  {
    // The height is passed by BaseDialogPreference to UiUtils.setDialogHeight.
    return 360;
  }
}
