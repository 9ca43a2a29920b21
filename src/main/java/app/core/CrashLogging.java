package app.core;

import android.content.Context;

/**
 * Installs the crash-log set-up for the process: the given logger receives reported exceptions
 * and uncaught ones, which are then handed on to the handler that was there before.
 */
public class CrashLogging {

	public static void init(Context context, ErrorLogger logger) {
		ErrorLogger.setCurrent(logger);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (!(previous instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
		}
	}

	private static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler next;

		CrashHandler(Thread.UncaughtExceptionHandler next) {
			this.next = next;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			ErrorLogger.logException(e);
			if (next != null) {
				next.uncaughtException(thread, e);
			}
		}
	}
}
