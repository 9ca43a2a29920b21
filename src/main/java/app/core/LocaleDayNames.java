package app.core;

import org.joda.time.LocalDate;

import java.util.Locale;

public class LocaleDayNames {
    /**
     * @param dayOfWeek 1 for Monday to 7 for Sunday
     * @return the full day name in the locale, e.g. "Monday"
     */
    public String getDayName(int dayOfWeek, Locale locale) {
        return new LocalDate().withDayOfWeek(dayOfWeek).dayOfWeek().getAsText(locale);
    }
}
