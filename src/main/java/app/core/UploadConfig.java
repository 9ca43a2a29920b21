package app.core;

/**
 * Settings of the crash-log set-up (no crash service is served; see ErrorLogger).
 */
public class UploadConfig {

	private final boolean disabled;

	private UploadConfig(Builder builder) {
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

		public UploadConfig build() {
			return new UploadConfig(this);
		}
	}
}
