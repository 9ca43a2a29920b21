/*
 * An activity that hosts OptionsFragment under a toolbar with an up button, plus a switch that
 * starts or stops the tracking service. onResume reads the service state, shows it, and registers
 * a receiver for state broadcasts; onPause removes the receiver. Each state update installs a new
 * switch listener that acts only on a toggle away from the current state. Because of this, syncing
 * the switch in code does not start or stop anything. Preference entries that name a fragment open
 * in place of the list and are added to the back stack.
 */
package com.elralix.android.tracker.options;

import app.core.ServiceState;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.tracking.TrackingController;

public class Options extends AppCompatActivity
  implements PreferenceFragment.OnPreferenceStartFragmentCallback
{
  /**
   * A new receiver is made on each resume and removed on the next pause.
   */
  private BroadcastReceiver serviceStateReceiver;

  @BindView(R.id.options_toolbar)
  protected Toolbar toolbar;

  @BindView(R.id.trackingSwitch)
  protected SwitchCompat trackingSwitch;

  @BindView(R.id.trackingText)
  protected TextView trackingText;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.options);
    // Binding must follow setContentView, because Options_ViewBinding looks up the toolbar, switch
    // and text in the inflated layout.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    FragmentManager fragmentManager = getFragmentManager();
    fragmentManager
      .beginTransaction()
      .replace(R.id.fragment_placeholder, new OptionsFragment())
      .commit();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * Opens the sub-screens that the options XML names with android:fragment in place of the list;
   * back returns to it.
   */
  @Override
  public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref)
  {
    getFragmentManager()
      .beginTransaction()
      .replace(R.id.fragment_placeholder, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
      .addToBackStack(null)
      .commit();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home) {
      // The up arrow acts like back, so it first leaves an open sub-screen before it leaves the
      // activity.
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    // Removed before super, paired with registerStateReceiver in onResume.
    unregisterReceiver(serviceStateReceiver);
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    // The current state is shown first, so the switch is correct even if no broadcast arrives.
    ServiceState state = TrackingService.getState();
    updateTrackingState(state);
    registerStateReceiver();
    super.onResume();
  }

  private void registerStateReceiver()
  {
    final IntentFilter si = new IntentFilter("com.elralix.android.tracker.SERVICE_STATE_CHANGED");
    serviceStateReceiver = new ServiceStateReceiver();
    registerReceiver(serviceStateReceiver, si);
  }

  private void startTrackingService()
  {
    TrackingController.requestPermissionAndStart(this);
    // The UI is refreshed at once, but the service may not be running yet while permission is
    // still being asked for.
    updateTrackingState(TrackingService.getState());
  }

  private void stopTrackingService()
  {
    // The switch stays disabled until the next state update turns it back on.
    trackingSwitch.setEnabled(false);
    TrackingController.stopTracking(this);
  }

  /**
   * The listener is set before setChecked. For example, if the service is running and the switch
   * is unchecked, the running listener is installed, and setChecked(true) calls it with isChecked
   * true, which does nothing.
   */
  private void updateTrackingState(ServiceState state)
  {
    trackingSwitch.setEnabled(true);
    boolean isRunning = state.isActive();
    trackingSwitch.setOnCheckedChangeListener(isRunning ?
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (!isChecked) {
            stopTrackingService();
          }
        }
      }
      : new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            startTrackingService();
          }
        }
      });
    if (trackingSwitch.isChecked() != isRunning) {
      trackingSwitch.setChecked(isRunning);
    }
    // The text names the action that toggling the switch would take.
    trackingText.setText(isRunning ? R.string.stopTracking :  R.string.startTracking);
  }

  private class ServiceStateReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // The new state is read from the broadcast intent and not by polling the service.
      ServiceState state = ServiceState.fromIntent(intent);
      updateTrackingState(state);
    }
  }
}
