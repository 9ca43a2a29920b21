/*
 * Extends the material-dialogs dialog and its builder so callers work with the app's DialogAction,
 * DialogTheme and ButtonCallback types. Each builder setter hands on to the library setter and
 * returns this builder typed as AppDialog.Builder, so chained calls keep the app's own methods in
 * reach; several setters are second names for one another. build creates an AppDialog, and button
 * callbacks are wrapped so that the library's dialog and action reach the caller as the app's
 * types.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The app's dialog: a material-dialogs MaterialDialog whose builder also takes the app's own call
 * names and button callbacks.
 */
public class AppDialog extends MaterialDialog {

	protected AppDialog(Builder builder) {
		super(builder);
	}

	/**
	 * Looks up the library button view for the library action that the app's action holds.
	 */
	public View getButton(DialogAction action) {
		return getActionButton(action.action);
	}

	public interface ButtonCallback {
		void onClick(AppDialog dialog, DialogAction which);
	}

	public static class Builder extends MaterialDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * The cast expects the dialog to be the AppDialog that build creates, and DialogAction.of
		 * throws for a library action that has no app value.
		 */
		private static MaterialDialog.SingleButtonCallback adapt(final ButtonCallback callback) {
			return new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
					callback.onClick((AppDialog) dialog, DialogAction.of(which));
				}
			};
		}

		public Builder onPositive(ButtonCallback callback) {
			super.onPositive(adapt(callback));
			return this;
		}

		public Builder onNegative(ButtonCallback callback) {
			super.onNegative(adapt(callback));
			return this;
		}

		public Builder setPositiveCallback(ButtonCallback callback) {
			return onPositive(callback);
		}

		public Builder setNegativeCallback(ButtonCallback callback) {
			return onNegative(callback);
		}

		public Builder theme(DialogTheme theme) {
			super.theme(theme.theme);
			return this;
		}

		/**
		 * The primary colour sets only the title colour.
		 */
		public Builder primaryColor(int color) {
			super.titleColor(color);
			return this;
		}

		/**
		 * The accent colour is applied to widgets and to the text of both the positive and the
		 * negative buttons.
		 */
		public Builder accentColor(int color) {
			super.widgetColor(color);
			super.positiveColor(color);
			super.negativeColor(color);
			return this;
		}

		public Builder setTitle(int titleRes) {
			super.title(titleRes);
			return this;
		}

		@Override
		public Builder content(int contentRes) {
			super.content(contentRes);
			return this;
		}

		public Builder message(int contentRes) {
			return content(contentRes);
		}

		@Override
		public Builder positiveText(int textRes) {
			super.positiveText(textRes);
			return this;
		}

		public Builder positiveButton(int textRes) {
			return positiveText(textRes);
		}

		public Builder setPositiveLabel(int textRes) {
			return positiveText(textRes);
		}

		@Override
		public Builder negativeText(int textRes) {
			super.negativeText(textRes);
			return this;
		}

		public Builder negativeButton(int textRes) {
			return negativeText(textRes);
		}

		public Builder setNegativeLabel(int textRes) {
			return negativeText(textRes);
		}

		@Override
		public Builder cancelable(boolean cancelable) {
			super.cancelable(cancelable);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			return cancelable(cancelable);
		}

		@Override
		public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
			super.canceledOnTouchOutside(canceledOnTouchOutside);
			return this;
		}

		@Override
		public Builder customView(View view, boolean wrapInScrollView) {
			super.customView(view, wrapInScrollView);
			return this;
		}

		public Builder setView(View view, boolean wrapInScrollView) {
			return customView(view, wrapInScrollView);
		}

		public Builder onDismissListener(DialogInterface.OnDismissListener listener) {
			super.dismissListener(listener);
			return this;
		}

		@Override
		public AppDialog build() {
			return new AppDialog(this);
		}

		/**
		 * Builds through the overridden build, so the dialog that is shown and returned is an
		 * AppDialog.
		 */
		@Override
		public AppDialog show() {
			AppDialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
