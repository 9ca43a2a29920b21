/*
 * Maps each app button to the library action it stands for; of walks the values to go the other
 * way.
 */
package app.core;

/**
 * The buttons of an AppDialog, one to one with material-dialogs' own DialogAction.
 */
public enum DialogAction {
	POSITIVE(com.afollestad.materialdialogs.DialogAction.POSITIVE),
	NEUTRAL(com.afollestad.materialdialogs.DialogAction.NEUTRAL),
	NEGATIVE(com.afollestad.materialdialogs.DialogAction.NEGATIVE);

	final com.afollestad.materialdialogs.DialogAction action;

	DialogAction(com.afollestad.materialdialogs.DialogAction action) {
		this.action = action;
	}

	static DialogAction of(com.afollestad.materialdialogs.DialogAction action) {
		for (DialogAction value : values()) {
			if (value.action == action) {
				return value;
			}
		}
		// Thrown for a library action with no app value, and it surfaces in the button callback
		// that AppDialog wraps.
		throw new IllegalArgumentException("Unknown dialog action " + action);
	}
}
