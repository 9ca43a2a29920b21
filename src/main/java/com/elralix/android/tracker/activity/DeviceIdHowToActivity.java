/*
 * Shows the help layout the dialog also uses, wires its links through
 * HowToStartDialogFragment.setupLinks, and closes on Up.
 */
package com.elralix.android.tracker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.view.HowToStartDialogFragment;

/**
 * The "how to start" help as a screen of its own, for phones; large screens show it as
 * HowToStartDialogFragment.
 */
public class DeviceIdHowToActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent so setupLinks receives the view itself; setContentView then
		// attaches it.
		View view = getLayoutInflater().inflate(R.layout.dialog_id_howto, null);
		setContentView(view);
		setTitle(R.string.howToStart);
		// A theme without an action bar leaves this null, so Up is enabled only when one exists.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		HowToStartDialogFragment.setupLinks(view, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up just finishes, returning to whichever screen started this one.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
