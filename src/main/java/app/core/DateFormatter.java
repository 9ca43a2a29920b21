package app.core;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;

/**
 * Prints and parses instants and dates with a Joda-Time formatter.
 */
public class DateFormatter extends core.DateFormatter {

    public DateFormatter(DateTimeFormatter formatter) {
        super(formatter);
    }

    public DateFormatter withZone(Zone zone) {
        return new DateFormatter(formatter.withZone(zone.getZone()));
    }

    public String print(CurrentTime date) {
        return formatter.print(date.toLocalDate());
    }

    /**
     * @throws IllegalArgumentException when the text does not fit the pattern
     */
    public AlarmTime parse(String text) {
        return AlarmTime.of(formatter.parseDateTime(text));
    }

    LocalDate parseLocalDate(String text) {
        return formatter.parseLocalDate(text);
    }
}
