package app.core;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

/**
 * A time zone that dates are shown, read and cut into days in; hands on to Joda-Time's DateTimeZone.
 */
public abstract class Zone {
    public static final TimeZoneInfo UTC = new TimeZoneInfo(DateTimeZone.UTC);
    /**
     * The device's zone, looked up each time it is used, so a zone change is followed.
     */
    public static final TimeZoneInfo DEFAULT_ZONE = new TimeZoneInfo(null);

    public static Zone forTimeZone(TimeZone timeZone) {
        return TimeZoneInfo.of(timeZone);
    }

    public abstract DateTimeZone getZone();

    @Override
    public String toString() {
        return getZone().getID();
    }
}
