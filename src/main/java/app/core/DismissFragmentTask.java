/*
 * Runnable that dismisses the given fragment as a DialogFragment, and logs instead of throwing if
 * the cast or dismiss fails.
 */
package app.core;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class DismissFragmentTask implements Runnable {

	private final Fragment fragment;

	public DismissFragmentTask(Fragment fragment) {
		this.fragment = fragment;
	}


	@Override public void run() {

		try {
			((DialogFragment) fragment).dismiss();
		} catch (Exception e) {
			Logger.errorTrace(e);
		}
	}

}
