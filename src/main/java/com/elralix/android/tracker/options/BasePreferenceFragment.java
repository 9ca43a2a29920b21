/*
 * Base for the options screens: it loads the preference XML that a subclass names, fills in each
 * preference's summary, and keeps summaries current while the fragment is started. Summary text
 * comes from summaryFormats, a map from key to string resource that subclasses fill. A list
 * preference is looked up by its key joined to its current value. Subclasses also supply
 * bindPreference, which runs before each summary is set, and the keys whose change resumes
 * tracking. Shared preference changes arrive through onSharedPreferenceChanged, which refreshes
 * that one summary and, for a restart key, resumes tracking if the fragment is attached.
 */
package com.elralix.android.tracker.options;

import app.core.AppPreferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.TrackingController;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePreferenceFragment extends PreferenceFragment
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  protected AppPreferences appPreferences;

  /**
   * Keyed by preference key, or for a ListPreference by key plus "_" plus value; for example, key
   * "interval" with value "5" is looked up as "interval_5".
   */
  protected Map<String, Integer> summaryFormats = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    appPreferences = TrackerApplication.getPreferences();
    addPreferencesFromResource(getPreferencesResource());

    updateSummaries(getPreferenceScreen());

    // With readAgain set to true, the XML defaults are applied on every creation, but values
    // already stored are kept.
    PreferenceManager.setDefaultValues(getActivity(), getPreferencesResource(), true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Drops the built-in padding of the preference list; the null check covers layouts without the
    // standard list id.
    View list = getView().findViewById(android.R.id.list);
    if (list != null) {
      list.setPadding(0, 0, 0, 0);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Registration here is paired with the removal in onStop, so changes made while the fragment
    // is stopped do not touch summaries.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  protected abstract int getPreferencesResource();

  /**
   * Only categories are walked into; a nested PreferenceScreen is not a PreferenceCategory, so it
   * is passed to updateSummary as a leaf and its children are left alone.
   */
  protected void updateSummaries(PreferenceScreen screen)
  {
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      Preference preference = screen.getPreference(i);
      visitPreference(preference);
    }
  }

  private void visitPreference(Preference preference)
  {
    if (preference instanceof PreferenceCategory) {
      PreferenceCategory category = (PreferenceCategory) preference;
      for (int i = 0; i < category.getPreferenceCount(); i++) {
        Preference child = category.getPreference(i);
        visitPreference(child);
      }
    } else {
      updateSummary(preference);
    }
  }

  /**
   * The branches are tried in order and the first match returns. bindPreference runs first for
   * every preference. A list preference needs an entry for each of its values, because a missing
   * key gives null, and unboxing null throws. Other types need their key in summaryFormats, or
   * they are left unchanged.
   */
  protected void updateSummary(Preference preference)
  {
    if (preference == null) {
      return;
    }

    bindPreference(preference);

    if (preference instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) preference;
      String key = listPreference.getKey() + "_" + listPreference.getValue();
      CharSequence summary = getResources().getText(summaryFormats.get(key));
      preference.setSummary(summary);
      return;
    }

    if (preference instanceof TrackingModePreference) {
      TrackingModePreference trackingModePreference = (TrackingModePreference) preference;
      CharSequence summary = trackingModePreference.getDescription();
      preference.setSummary(summary);
      return;
    }

    if (summaryFormats.containsKey(preference.getKey())) {

      int summaryResId = summaryFormats.get(preference.getKey());

      String formatted;
      if (preference instanceof NumberPickerPreference) {
        // The saved value is turned into a string before it is formatted, so MessageFormat does
        // not apply number grouping to it.
        formatted = MessageFormat.format(
          getResources().getString(summaryResId)
          , "" + ((NumberPickerPreference) preference).getSavedValue());
      } else if (preference instanceof EditTextPreference) {
        formatted = MessageFormat.format(getResources().getString(summaryResId)
          , ((EditTextPreference) preference).getText());
      } else if (preference instanceof TimePickerPreference) {
        // A time picker ignores its format resource and shows its own formatted time.
        formatted = ((TimePickerPreference) preference).getFormattedTime();
      } else
        return;

      preference.setSummary(formatted);
    }
  }

  protected abstract void bindPreference(Preference preference);

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    // findPreference gives null for a key that is not on this screen, and updateSummary returns
    // early on null.
    updateSummary(findPreference(key));

    Activity activity = getActivity();
    // The activity check skips the resume after the fragment has been detached.
    if (getRestartKeys().contains(key) && activity != null) {
      TrackingController.resumeIfEnabled(activity);
    }
  }

  protected abstract List<String> getRestartKeys();
}
