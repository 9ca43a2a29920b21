/*
 * A string preference that picks one of the tracking modes through a radio group in a dialog. The
 * mode values, the descriptions, the choices buttons and the children of the group are all matched
 * by index. setSelectedMode keeps selectedMode and description in step, and BasePreferenceFragment
 * shows getDescription as the summary. Views are bound each time the dialog view is made and
 * unbound when the dialog closes. The description under the group follows the checked button.
 */
package com.elralix.android.tracker.options;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elralix.android.tracker.R;

public class TrackingModePreference extends BaseDialogPreference
  implements RadioGroup.OnCheckedChangeListener
{
  protected Unbinder unbinder;

  /**
   * Index i here matches modeDescriptions[i], choices[i] and the i-th child of modePicker.
   */
  protected String[] modeValues;

  protected String[] modeDescriptions;

  @BindViews({R.id.trackingModePrecise, R.id.trackingModePreciseLbs,
    R.id.trackingModeBalanced
  })
  protected RadioButton[] choices;

  @BindView(R.id.modePicker)
  protected RadioGroup modePicker;

  @BindView(R.id.trackModeDescription)
  protected TextView descriptionView;

  private String description;

  private String selectedMode;

  @SuppressWarnings("WeakerAccess")
  public TrackingModePreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);

    Resources resources = getContext().getResources();
    modeValues = resources.getStringArray(R.array.trackingTypeValues);
    modeDescriptions = resources.getStringArray(R.array.trackingTypeDescriptions);
  }

  @Override
  protected View onCreateDialogView()
  {
    View view = LayoutInflater.from(getContext())
      .inflate(R.layout.tracking_mode_picker, null);
    // Released in onDialogClosed, so the bound views are valid only while the dialog is open.
    unbinder = ButterKnife.bind(this, view);

    // This local array holds the button labels and hides the field of the same name.
    String[] modeDescriptions = getContext().getResources().getStringArray(R.array.trackingTypes);

    // The group must have at least as many children as there are mode values, and each of them
    // must be a RadioButton.
    for (int i = 0; i < this.modeValues.length; i++) {
      RadioButton button = (RadioButton) modePicker.getChildAt(i);
      button.setText(modeDescriptions[i]);
    }

    modePicker.setOnCheckedChangeListener(this);

    return view;
  }

  @Override
  protected void onBindDialogView(View view)
  {
    super.onBindDialogView(view);
    int choiceIndex = findSelectedIndex();
    // Checking -1 clears the group when the stored mode matches no value.
    modePicker.check(choiceIndex < 0 ? -1 : choices[choiceIndex].getId());
    if (choiceIndex >= 0) {
      // check fires onCheckedChanged as well, which also refreshes the description.
      updateDescription();
    }
  }

  private int findSelectedIndex()
  {
    for (int i = 0; i < modeValues.length; i++) {
      if (modeValues[i].equals(selectedMode)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      int checkedIndex = getCheckedIndex();
      // With nothing checked, the last value is used; with three values, that is index 2.
      checkedIndex = checkedIndex < 0 ? modeValues.length - 1 : checkedIndex;
      setSelectedMode(modeValues[checkedIndex]);
      // selectedMode and its description are already updated, even if the listener then rejects
      // the value and nothing is persisted.
      if (callChangeListener(selectedMode)) {
        persistString(selectedMode);
      }
    }
    // unbinder is null if the dialog view was never made.
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

  private int getCheckedIndex()
  {
    if (modePicker == null) {
      return -1;
    }
    int checkedId = modePicker.getCheckedRadioButtonId();
    // Matches by view id, not by child position.
    for (int i = 0; i < choices.length; i++) {
      if (choices[i].getId() == checkedId)
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue(
    boolean restoreValue
    , Object defaultValueObject)
  {
    // When restoring, "balanced" is the fallback if there is no default; when not restoring, the
    // default must be non-null.
    String value = restoreValue
      ? getPersistedString(defaultValueObject == null ? "balanced" : defaultValueObject.toString())
      : defaultValueObject.toString();
    setSelectedMode(value);
  }

  public String getDescription() {
    return description;
  }

  private void setSelectedMode(String selectedMode) {
    this.selectedMode = selectedMode;
    int i = findSelectedIndex();
    // An unknown mode gives an empty description, and so an empty summary.
    this.description = i >= 0 ? modeDescriptions[i] : "";
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    updateDescription();
  }

  protected void updateDescription()
  {
    int checked = getCheckedIndex();
    // An empty text is shown when no button is checked.
    descriptionView.setText(checked < 0 ? "" : modeDescriptions[checked]);
  }

  @Override
  protected int getDialogHeight()
  {
    // The height is passed by BaseDialogPreference to UiUtils.setDialogHeight.
    return 440;
  }
}
