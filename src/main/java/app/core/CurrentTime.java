/*
 * Wraps a Joda-Time LocalDate in an immutable, serializable value; each with-method returns a new
 * CurrentTime and leaves this one unchanged. Equality, hash and text all come from the wrapped
 * date, so two instances for the same day are equal and print in ISO year-month-day form.
 */
package app.core;

import org.joda.time.LocalDate;

import java.io.Serializable;

/**
 * A calendar date without a time or zone (a Joda-Time LocalDate); immutable.
 */
public class CurrentTime implements Serializable {
    private final LocalDate date;

    /**
     * Today's date in the default time zone.
     */
    public CurrentTime() {
        this(new LocalDate());
    }

    CurrentTime(LocalDate date) {
        this.date = date;
    }

    public static CurrentTime now() {
        return new CurrentTime();
    }

    /**
     * Parses with the formatter's pattern; text that does not fit makes Joda throw
     * IllegalArgumentException.
     */
    public static CurrentTime parse(String text, DateFormatter formatter) {
        return new CurrentTime(formatter.parseLocalDate(text));
    }

    public CurrentTime withYear(int year) {
        return new CurrentTime(date.withYear(year));
    }

    public CurrentTime withMonthOfYear(int month) {
        return new CurrentTime(date.withMonthOfYear(month));
    }

    /**
     * Joda rejects a day the month lacks instead of rolling over; withDayOfMonth(31) on a February
     * date throws.
     */
    public CurrentTime withDayOfMonth(int day) {
        return new CurrentTime(date.withDayOfMonth(day));
    }

    /**
     * Both comparisons are strict: the same day is neither after nor before.
     */
    public boolean isAfter(CurrentTime other) {
        return date.isAfter(other.date);
    }

    public boolean isBefore(CurrentTime other) {
        return date.isBefore(other.date);
    }

    public int getYear() {
        return date.getYear();
    }

    /** 1 for January. */
    public int getMonth() {
        return date.getMonthOfYear();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    /** 1 for Monday to 7 for Sunday. */
    public int getDayOfWeek() {
        return date.getDayOfWeek();
    }

    public LocalDate toLocalDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CurrentTime && date.equals(((CurrentTime) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
