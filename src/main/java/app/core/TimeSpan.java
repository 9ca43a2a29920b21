package app.core;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * A length of time in days, hours, minutes and seconds (a Joda-Time Period).
 */
public class TimeSpan {
    private final Period period;

    private TimeSpan(Period period) {
        this.period = period;
    }

    public static TimeSpan seconds(int seconds) {
        return new TimeSpan(Period.seconds(seconds));
    }

    public static TimeSpan minutes(int minutes) {
        return new TimeSpan(Period.minutes(minutes));
    }

    /**
     * Carries overflow upwards: 3700 seconds become 1 hour, 1 minute and 40 seconds.
     */
    public TimeSpan normalized() {
        return new TimeSpan(period.normalizedStandard(PeriodType.dayTime()));
    }

    public int getDays() {
        return period.getDays();
    }

    public int getHours() {
        return period.getHours();
    }

    public int getMinutes() {
        return period.getMinutes();
    }

    public int getSeconds() {
        return period.getSeconds();
    }

    @Override
    public String toString() {
        return period.toString();
    }
}
