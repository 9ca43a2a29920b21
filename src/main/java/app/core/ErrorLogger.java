package app.core;

/**
 * The app's own crash-log set-up, standing in for a crash service (none is served): reported
 * exceptions go to Logger unless the config disables reporting.
 */
public class ErrorLogger {

	private static ErrorLogger current;

	private final CrashLogConfig config;

	private ErrorLogger(Builder builder) {
		this.config = builder.config != null ? builder.config : new CrashLogConfig.Builder().build();
	}

	static void setCurrent(ErrorLogger logger) {
		current = logger;
	}

	public boolean isEnabled() {
		return !config.isDisabled();
	}

	/**
	 * Before CrashLogging.init has run, exceptions are logged too.
	 */
	public static void logException(Throwable e) {
		ErrorLogger logger = current;
		if (logger == null || logger.isEnabled()) {
			Logger.errorTrace(e);
		}
	}

	public static class Builder {
		private CrashLogConfig config;

		public Builder config(CrashLogConfig config) {
			this.config = config;
			return this;
		}

		public ErrorLogger build() {
			return new ErrorLogger(this);
		}
	}
}
