package core;

import org.joda.time.LocalTime;

/**
 * A time of day without a date or zone (a Joda-Time LocalTime); immutable. Starts at midnight.
 */
public class TimeOfDay {
    private final LocalTime time;

    public TimeOfDay() {
        this(LocalTime.MIDNIGHT);
    }

    private TimeOfDay(LocalTime time) {
        this.time = time;
    }

    public TimeOfDay withHour(int hour) {
        return new TimeOfDay(time.withHourOfDay(hour));
    }

    public TimeOfDay withMinute(int minute) {
        return new TimeOfDay(time.withMinuteOfHour(minute));
    }

    public LocalTime toLocalTime() {
        return time;
    }
}
