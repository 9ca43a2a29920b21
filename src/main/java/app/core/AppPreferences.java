/*
 * Reads and writes the app's settings in the default SharedPreferences of the stored context, one
 * key per value, and falls back to resource or literal defaults when a key is absent. Structured
 * values such as map settings, the status bundle and task list settings are kept as JSON strings
 * through JsonMappers, while byte arrays (controls, installation id) are kept as Ascii85 text.
 * Each storage access goes through getPreferences, so an instance holds no state beyond its
 * context. Writers use apply for background persistence, or commit where the value must reach disk
 * before the call returns. Synchronized methods serialise read-modify-write sequences on one
 * instance.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.commons.map.MapType;
import com.elralix.android.commons.map.MapSettings;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.status.StatusInfoBundle;
import com.elralix.android.tracker.task.entity.TaskListSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An entry point to application settings.
 */
public class AppPreferences {

    /**
     * Used both to reach the shared preferences and to resolve the string and integer resources
     * that serve as defaults.
     */
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
    }

    public String getTrackingType() {
        // Falls back to the defaultTrackingMode string resource, the same value resetTrackingType
        // writes back.
        return getPreferences().getString("tracking_type", context.getString(R.string.defaultTrackingMode));
    }

    public void resetTrackingType() {
        getPreferences().edit().putString("tracking_type", context.getString(R.string.defaultTrackingMode)).apply();
    }

    public int getTrackingInterval() {
        // The battery and plugged interval, distance and angle getters share the same
        // integer-resource defaults; only the tracking type has a separate plugged default.
        return getPreferences().getInt("tracking_interval", context.getResources().getInteger(R.integer.defaultTrackingInterval));
    }

    public int getTrackingDistance() {
        return getPreferences().getInt("tracking_distance", context.getResources().getInteger(R.integer.defaultTrackingDistance));
    }

    public int getTrackingAngle() {
        return getPreferences().getInt("tracking_angle", context.getResources().getInteger(R.integer.defaultTrackingAngle));
    }

    public boolean isTrackingAngleEnabled() {
        return getPreferences().getBoolean("tracking_angle_enabled", true);
    }

    public String getTrackingTypePlugged() {
        return getPreferences().getString("tracking_type_plugged", context.getString(R.string.defaultTrackingModePlugged));
    }

    public int getTrackingIntervalPlugged() {
        return getPreferences().getInt("tracking_interval_plugged", context.getResources().getInteger(R.integer.defaultTrackingInterval));
    }

    public int getTrackingDistancePlugged() {
        return getPreferences().getInt("tracking_distance_plugged", context.getResources().getInteger(R.integer.defaultTrackingDistance));
    }

    public int getTrackingAnglePlugged() {
        return getPreferences().getInt("tracking_angle_plugged", context.getResources().getInteger(R.integer.defaultTrackingAngle));
    }

    public boolean isTrackingAnglePluggedEnabled() {
        return getPreferences().getBoolean("tracking_angle_plugged_enabled", true);
    }

    public boolean isScheduleEnabled() {
        return getPreferences().getBoolean("schedule_enabled", false);
    }

    public int getStartTime() {
        // Schedule bounds default to 0 and 2359 when they were never stored.
        return getPreferences().getInt("start_time", 0);
    }

    public int getFinishTime() {
        return getPreferences().getInt("finish_time", 2359);
    }

    public boolean isScheduleEveryday() {
        return getPreferences().getBoolean("schedule_everyday", true);
    }

    public boolean isScheduleDayEnabled(final int day) {
        // The key is built by appending the day number, so day 3 reads "schedule_day_3"; an unset
        // day counts as enabled.
        return getPreferences().getBoolean("schedule_day_" + day, true);
    }

    /**
     * With custom_server on, the connection goes to server_address; otherwise to the given host.
     */
    public String getServerHost() {
        // Without the custom_server flag the stored server_address is ignored even if present.
        if (isCustomServer()) {
            return getPreferences().getString("server_address", "server.example");
        }
        return "server.example";
    }

    /**
     * The service config URL: service_config_url with custom_server on, otherwise the given one.
     */
    public String getServiceConfigUrl() {
        String url = "https://config.example/mobile-migration/android_tracker.json";
        // The fixed URL doubles as the fallback when custom_server is on but service_config_url
        // was never stored.
        return isCustomServer() ? getPreferences().getString("service_config_url", url) : url;
    }

    private boolean isCustomServer() {
        return getPreferences().getBoolean("custom_server", false);
    }

    public boolean isWidgetControl() {
        return getPreferences().getBoolean("widget_control", true);
    }

    public boolean isServiceStarted() {
        // Defaults to true, so the service counts as started until setServiceStarted(false) has
        // been stored.
        return getPreferences().getBoolean("service_started", true);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public void setServiceStarted(final boolean enabled) {
        // commit writes synchronously, so the flag is on disk before the method returns, unlike
        // the apply-based setters.
        getPreferences().edit().putBoolean("service_started", enabled).commit();
    }

    public synchronized int getInputStatus() {
        return getPreferences().getInt("inputStatus", 0);
    }

    private synchronized void setInputStatus(final int inputStatus) {
        getPreferences().edit().putInt("inputStatus", inputStatus).apply();
    }

    /**
     * Bit numbers are 1-based: bit 1 maps to mask 1, bit 2 to mask 2. Example: with a stored 5
     * (binary 101), setting bit 2 gives 7; clearing bit 1 of 7 gives 6. Reading, masking and
     * writing happen under this instance's lock.
     */
    public synchronized int updateInputStatus(final int bitNumber, final boolean setOnOff) {
        int oldValue = getInputStatus();
        int bitValue = 1 << (bitNumber - 1);
        int newValue = setOnOff ? oldValue | bitValue : oldValue & ~bitValue;
        setInputStatus(newValue);
        return newValue;
    }

    public boolean isInputStatusBitSet(final int bitNumber) {
        int inputStatus = getInputStatus();
        int bitValue = 1 << (bitNumber - 1);
        // Uses the same 1-based mapping as updateInputStatus, reading the current value without
        // taking the lock.
        return (inputStatus & bitValue) > 0;
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setControls(final byte[] controls) {
        final SharedPreferences prefs = getPreferences();
        // An empty array is stored as the empty string, which getControls reads back as null, so
        // "empty" and "never set" look the same to readers.
        final String value = controls.length == 0 ? "" : Ascii85.encode(controls);
        prefs.edit().putString("controls", value).commit();
    }

    public void saveControls(final byte[] controls) {
        setControls(controls);
    }

    public byte[] getControls() {
        String prop = getPreferences().getString("controls", "");
        // Returns null rather than an empty array when nothing is stored.
        return prop.equals("") ? null : Ascii85.decode(prop);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setLastMessage(final String message) {
        getPreferences().edit().putString("lastMessage", message).commit();
    }

    public String getLastMessage() {
        return getPreferences().getString("lastMessage", "");
    }


    /**
     * Fetched on every call rather than cached.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    public synchronized void setDeviceId(final String deviceId) {
        getPreferences().edit().putString("deviceId", deviceId).commit();
    }

    public String getDeviceId() {
        return getPreferences().getString("deviceId", "");
    }

    public synchronized void setOldDeviceId(final String deviceId) {
        getPreferences().edit().putString("oldDeviceId", deviceId).apply();
    }

    public String getOldDeviceId() {
        return getPreferences().getString("oldDeviceId", "");
    }

    public synchronized void setFirstRun(final boolean value) {
        getPreferences().edit().putBoolean("firstRun", value).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true until setFirstRun(false) has been stored.
        return getPreferences().getBoolean("firstRun", true);
    }

    public boolean isSupported() {
        return true;
    }

    public MapSettings getMapSettings() {
        SharedPreferences prefs = getPreferences();
        String mapSettings = prefs.getString("mapSettings", "");
        // With no stored value a fixed default MapSettings is returned, while a stored value that
        // fails to parse yields null, so callers see null only on corrupt data.
        if (mapSettings.isEmpty()) {
            return new MapSettings(56.827431, 60.601887, 15, MapType.google, false);
        }
        try {
            return readJsonPref(mapSettings, MapSettings.class);
        } catch (IOException e) {
            Logger.errorTrace(e);
            return null;
        }
    }

    public void setMapSettings(MapSettings settings) {
        // A null argument is ignored and the previously stored settings stay in place.
        if (settings == null) {
            return;
        }
        try {
            getPreferences().edit().putString("mapSettings", JsonMappers.toJson(settings)).apply();
        } catch (JsonProcessingException e) {
            Logger.errorTrace(e);
        }
    }

    private <T> T readJsonPref(String json, Class<T> type) throws IOException {
        // Shared by the JSON-backed getters; parse failures surface as IOException for each caller
        // to log.
        return JsonMappers.apiMapper.readValue(json, type);
    }

    public StatusInfoBundle getStatusBundle() {
        SharedPreferences prefs = getPreferences();
        String value = prefs.getString("statusBundle", "");
        // Returns null both when nothing is stored and when the stored JSON fails to parse.
        if (!value.isEmpty()) {
            try {
                return readJsonPref(value, StatusInfoBundle.class);
            } catch (IOException e) {
                Logger.errorTrace(e);
            }
        }
        return null;
    }

    public void setStatusBundle(StatusInfoBundle status) {
        try {
            getPreferences().edit().putString("statusBundle", JsonMappers.toJson(status)).apply();
        } catch (JsonProcessingException e) {
            Logger.errorTrace(e);
        }
    }

    public Integer getCurrentStatusId() {
        SharedPreferences prefs = getPreferences();
        // -1 is the sentinel for "no status", matching what setCurrentStatusId writes for null, so
        // any negative stored id also reads back as null.
        int statusId = prefs.getInt("currentStatusId", -1);
        if (statusId >= 0) {
            return statusId;
        }
        return null;
    }

    /**
     * The server port: server_port with custom_server on, otherwise the given one.
     */
    public int getServerPort() {
        if (isCustomServer()) {
            // The port is stored as a string; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(getPreferences().getString("server_port", "47770"));
        }
        return 47770;
    }

    private synchronized void setCurrentStatusId(Integer id) {
        getPreferences().edit().putInt(
                "currentStatusId",
                id == null ? -1 : id
        ).apply();
    }

    public boolean isNotPrecise() {
        // True when either the on-battery or the plugged tracking type is anything other than
        // "precise"; false only when both are "precise".
        return !"precise".equals(getTrackingType()) || !"precise".equals(getTrackingTypePlugged());
    }

    private void setLastStatusChangeTime(long time) {
        getPreferences().edit().putLong("lastStatusChangeTime", time).apply();
    }

    public long getLastStatusChangeTime() {
        return getPreferences().getLong("lastStatusChangeTime", 0);
    }

    public void setLastTaskSyncTime(AlarmTime syncTime) {
        getPreferences().edit().putLong("lastTaskSyncTime", syncTime.getMillis()).apply();
    }

    public void setCurrentStatus(Integer id, long time) {
        // Id and time are written with two separate apply calls, so the pair is not stored
        // atomically.
        setCurrentStatusId(id);
        setLastStatusChangeTime(time);
    }

    public void setDifferentTime(boolean value) {
        getPreferences().edit().putBoolean("isDifferentTime", value).apply();
    }

    public boolean isDifferentTime() {
        return getPreferences().getBoolean("isDifferentTime", false);
    }

    public TaskListSettings getTaskListSettings() {
        SharedPreferences prefs = getPreferences();
        String old = prefs.getString("taskListSettings", "");
        if (TextUtils.isEmpty(old)) {
            return new TaskListSettings();
        }
        try {
            return readJsonPref(old, TaskListSettings.class);
        } catch (IOException e) {
            Logger.errorTrace(e);
            return null;
        }
    }

    public void setTaskListSettings(TaskListSettings settings) {
        if (settings == null) {
            return;
        }
        try {
            getPreferences().edit().putString("taskListSettings", JsonMappers.toJson(settings)).apply();
        } catch (JsonProcessingException e) {
            Logger.errorTrace(e);
        }
    }

    private int getTaskSyncTimeSpanDays() {
        return getPreferences().getInt("taskSyncTimeSpanDays", context.getResources().getInteger(R.integer.defaultTaskSyncTimeSpanDays));
    }

    public DateRange getTaskSyncRange() {
        AlarmTime daysAgo = AlarmTime.now();

        // The range starts three days before now and ends the configured span after now. Example:
        // with a span of 7 days the range runs from now minus 3 days to now plus 7 days.
        AlarmTime from = daysAgo.minusDays(1 + 2);
        AlarmTime to = daysAgo.plusDays(getTaskSyncTimeSpanDays());
        return new DateRange(from, to);
    }

    /**
     * 16 random bytes made on first use and kept for the life of the installation.
     */
    public synchronized byte[] getInstallationId() {
        // Synchronized so two callers on this instance cannot each generate and store a different
        // id.
        String stored = getPreferences().getString("installationId", "");
        if (!stored.isEmpty()) {
            return Ascii85.decode(stored);
        }
        UUID uuid = UUID.randomUUID();
        // The UUID's two 64-bit halves are written big-endian into exactly 16 bytes.
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        // apply updates the in-memory preferences at once, so the next call finds the stored value
        // and decodes the same bytes.
        getPreferences().edit().putString("installationId", Ascii85.encode(bytes)).apply();
        return bytes;
    }

    /**
     * Set from the dealer's UI configuration: task times are shown as UTC wall time.
     */
    public boolean isUtcTime() {
        return getPreferences().getBoolean("utcTime", false);
    }

    public void setUtcTime(boolean value) {
        getPreferences().edit().putBoolean("utcTime", value).apply();
    }

    public boolean isUseSystemTzDatabase() {
        return getPreferences().getBoolean("useSystemTzDatabase", false);
    }

    public String getPrivacyPolicyLink() {
        return getPreferences().getString("privacyPolicyLink", "");
    }

    public void setPrivacyPolicyLink(String link) {
        getPreferences().edit().putString("privacyPolicyLink", link).apply();
    }

    public String getTermsOfUse() {
        return getPreferences().getString("termsOfUse", "");
    }

    public void setTermsOfUse(String terms) {
        getPreferences().edit().putString("termsOfUse", terms).apply();
    }

    /**
     * Increments the stored photo counter and returns the new value.
     */
    @SuppressLint("ApplySharedPref")
    public synchronized int nextPhotoCounter() {
        // Read and increment happen under the lock and are committed synchronously, so the first
        // call returns 1 and successive calls on one instance never repeat a value.
        int value = getPreferences().getInt("photoCounter", 0);
        getPreferences().edit().putInt("photoCounter", value + 1).commit();
        return value + 1;
    }

    @SuppressLint("ApplySharedPref")
    public void setServiceConfig(String config) {
        getPreferences().edit().putString("serviceConfig", config).commit();
    }

    public String getServiceConfig() {
        return getPreferences().getString("serviceConfig", "");
    }
}
