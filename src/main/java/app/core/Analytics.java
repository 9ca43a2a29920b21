package app.core;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * Marks of things the app has done and when, kept by Once. The several names of each call are the
 * ones the callers use; each hands on to one Once call.
 */
public class Analytics {

	public static void init(Context context) {
		Once.initialise(context);
	}

	/**
	 * Records that the event happened now.
	 */
	public static void logEvent(String tag) {
		Once.markDone(tag);
	}

	public static void record(String tag) {
		Once.markDone(tag);
	}

	public static void recordEvent(String tag) {
		Once.markDone(tag);
	}

	public static void markOccurred(String tag) {
		Once.markDone(tag);
	}

	public static void setEvent(String tag) {
		Once.markDone(tag);
	}

	public static void clearEvent(String tag) {
		Once.clearDone(tag);
	}

	/**
	 * True when the event was recorded within the given span before now.
	 */
	public static boolean wasRecentlyRecorded(TimeUnit unit, long amount, String tag) {
		return Once.beenDone(unit, amount, tag);
	}

	public static boolean hasEventWithin(TimeUnit unit, long amount, String tag) {
		return Once.beenDone(unit, amount, tag);
	}

	public static boolean occurredWithin(TimeUnit unit, long amount, String tag) {
		return Once.beenDone(unit, amount, tag);
	}

	public static boolean isRateLimited(long millis, String tag) {
		return Once.beenDone(millis, tag);
	}
}
