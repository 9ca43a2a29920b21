/*
 * Gives the Android main-thread scheduler, for observing RxJava results where views are touched.
 */
package app.core;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Schedulers of the UI thread.
 */
public final class UiSchedulers {
    private UiSchedulers() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
