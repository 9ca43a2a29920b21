/*
 * Builds Joda-Time formatters wrapped in the app's DateFormatter, using the default locale's
 * styles, and formats times of day through one shared instance.
 */
package app.core;

import core.TimeOfDay;

import org.joda.time.format.DateTimeFormat;

/**
 * Formatters for the default locale.
 */
public class DateFormats {
    private static final DateFormats INSTANCE = new DateFormats();

    public static DateFormats getInstance() {
        return INSTANCE;
    }

    public static DateFormatter forPattern(String pattern) {
        return new DateFormatter(DateTimeFormat.forPattern(pattern));
    }

    public static DateFormatter dateFormatter() {
        return new DateFormatter(DateTimeFormat.mediumDate());
    }

    /**
     * Declared as the parent core.DateFormatter, so callers see only that type's methods unless
     * they cast.
     */
    public static core.DateFormatter dateTimeFormatter() {
        return new DateFormatter(DateTimeFormat.shortDateTime());
    }

    public String formatTime(TimeOfDay time) {
        return DateTimeFormat.shortTime().print(time.toLocalTime());
    }
}
