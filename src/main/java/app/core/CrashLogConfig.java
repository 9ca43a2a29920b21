package app.core;

/**
 * Settings of the crash-log set-up (no crash service is served; see ErrorLogger).
 */
public class CrashLogConfig {

	private final boolean disabled;

	private CrashLogConfig(Builder builder) {
		this.disabled = builder.disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public static class Builder {
		private boolean disabled;

		public Builder disabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		public CrashLogConfig build() {
			return new CrashLogConfig(this);
		}
	}
}
