package com.elralix.android.tracker;

import app.core.AppPreferences;
import app.core.DeviceIdHelper;
import app.core.Logger;
import app.core.UiUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.elralix.android.tracker.activity.IntroActivity;
import com.elralix.android.tracker.activity.LocationPermissionActivity;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.options.Options;
import com.elralix.android.tracker.tracking.AlarmScheduler;
import com.elralix.android.tracker.tracking.TrackingController;
import com.elralix.android.tracker.view.DeviceIdDialog;
import com.elralix.android.tracker.view.DeviceIdRequestDialogFragment;
import com.elralix.android.tracker.view.MainTabsAdapter;
import com.elralix.android.tracker.view.ServiceBarReceiver;
import com.elralix.android.tracker.view.SosDialog;
import com.elralix.android.tracker.view.TermsDialogFragment;

public class Main extends LocationPermissionActivity {

	@BindView(R.id.main_toolbar)
	protected Toolbar toolbar;

	@BindView(R.id.tabs)
	protected PagerSlidingTabStrip tabs;

	@BindView(R.id.pager)
	protected ViewPager pager;

	@BindView(R.id.serviceView)
	protected View serviceView;

	private MainTabsAdapter tabAdapter;
	private BroadcastReceiver premiumReceiver;
	private ServiceBarReceiver serviceReceiver;
	/**
	 * Value of isSupported when this instance was created; onResume restarts the activity when the
	 * current value differs.
	 */
	private boolean initialStatusFlag;
	/**
	 * True after the activity was recreated from saved state; it is passed to the service bar
	 * receiver when that receiver is created.
	 */
	private boolean activityRestored;

	/**
	 * Compares two equal constants, so the result is true.
	 */
	public static boolean isDemoBuild() {
		return "acmetrack".equalsIgnoreCase("acmetrack");
	}

	/**
	 * Whether the Google map offers the 2GIS map type; the same build flag as isDemoBuild.
	 */
	public static boolean isDoubleGisEnabled() {
		return isDemoBuild();
	}

