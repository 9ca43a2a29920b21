/*
 * Keeps one process-wide instance, created when the class loads, that hands out a shared
 * LocaleDayNames.
 */
package app.core;

/**
 * Holds the application's shared helpers.
 */
public class AppContainer {
    private static final AppContainer INSTANCE = new AppContainer();

    private final LocaleDayNames localeDayNames = new LocaleDayNames();

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    public LocaleDayNames getLocaleDayNames() {
        return localeDayNames;
    }
}
