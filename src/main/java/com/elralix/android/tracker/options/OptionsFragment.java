/*
 * The main options screen, covering connection settings, the device id, a tech info count and a
 * schedule summary. Before saving, it checks the server port, the server address and the device
 * id. An accepted change to the device id or the server address clears the stored privacy policy
 * and terms of use links. A device id change also resets the session and clears stored messages
 * before the base class refreshes summaries and resumes tracking for restart keys. The connection
 * settings screen is taken out of the advanced category on start.
 */
package com.elralix.android.tracker.options;

import app.core.Analytics;
import app.core.DeviceIdHelper;
import app.core.TrackerDatabase;
import app.core.UiUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Patterns;

import com.afollestad.materialdialogs.prefs.MaterialEditTextPreference;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class OptionsFragment extends BasePreferenceFragment
{
  /**
   * Keys whose change makes the base class resume tracking if it is enabled.
   */
  private static final List<String> restartKeys = Arrays.asList(
      // Connection settings
      "custom_server",
      "server_port",
      "server_address",
      "deviceId",

      "taskSyncTimeSpanDays"
  );

  /**
   * Keys whose change clears the stored terms of use and privacy policy links.
   */
  private static final List<String> deviceKeys = Arrays.asList(
    // Connection settings
    "deviceId",
    "server_address");

  private static final DeviceIdValidator deviceIdValidator = new DeviceIdValidator();

  private TrackerDatabase techInfoProvider;

  /**
   * Filled in the constructor so the map is ready before the base onCreate walks the preferences.
   */
  public OptionsFragment()
  {
    summaryFormats.put("server_address", R.string.replacer);
    summaryFormats.put("server_port", R.string.replacer);
    summaryFormats.put("taskSyncTimeSpanDays", R.string.taskSettingsTimeSpanDetails);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Port number validator.
    {
      // A missing key gives null here, and the next call would then throw.
      Preference serverPort = getPreferenceManager().findPreference(
        "server_port");

      serverPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {
        @Override
        public boolean onPreferenceChange(
          Preference preference
          , Object newValue)
        {
          // Only valid TCP ports from 1 to 65535 are accepted; non-numeric or empty input is
          // rejected.
          int port;
          try {
            port = Integer.parseInt(newValue.toString());
          } catch (NumberFormatException e) {
            return false;
          }
          // For example, "8080" is accepted, while "0", "70000" and "" are rejected, the last one
          // by the parse.
          return port >= 1 && port <= 65535;
        }
      });
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      Preference serverAddress = getPreferenceManager().findPreference(
        "server_address");

      serverAddress.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener()
        {
          @TargetApi(Build.VERSION_CODES.FROYO)
          @Override
          public boolean onPreferenceChange(
            Preference preference
            , Object newValue)
          {
            String address = newValue.toString();

            boolean valid = address != null
              && (Patterns.DOMAIN_NAME.matcher(address).matches() ||
                Patterns.IP_ADDRESS.matcher(address).matches());

            // Both links are cleared only for an accepted address; a rejected one keeps them.
            if (valid) {
              appPreferences.setPrivacyPolicyLink("");
              appPreferences.setTermsOfUse("");
            }
            return valid;
          }
        });
    }

    // Kept for the record count that onStart shows.
    techInfoProvider = TrackerDatabase.getInstance(getActivity());

    PreferenceScreen serverSettings =
      (PreferenceScreen) getPreferenceManager()
        .findPreference("connection_settings");
    // The base walk does not go into nested screens, so the connection settings screen is
    // summarized here on its own.
    updateSummaries(serverSettings);
  }

  @Override
  protected void bindPreference(Preference preference)
  {
    // Shows the id grouped for reading, and gives the edit text the stored id so its dialog opens
    // on the current value.
    if ("deviceId".equals(preference.getKey())) {
      preference.setSummary(getDeviceIdSummary());
      ((MaterialEditTextPreference) preference).setText(appPreferences.getDeviceId());
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    // The activity check skips clearing the links after the fragment has been detached.
    Activity activity = getActivity();
    if (deviceKeys.contains(key) && activity != null) {
      appPreferences.setTermsOfUse("");
      appPreferences.setPrivacyPolicyLink("");
    }

    if ("deviceId".equals(key)) {
      // This runs before the base call, so the session and the messages are reset before the
      // summary refresh and the tracking resume.
      TrackerApplication.getInstance().resetSession();
      TrackerDatabase techInfoProvider = TrackerDatabase.getInstance(getActivity());
      techInfoProvider.deleteOldMessages(0);
      Analytics.logEvent("fullTaskSync");
    }

    // deviceId and the server keys are also restart keys, so the base class then resumes tracking.
    super.onSharedPreferenceChanged(preferences, key);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Update tech info summary.
    Resources resources = getResources();
    String techInfoTemplate =  resources.getString(R.string.techInfoDetails);
    // The count is read again on each start, so the summary follows the database.
    findPreference("techInfo").setSummary(
      MessageFormat.format(
        techInfoTemplate
        , "" + techInfoProvider.getRecordCount()));

    // Remove connection settings from the advanced settings.
    Preference serverSettings = findPreference("connection_settings");
    // Once the screen is removed, findPreference no longer finds it, so later starts skip this
    // block.
    if (serverSettings != null) {
      PreferenceCategory advancedSettings = (PreferenceCategory) findPreference("advanced_settings");
      advancedSettings.removePreference(serverSettings);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    MaterialEditTextPreference deviceId = (MaterialEditTextPreference) findPreference(
      "deviceId"
    );
    // The validator is attached again on each resume, and bindPreference brings the summary and
    // text up to date.
    deviceId.setOnPreferenceChangeListener(deviceIdValidator);
    bindPreference(deviceId);

    // The placeholder only shows whether the schedule is on; it does not hold a value of its own.
    boolean scheduleEnabled = appPreferences.isScheduleEnabled();
    int stringId = scheduleEnabled ? R.string.scheduleOn : R.string.scheduleOff;
    String summary = getString(stringId);
    Preference schedulePreferencesPlaceholder = getPreferenceManager().findPreference(
      "schedule_preferences_placeholder"
    );
    schedulePreferencesPlaceholder.setSummary(summary);
  }

  private String getDeviceIdSummary()
  {
    // UiUtils.groupByFour handles the grouping.
    return UiUtils.groupByFour(appPreferences.getDeviceId());
  }

  @Override protected List<String> getRestartKeys() {
    return restartKeys;
  }

  @Override
  protected int getPreferencesResource() {
    return R.xml.options_prefs;
  }

  private static class DeviceIdValidator implements Preference.OnPreferenceChangeListener
  {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
      // Acceptance is left entirely to DeviceIdHelper.isValidPhone.
      return DeviceIdHelper.isValidPhone(newValue.toString());
    }
  }
}
