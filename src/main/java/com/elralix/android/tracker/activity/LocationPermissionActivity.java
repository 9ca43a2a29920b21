/*
 * Base activity for screens that need fine location. On every resume it checks the permission.
 * While the permission is denied it shows an indefinite snackbar whose action opens this app's
 * system details page, and once the permission is granted it dismisses that snackbar. It also
 * provides helpers that add dialog fragments by tag and dismiss them later on the UI handler, plus
 * a static one-off snackbar.
 */
package com.elralix.android.tracker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.core.ContextColors;
import app.core.DismissFragmentTask;

import com.elralix.android.tracker.R;

public abstract class LocationPermissionActivity extends AppCompatActivity
{
	protected Handler uiHandler;

	private Snackbar locationSnackbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so posted tasks run on the UI thread.
		// dismissDialogLater relies on onCreate having run first.
		uiHandler = new Handler();
	}

	protected void showDialogFragment(DialogFragment dialogFragment, final String tag)
	{
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// The tag given here is the key dismissDialogLater later uses to find this fragment.
		// commit() only schedules the transaction.
		trans.add(dialogFragment, tag);
		trans.commit();
	}

	protected void dismissDialogLater(final String tag)
	{
		final Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
		// A missing tag gives null, which also fails instanceof, so both cases are silent no-ops.
		if (!(dialog instanceof DialogFragment)) return;

		// Dismissal is posted rather than done inline, so it runs on a later pass of the main
		// loop.
		uiHandler.post(new DismissFragmentTask(dialog));
	}

	/*
		Always check location permission state on resume.
		If denied, show snackbar to go to app settings to grant permission.
		If snackbar is present, but permission is granted, dismiss it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// A new snackbar is made on each resume while the permission is denied, and it replaces
		// the stored reference.
		if (ContextColors.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
		{
			// use activity content view
			locationSnackbar = Snackbar.make(
					findViewById(android.R.id.content),
					R.string.location_denied_snack,
					Snackbar.LENGTH_INDEFINITE
			);
			locationSnackbar.setAction(R.string.location_denied_snack_action, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The "package:" URI with this app's package name points the settings
							// screen at this app's own details page.
							intent.setData(Uri.parse("package:" + getPackageName()));
							// These flags open settings in its own task, keep it off the back
							// stack and keep it out of the recents list.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
						}
					}
			);
			locationSnackbar.show();
		} else if (locationSnackbar != null)
		{
			// This runs only when a snackbar was shown on some earlier resume and the permission
			// is granted now.
			locationSnackbar.dismiss();
		}
	}

	public static void showSnackbar(Activity activity, int textId)
	{
		// Finds the window's content view, so any activity can be used, and shows a long-duration
		// message with no action.
		Snackbar.make(
				activity.getWindow().getDecorView().findViewById(android.R.id.content),
				activity.getString(textId),
				Snackbar.LENGTH_LONG)
				.show();
	}
}
