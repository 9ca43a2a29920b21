package core;

import app.core.AlarmTime;

import org.joda.time.format.DateTimeFormatter;

/**
 * Prints instants with a Joda-Time formatter, in each instant's own zone unless a zone is set.
 */
public class DateFormatter {
    protected final DateTimeFormatter formatter;

    public DateFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    public String format(AlarmTime time) {
        return formatter.print(time);
    }
}
