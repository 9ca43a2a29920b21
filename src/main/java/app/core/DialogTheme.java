package app.core;

import com.afollestad.materialdialogs.Theme;

/**
 * The themes of an AppDialog, one to one with material-dialogs' Theme.
 */
public enum DialogTheme {
	LIGHT(Theme.LIGHT),
	DARK(Theme.DARK);

	final Theme theme;

	DialogTheme(Theme theme) {
		this.theme = theme;
	}
}
