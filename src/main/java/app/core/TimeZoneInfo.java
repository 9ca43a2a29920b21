/*
 * Holds one Joda-Time zone for Zone; of builds one from a java.util.TimeZone.
 */
package app.core;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public class TimeZoneInfo extends Zone {
    private final DateTimeZone zone;

    TimeZoneInfo(DateTimeZone zone) {
        this.zone = zone;
    }

    public static TimeZoneInfo of(TimeZone timeZone) {
        return new TimeZoneInfo(DateTimeZone.forTimeZone(timeZone));
    }

    @Override
    public DateTimeZone getZone() {
        // A null zone falls back to DateTimeZone.getDefault() on every call.
        return zone != null ? zone : DateTimeZone.getDefault();
    }
}
