/*
 * Shows the chat screen: a list of up to 100 stored messages and an input box that sends through
 * the running TrackingService. Loader 0 reads the messages from TrackerDatabase into a
 * CursorAdapter, which inflates an incoming or outgoing bubble layout for each row. While resumed,
 * four broadcast receivers keep the screen current: new messages reload the list, send results
 * clear the input, service-state changes enable or disable the input, and control changes show or
 * hide a blocking overlay. The unsent draft is saved to preferences on pause and restored on
 * resume.
 */
package com.elralix.android.tracker.chat;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AlarmTime;
import app.core.AppPreferences;
import app.core.BlankPage;
import app.core.ControlItem;
import app.core.DrawableUtils;
import app.core.MessageLoader;
import app.core.ServiceState;
import app.core.TimeFormatter;
import app.core.TrackerDatabase;
import app.core.UserButtons;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.LocationPermissionActivity;

public class ChatFragment extends Fragment
	implements LoaderManager.LoaderCallbacks
{

	/**
	 * newView fills one holder per inflated row and stores it as the row's tag, so bindView avoids
	 * repeated lookups.
	 */
	protected static class ChatViewHolder
	{
		@BindView(R.id.message_text) public TextView messageText;
		@BindView(R.id.message_date) public TextView messageDate;
		@BindView(R.id.message_container) public View messageContainer;
	}

	private BroadcastReceiver newMessageReceiver;
	private BroadcastReceiver pendingMessageReceiver;
	private BroadcastReceiver serviceStateReceiver;
	private BroadcastReceiver controlsReceiver;
	/**
	 * Set in onCreateView and captured by onCreateLoader, so the loader must be created after the
	 * view.
	 */
	private TrackerDatabase messageStore;
	private CursorAdapter adapter;
	private AppPreferences prefs;

	protected Unbinder unbinder;

	@BindView(R.id.edit_text_out) protected EditText editText;

	@Override public void onLoadFinished(Loader loader, Object data)
	{
		swapCursor(loader, (Cursor) data);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read once here, then used in onResume and onPause for the draft text and the stored
		// controls.
		prefs = TrackerApplication.getPreferences();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.chat, container, false);
		// The returned unbinder is released in onDestroyView.
		unbinder = ButterKnife.bind(this, view);

		messageStore = TrackerDatabase.getInstance(getActivity());
		// The adapter starts with no cursor; the loader supplies one through onLoadFinished.
		adapter = new ChatAdapter(getActivity(), null, false);
		ListView messages = (ListView) view.findViewById(R.id.chat_messages);
		messages.setAdapter(adapter);
		// The empty view stays visible while the adapter has no rows, including before the first
		// load finishes.
		messages.setEmptyView(view.findViewById(R.id.chat_empty));

		// initLoader reuses an existing loader with id 0 on the activity's manager; restartLoader
		// uses the same id to force a fresh query.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);

		return view;
	}

	@Override public void onResume()
	{
		// Restores the draft saved in onPause.
		editText.setText(prefs.getLastMessage());
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					onSendPressed();
					return true;
				} else {
					return false;
				}
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Hardware Enter sends instead of inserting a newline, and the key event is
				// consumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					onSendPressed();
					return true;
				} else {
					return false;
				}
			}
		});
		super.onResume();
		// Broadcasts sent while the fragment was paused were missed, so the current state is
		// applied directly.
		applyServiceState(TrackingService.getState());

		// Each receiver is registered on the activity here and unregistered in onPause, so they
		// are active only while the fragment is resumed.
		IntentFilter filter;
		filter = new IntentFilter("com.elralix.android.tracker.SERVICE_STATE_CHANGED");
		serviceStateReceiver = new ServiceStateReceiver();
		getActivity().registerReceiver(serviceStateReceiver, filter);

		filter = new IntentFilter("com.elralix.android.tracker.PENDING_MESSAGE_STATE_CHANGED");
		pendingMessageReceiver = new PendingMessageReceiver();
		getActivity().registerReceiver(pendingMessageReceiver, filter);

		filter = new IntentFilter("com.elralix.android.tracker.NEW_CHAT_MESSAGE");
		newMessageReceiver = new NewMessageReceiver();
		getActivity().registerReceiver(newMessageReceiver, filter);

		filter = new IntentFilter("com.elralix.android.tracker.SERVICE_CONTROLS_CHANGED");
		controlsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a "controls" extra gives null, which leaves the chat
				// enabled.
				byte[] data = intent.getByteArrayExtra("controls");
				updateFeatureOverlay(data);
			}
		};
		getActivity().registerReceiver(controlsReceiver, filter);

		// The stored controls are applied right away, so the overlay is correct without waiting
		// for a broadcast.
		byte[] buttonsData = prefs.getControls();
		updateFeatureOverlay(buttonsData);
	}

	/**
	 * For example, data that parses into items with no BlankPage leaves enabled false, so the
	 * blocking overlay becomes VISIBLE; data containing a BlankPage hides it.
	 */
	private void updateFeatureOverlay(byte[] buttonsData) {
		// without controls data the chat stays available; with it, a BlankPage item must be present
		boolean enabled = true;
		if (buttonsData != null) {
			enabled = false;
			for (ControlItem item : UserButtons.parseMessages(buttonsData)) {
				if (item instanceof BlankPage) {
					enabled = true;
					break;
				}
			}
		}

		// The view is null before onCreateView and after it is destroyed; the overlay update is
		// then skipped.
		View rootView = getView();
		if (rootView != null) {
			rootView.findViewById(R.id.feature_blocked_overlay).setVisibility(enabled ? View.GONE : View.VISIBLE);
		}
	}

	@Override public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(newMessageReceiver);
		getActivity().unregisterReceiver(pendingMessageReceiver);
		getActivity().unregisterReceiver(serviceStateReceiver);
		getActivity().unregisterReceiver(controlsReceiver);

		// The draft is read from the view hierarchy and saved, and onResume puts it back.
		EditText editText = (EditText) getView().findViewById(R.id.edit_text_out);
		prefs.setLastMessage(editText.getText().toString());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings; calling unbind() twice would throw.
		this.unbinder.unbind();
	}

	/**
	 * DISABLED always turns the input off. The three active states turn it on unless the service
	 * holds a pending message. Values not listed leave the input as it is.
	 */
	private void applyServiceState(ServiceState serviceState)
	{
		switch (serviceState)
		{
			case DISABLED:
				setInputEnabled(false);
				break;
			case STANDBY:
			case CONNECTING:
			case CONNECTED:
				TrackingService service = TrackingService.getInstance();
				// A missing service instance is treated like no pending message, so the input is
				// enabled.
				if (service != null && service.getPendingMessage() != null)
				{
					setInputEnabled(false);
				}
				else
				{
					setInputEnabled(true);
				}
				break;
		}
	}

	private void setInputEnabled(boolean enabled)
	{
		// Receivers can fire after the view is gone; the call is then a no-op.
		if (getView() == null)
		{
			return;
		}
		Button button = (Button) getView().findViewById(R.id.button_send);
		button.setEnabled(enabled);
		EditText editText = (EditText) getView().findViewById(R.id.edit_text_out);
		editText.setEnabled(enabled);
	}

	@OnClick(R.id.button_send)
	public void onSendPressed()
	{
		EditText editText = (EditText) getView().findViewById(R.id.edit_text_out);
		String text = editText.getText().toString();
		// The regex matches only an all-whitespace string, so "" and "   " are ignored, while " hi
		// " is sent untrimmed.
		if (text != null && !text.matches("\\s*"))
		{
			// The input stays disabled until applyServiceState runs again, normally when
			// PendingMessageReceiver gets the send result. If no service instance exists, it stays
			// disabled until the next state broadcast or resume.
			setInputEnabled(false);
			TrackingService service = TrackingService.getInstance();
			if (service != null)
			{
				service.sendMessage(text);
			}
		}
	}

	private void restartLoader()
	{
		// Discards the current loader and builds a new one through onCreateLoader, so the database
		// is queried again.
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
	}

	private void cancelNotification()
	{
		NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 2; NotificationManager.cancel does nothing if
		// none is showing.
		manager.cancel(2);
	}

	private class NewMessageReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			restartLoader();
			// The notification is cleared only while this fragment is marked visible to the user.
			if (getUserVisibleHint())
			{
				cancelNotification();
			}
		}
	}

	private class PendingMessageReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			// A missing "success" extra counts as failure, so the draft is kept.
			if (intent.getBooleanExtra("success", false))
			{
				((EditText) getView().findViewById(R.id.edit_text_out)).setText("");
				restartLoader();
				cancelNotification();
			}
			// State is re-applied on both outcomes, so input turned off by onSendPressed comes
			// back after a failed send as well.
			applyServiceState(TrackingService.getState());
		}
	}

	private class ServiceStateReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			ServiceState state = ServiceState.fromBroadcast(intent);
			applyServiceState(state);
		}
	}

	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		final TrackerDatabase store = messageStore;
		return new MessageLoader(getActivity())
		{

			@Override public Object loadInBackground()
			{
				return queryCursor();
			}

			@Override protected void onStartLoading()
			{
				// Forces a load every time the loader starts instead of delivering cached data, so
				// each start queries again.
				forceLoad();
			}

			public Cursor queryCursor()
			{
				// Runs on the loader's background thread and reads at most 100 messages.
				return store.queryMessages(100);
			}
		};
	}

	public void clearEditFocus()
	{
		if (editText != null)
		{
			editText.clearFocus();
		}
	}

	public void swapCursor(Loader<Cursor> loader, Cursor cursor)
	{
		adapter.swapCursor(cursor);
	}

	@Override public void onLoaderReset(Loader loader)
	{
		// Drops the adapter's cursor so it no longer uses one the loader is releasing.
		adapter.swapCursor(null);
	}

	private class ChatAdapter extends CursorAdapter
	{
		private final LayoutInflater inflater;

		/**
		 * One listener is shared by every row. A long press copies the bubble's message text to
		 * the clipboard under the label "chat message" and confirms with a snackbar.
		 */
		private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				TextView textView = (TextView) v.findViewById(R.id.message_text);
				String textString = textView.getText().toString();
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("chat message", textString);
				clipboard.setPrimaryClip(clip);
				LocationPermissionActivity.showSnackbar(getActivity(), R.string.messageCopied);

				return true;
			}
		};

		/**
		 * This uses the deprecated constructor that takes an autoRequery flag, and passes false.
		 */
		@SuppressWarnings("deprecation")
		ChatAdapter(Context context, Cursor cursor, boolean autoRequery)
		{
			super(context, cursor, autoRequery);
			inflater = getActivity().getLayoutInflater();
		}

		@Override public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Because getItemViewType reports the same direction and getViewTypeCount is 2,
			// recycled rows always have the matching layout, and bindView only refills text.
			int viewType = resolveViewType(cursor);
			boolean isIncoming = viewType == 0;
			View view = inflater.inflate(
					isIncoming ? R.layout.chat_incoming_message : R.layout.chat_outgoing_message,
					parent,
					false
			);
			ChatViewHolder holder = new ChatViewHolder();
			ButterKnife.bind(holder, view);
			// The tint follows the message direction and is applied once, when the row is
			// inflated.
			int colorId = isIncoming ? R.color.chat_bubble_incoming : R.color.chat_bubble_outgoing;
			Drawable background = holder.messageContainer.getBackground();
			background = DrawableUtils.unwrap(background);
			DrawableUtils.setTint(background, getResources().getColor(colorId));
			holder.messageContainer.setBackgroundDrawable(background);
			holder.messageContainer.setOnLongClickListener(longClickListener);
			view.setTag(holder);

			return view;
		}

		@Override public void bindView(View view, Context context, Cursor cursor)
		{
			ChatViewHolder holder = (ChatViewHolder) view.getTag();
			// Column 2 is read as a long and wrapped in AlarmTime, then shown as an abbreviated
			// date with time.
			long epochTime = cursor.getLong(2);
			AlarmTime time = new AlarmTime(epochTime);
			String timeString = TimeFormatter.formatDateTime(getActivity(), time,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
			holder.messageDate.setText(timeString);
			holder.messageText.setText(cursor.getString(cursor.getColumnIndex("message")));
		}

		private int resolveViewType(Cursor cursor)
		{
			ChatMessage.Direction messageType =
					ChatMessage.Direction.values()[cursor.getInt(4)];
			switch (messageType)
			{
				// INCOMING maps to 0, which newView treats as the incoming layout; OUTGOING maps
				// to 1; any other constant throws.
				case INCOMING:
					return 0;
				case OUTGOING:
					return 1;
				default:
					throw new IllegalArgumentException("Unknown chat message type " + messageType);
			}
		}

		@Override public int getItemViewType(int position) {
			// CursorAdapter.getItem returns the shared cursor moved to that position, so
			// resolveViewType reads that row.
			Cursor cursor = (Cursor) getItem(position);
			return resolveViewType(cursor);
		}

		@Override public int getViewTypeCount() {
			// This must match the two values resolveViewType can return, 0 and 1.
			return 2;
		}
	}
}