	private AppPreferences preferences = new AppPreferences(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		setupToolbar();
		initialStatusFlag = preferences.isSupported();

		tabAdapter = new MainTabsAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(tabAdapter);
		tabs.setViewPager(pager);

		// Restores the tab by its saved item id rather than by position, and keeps the restored
		// flag for the service bar.
		if (savedInstanceState != null) {
			selectTabById(savedInstanceState.getLong("selectedTabId"));
			activityRestored = savedInstanceState.getBoolean("activityRestored");
		}

		// On extra-large screens the tab labels use 18dp text, converted to pixels.
		if (UiUtils.isXLargeScreen(this)) {
			tabs.setTextSize((int) UiUtils.dpToPx(18.0f, this));
		}

		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Tab-change work runs only once scrolling settles, so a swipe across several tabs
				// does it once, for the final page.
				if (state == ViewPager.SCROLL_STATE_IDLE)
					onTabChanged();
			}
		});

		// Only a fresh launch handles the starting intent; after recreation it was handled before,
		// and handleIntent cleared it with setIntent(null).
		if (savedInstanceState == null)
			handleIntent(getIntent());

		// When the schedule preference is on, every creation of this screen cancels all scheduled
		// alarms.
		if (preferences.isScheduleEnabled()) {
			AlarmScheduler.cancelAll(this);
		}
	}

	private void setupToolbar() {
		// The showAppTitle resource chooses between an icon with a title and a bare toolbar.
		if (getResources().getBoolean(R.bool.showAppTitle)) {
			toolbar.setNavigationIcon(R.drawable.ic_main);
			getSupportActionBar().setTitle(R.string.toolbar_name);
		} else {
			toolbar.setNavigationIcon(null);
			getSupportActionBar().setTitle((CharSequence) null);
		}
	}

	/**
	 * Finishes this instance and starts a new Main, whose onCreate reads the supported flag again
	 * and builds the tabs anew.
	 */
	private void restartActivity() {
		finish();
		startActivity(new Intent(this, Main.class));
	}

	private void selectTabById(final long tabId) {
		// Posted to the UI handler so it runs after the current work. The adapter is refreshed
		// first so getPositionForId sees the current tab set, and onTabChanged then runs directly
		// for the chosen page.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				tabAdapter.notifyDataSetChanged();
				pager.setCurrentItem(tabAdapter.getPositionForId(tabId));
				onTabChanged();
			}
		});
	}

	/**
	 * Leaving the chat tab hides the soft keyboard and clears the chat input focus; the chat
	 * fragment is found by the tag the adapter gives for its position.
	 */
	private void onTabChanged() {
		int chatTabPosition = tabAdapter.getChatTabPosition();

		if (pager.getCurrentItem() != chatTabPosition) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);

			Fragment chatFragment = getSupportFragmentManager().findFragmentByTag(tabAdapter.getTabTag(chatTabPosition));
			if (chatFragment instanceof ChatFragment) {
				((ChatFragment) chatFragment).clearEditFocus();
			}
		}
	}

	/**
	 * The stored intent is cleared after its extras are read, so later getIntent calls no longer
	 * return it. Every handler except the set-time link runs only when extras exist, including the
	 * register link, which is called inside that block.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		Logger.debug("Intent:" + intent + "\n");

		Bundle extras = intent.getExtras();
		setIntent(null);

		if (extras != null) {
			handleNewChatMessage(extras);
			handleSosButton(extras);
			handleRegisterLink(intent);
			handleTaskChange(extras);
			handleStatusChange(extras);
		}
		handleSetTimeLink(intent);
	}

	private void handleTaskChange(Bundle extras) {
		// A missing type extra defaults to an empty string, so equals is never called on null; the
		// other handlers use the same pattern.
		if (extras.getString("type", "").equals("task_change")) {
			int taskTabPosition = tabAdapter.getTaskTabPosition();
			// A negative position means the adapter has no task tab, so the selection is left
			// unchanged.
			if (taskTabPosition < 0) {
				return;
			}
			pager.setCurrentItem(taskTabPosition);
		}
	}

	private void handleRegisterLink(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null)
			return;
		if ("register".equals(uri.getHost()) && "tracker".equals(uri.getScheme())) {
			if (!DeviceIdHelper.isValidPhone(intent.getStringExtra("deviceId"))) {
				return;
			}

			FragmentManager fm = getSupportFragmentManager();

			// If no device id change dialog is showing, the id request dialog is set to be
			// dismissed and a DeviceIdDialog is shown with the intent extras as its arguments.
			// This keeps at most one of these id dialogs on screen.
			if (fm.findFragmentByTag("changeDeviceId") == null) {
				dismissDialogLater("id_request_dialog");
				DeviceIdDialog dialog = new DeviceIdDialog();
				dialog.setArguments(intent.getExtras());
				showDialogFragment(dialog, "changeDeviceId");
			}
		}

	}

	private void handleSetTimeLink(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null)
			return;
		if ("set_time".equals(uri.getHost()) && "tracker".equals(uri.getScheme())) {
			startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
		}

	}

	private void handleSosButton(Bundle extras) {
		if (extras.getString("type", "").equals("com.elralix.android.tracker.SOS_BUTTON_CLICKED"))
			triggerSos();
	}

	private void handleStatusChange(Bundle extras) {
		if (extras.getString("type", "").equals("status_change")) {
			// A missing selectedTabId reads as 0, which the adapter then maps to a position.
			long tabId = extras.getLong("selectedTabId");
			selectTabById(tabId);
		}
	}

	private void handleNewChatMessage(Bundle extras) {
		if (extras.getString("type", "").equals("new_chat_message")) {
			int chatTabPosition = tabAdapter.getChatTabPosition();

			if (chatTabPosition < 0)
				return;

			pager.setCurrentItem(chatTabPosition);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// New intents are handled directly, before super.onNewIntent.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// A change in the supported flag since creation restarts the screen; the rest of this
		// method still runs for the finishing instance.
		if (initialStatusFlag != preferences.isSupported()) {
			restartActivity();
		}

		// A first run shows the intro. Otherwise an invalid stored device id brings up a request
		// dialog, unless a request, change or how-to dialog is already present, so repeated
		// resumes do not stack dialogs.
		if (preferences.isFirstRun()) {
			IntroActivity.start(this);
		} else if (!DeviceIdHelper.isValidPhone(preferences.getDeviceId())) {

			FragmentManager fm = getSupportFragmentManager();

			if (fm.findFragmentByTag("id_request_dialog") == null &&
					fm.findFragmentByTag("changeDeviceId") == null &&
					fm.findFragmentByTag("id_how_to_dialog") == null) {
				showDialogFragment(new DeviceIdRequestDialogFragment(), "id_request_dialog");
			}
		}

		// When tracking should be running, a stopped service goes through the permission request
		// and start; a running one only has Google Play services checked.
		if (preferences.isServiceStarted()) {
			if (!TrackingService.getState().isActive()) {
				TrackingController.requestPermissionAndStart(this);
			} else {
				TrackingController.checkGooglePlayServices(this);
			}
		}

		// Registered only when the receiver is set; the matching unregister is in onPause.
		if (premiumReceiver != null) {
			registerReceiver(premiumReceiver, new IntentFilter("premiumGisIntent"));
		}

		// Created once per instance and registered on every resume, so it receives the
		// SERVICE_CONFIG_UPDATED broadcast sent by TrackerApplication.updateServiceConfig.
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceBarReceiver(this, serviceView, activityRestored);
		}
		registerReceiver(serviceReceiver, new IntentFilter(TrackerApplication.SERVICE_CONFIG_UPDATED));

		super.onResume();
	}

	@Override
	protected void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is ignored here and below.
		try {
			if (premiumReceiver != null) unregisterReceiver(premiumReceiver);
		} catch (IllegalArgumentException e) {
			//supress receiver not registered exception
		}
		try {
			if (serviceReceiver != null) unregisterReceiver(serviceReceiver);
		} catch (IllegalArgumentException e) {
			//supress receiver not registered exception
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem optionsMenu = menu.findItem(R.id.optionsMenu);
		// Attaching the intent lets this item open Options with no case in onOptionsItemSelected,
		// since an unhandled item with an intent starts that intent.
		optionsMenu.setIntent(new Intent(this, Options.class));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.sosButton:
				// Returns false when tracking is inactive, so the item is not consumed.
				return triggerSos();

			case R.id.getStartedMenu:
				IntroActivity.start(this);
				return true;
			case R.id.termsOfUse:
				showTerms();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.privacyPolicyLink);

		// The privacy item appears only when a non-empty link is stored, and it opens that link in
		// a viewer.
		if (!TextUtils.isEmpty(preferences.getPrivacyPolicyLink())) {
			item.setVisible(true);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(preferences.getPrivacyPolicyLink()));
			item.setIntent(intent);
		} else {
			item.setVisible(false);
		}

		MenuItem termsOfUse = menu.findItem(R.id.termsOfUse);
		// Terms stay visible unless the app is unsupported and no terms text is stored.
		if (!preferences.isSupported() && TextUtils.isEmpty(preferences.getTermsOfUse())) {
			termsOfUse.setVisible(false);
		} else {
			termsOfUse.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the adapter item id of the current page rather than its position, so the same tab
		// is restored even if positions shift.
		outState.putLong("selectedTabId", tabAdapter.getItemId(pager.getCurrentItem()));
		outState.putBoolean("activityRestored", true);
	}

	private boolean triggerSos() {
		// SOS is offered only while the tracking service reports itself active; the result tells
		// menu callers whether anything was shown.
		if (TrackingService.getState().isActive()) {
			showDialogFragment(new SosDialog(), "sos");
		} else {
			return false;
		}
		return true;
	}

	private void showTerms() {
		TermsDialogFragment dlg = new TermsDialogFragment();
		showDialogFragment(dlg, "tos");
	}

	@Override
	protected void onStart() {
		// On the first start the receiver does not exist yet, because onResume creates it; later
		// starts refresh the service bar.
		if (serviceReceiver != null) serviceReceiver.refresh();
		super.onStart();
	}
}
