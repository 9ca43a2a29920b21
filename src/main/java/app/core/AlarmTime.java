/*
 * Wraps a Joda-Time instant and zone in an immutable value, so every change returns a new
 * AlarmTime. Most changes go through toDateTime, apply the Joda DateTime operation, and rebuild
 * with the package-private of, which keeps the result's millis and chronology so the zone carries
 * over.
 */
package app.core;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

/**
 * An instant in a time zone (a Joda-Time DateTime that the project can name); immutable.
 */
public class AlarmTime extends BaseDateTime {

    public AlarmTime() {
        super();
    }

    public AlarmTime(long millis) {
        super(millis);
    }

    /**
     * The current instant, read in the given zone.
     */
    public AlarmTime(Zone zone) {
        super(zone.getZone());
    }

    public AlarmTime(long millis, Zone zone) {
        super(millis, zone.getZone());
    }

    /**
     * Private, so only of and withZone choose a chronology directly.
     */
    private AlarmTime(long millis, Chronology chronology) {
        super(millis, chronology);
    }

    static AlarmTime of(DateTime time) {
        return new AlarmTime(time.getMillis(), time.getChronology());
    }

    public static AlarmTime now() {
        return new AlarmTime();
    }

    /**
     * Midnight, or the first valid time of that day when a zone change skips midnight.
     */
    public AlarmTime startOfDay() {
        return of(toDateTime().withTimeAtStartOfDay());
    }

    public AlarmTime setTime(int hour, int minute, int second, int millis) {
        return of(toDateTime().withTime(hour, minute, second, millis));
    }

    /**
     * Keeps the instant and changes only the zone, so the same moment reads as another local time.
     */
    public AlarmTime withZone(Zone zone) {
        return new AlarmTime(getMillis(), getChronology().withZone(zone.getZone()));
    }

    public AlarmTime plusMillis(int millis) {
        return of(toDateTime().plusMillis(millis));
    }

    public AlarmTime minusMillis(int millis) {
        return of(toDateTime().minusMillis(millis));
    }

    public AlarmTime plusDays(int days) {
        return of(toDateTime().plusDays(days));
    }

    public AlarmTime minusDays(int days) {
        return of(toDateTime().minusDays(days));
    }

    public AlarmTime plusWeeks(int weeks) {
        return of(toDateTime().plusWeeks(weeks));
    }

    /**
     * True while the time still lies ahead.
     */
    public boolean isNotStarted() {
        // Compares against the clock at each call, so the answer turns from true to false once the
        // time passes.
        return isAfterNow();
    }
}
