/*
 * Runs the three-page onboarding, where each page has a header, a text, a drawable and a
 * background color. Skipping and finishing do the same thing: both set the first-run preference to
 * false and close the screen.
 */
package com.elralix.android.tracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppPreferences;
import app.core.ContextColors;
import app.core.OnboardingActivity;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.view.IntroFragment;

import java.text.MessageFormat;

public class IntroActivity extends OnboardingActivity
{
	private final AppPreferences prefs = new AppPreferences(this);

	@Override
	public void onCreatePages(Bundle savedInstanceState)
	{
		int colorPrimary = ContextColors.getColor(this, R.color.tracker_primary);
		int colorSecondary = ContextColors.getColor(this, R.color.violet);
		int colorAccent = ContextColors.getColor(this, R.color.teal);
		addPage(IntroFragment.newInstance(
				getString(R.string.intro1Header),
				getString(R.string.intro1Text),
				R.drawable.tutorial_1,
				colorPrimary));
		// MessageFormat fills the {0} and {1} placeholders of the second page's text with the
		// monitor app name and URL. MessageFormat also treats single quotes as escapes, so
		// apostrophes in that string resource must be doubled.
		addPage(IntroFragment.newInstance(
				getString(R.string.intro2Header),
				MessageFormat.format(getString(R.string.intro2Text),
						getString(R.string.monitorAppName),
						getString(R.string.monitorAppUrl)),
				R.drawable.tutorial_2,
				colorSecondary));
		addPage(IntroFragment.newInstance(
				getString(R.string.intro3Header),
				getString(R.string.intro3Text),
				R.drawable.tutorial_3,
				colorAccent));
	}

	@Override
	public void onSkip()
	{
		// Skip records the same first-run state as onDone, so the intro is marked seen whichever
		// way the user leaves it.
		prefs.setFirstRun(false);

		finish();
	}

	@Override
	public void onDone()
	{
		prefs.setFirstRun(false);

		finish();
	}

	public static void start(Activity activity)
	{
		activity.startActivity(new Intent(activity, IntroActivity.class));
		// The fade transition applies to the launch just requested, replacing the default activity
		// animation.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
