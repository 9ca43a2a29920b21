/*
 * Base for services. onStartCommand runs the subclass's startWork and returns START_STICKY so the
 * system restarts the service after killing it, and the rest builds notifications and toasts. On
 * Android 8 and later each notification goes to a channel that an ensure method creates on first
 * use; on older versions the channel ID is empty. showNotification posts the service notification
 * under ID 1. postNotification uses its type as the notification ID, so a new notification of the
 * same type replaces the previous one. Toasts are posted through handler and are dropped while it
 * is null.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.widget.Toast;

import com.elralix.android.tracker.Main;
import com.elralix.android.tracker.R;

/**
 * 
 * Base service with notification and toast helpers.
 * 
 */
public abstract class TrackerService extends Service {

	protected Handler handler;

	/**
	 * True only for an active network that is connected and whose detailed state is CONNECTED.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
	}


	protected void showNotification(int title, int description) {
		// Posts under ID 1, so each call replaces the earlier service notification.
		Notification notification = buildNotification(title, description);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
	}

	protected String ensureServiceChannel() {
		String channelId = "1_SERVICE_CHANNEL";
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created only when absent, which makes repeat calls idempotent and leaves
		// an existing channel's settings untouched.
		if (mgr.getNotificationChannel(channelId) == null) {
			String name = getString(R.string.channelNameService);
			NotificationChannel ch = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);

			ch.enableLights(false);
			ch.setShowBadge(false);

			mgr.createNotificationChannel(ch);
		}
		return channelId;
	}

	/**
	 * NEW_TASK with CLEAR_TOP brings an existing Main to the front instead of stacking another.
	 * Request code 1 with FLAG_UPDATE_CURRENT makes repeat calls reuse one PendingIntent.
	 */
	protected Notification buildNotification(int title, int description) {
		Intent intent = new Intent(this, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Notification channels exist only from API 26, so the channel is ensured only on O and
		// later.
		String chId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
				ensureServiceChannel() : "";

		return new NotificationCompat.Builder(this, chId)
				.setSmallIcon(R.drawable.ic_stat_notif)
				.setTicker(getString(title))
				.setGroup("service")
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(description))
				.setContentIntent(PendingIntent.getActivity(this, 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
	}


	protected void showToastResource(final int stringRes) {
		if (handler != null) handler.post(new Runnable() {
			@Override public void run() {
				Toast.makeText(TrackerService.this, stringRes, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showToast(final String message) {
		if (handler != null) handler.post(new Runnable() {
			@Override public void run() {
				Toast.makeText(TrackerService.this, message, Toast.LENGTH_SHORT).show();
			}
		});

	}


	/**
	 * Every start command, including a sticky restart with a null intent, calls startWork again,
	 * so startWork can run more than once.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		startWork();
		return START_STICKY;
	}

	protected abstract void startWork();

	/**
	 * Binding is not supported; clients can only start the service.
	 */
	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	public void notifyChatMessage(String message) {

		String title = getString(R.string.incomingChatMessage);

		Intent notificationIntent = new Intent(this, Main.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The type extra marks the intent as coming from a chat message. Request code 2 keeps this
		// PendingIntent apart from the service one, which uses code 1.
		notificationIntent.putExtra("type", "new_chat_message");

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 2,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		postNotification(title, message, 2, "msg", pendingIntent);
	}


	/**
	 * type selects both the channel and the notification ID: 2 is chat, 3 is status and 4 is task.
	 * Any other type leaves the channel ID empty.
	 */
	public void postNotification(String title, String description, int type, String group,
	                             PendingIntent pendingIntent) {

		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			switch (type) {
				case 2:
					channelId = ensureChatChannel();
					break;

				case 3:
					channelId = ensureStatusChannel();
					break;

				case 4:
					channelId = ensureTaskChannel();
					break;
			}
		}

		// Priority, lights and defaults take effect only before Android 8; from then on the
		// channel's settings apply instead.
		@SuppressWarnings("deprecation")
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
				.setPriority(Notification.PRIORITY_MAX)
				.setGroup(group)
				.setGroupSummary(true)
				.setSmallIcon(R.drawable.ic_stat_notif)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(description))
				.setTicker(title)
				.setLights(Color.GREEN, 100, 4000)
				.setContentText(description)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentIntent(pendingIntent);

		// chat notifications get a direct reply action
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && type == 2) {
			addDirectReply(builder);
		}

		mgr.notify(type, builder.build());
	}

	private void addDirectReply(NotificationCompat.Builder builder) {
		String replyLabel = getString(R.string.chatDirectReplyHint);
		// Text the user types is returned under the key DIRECT_REPLY_TEXT in the broadcast
		// intent's remote input results.
		RemoteInput remoteInput = new RemoteInput.Builder("DIRECT_REPLY_TEXT")
				.setLabel(replyLabel)
				.build();

		Intent intent = new Intent("com.elralix.android.tracker.ACTION_DIRECT_REPLY");
		intent.setPackage(getPackageName());
		// setPackage limits the broadcast to this app. FLAG_MUTABLE lets the system add the reply
		// text to the intent.
		PendingIntent replyPendingIntent =
				PendingIntent.getBroadcast(getApplicationContext(),
						1111,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		String directReplyTitle = getString(R.string.chatDirectReplyTitle);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(
				0, directReplyTitle, replyPendingIntent)
				.addRemoteInput(remoteInput)
				.build();

		builder.addAction(action);
	}


	/**
	 * DEFAULT importance makes status alerts sound without the heads-up display that the HIGH task
	 * and chat channels get.
	 */
	protected String ensureStatusChannel() {
		String channelId = "3_STATUS_CHANNEL";
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr.getNotificationChannel(channelId) == null) {
			String name = getString(R.string.channelNameStatus);
			NotificationChannel ch = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);

			ch.enableLights(true);
			ch.setLightColor(Color.YELLOW);

			ch.setShowBadge(true);
			ch.enableVibration(true);
			ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			mgr.createNotificationChannel(ch);
		}
		return channelId;
	}

	/**
	 * The number in a channel ID does not match the type used in postNotification: this task
	 * channel serves type 4, and the chat channel serves type 2.
	 */
	protected String ensureTaskChannel() {
		String channelId = "2_TASK_CHANNEL";
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr.getNotificationChannel(channelId) == null) {
			String name = getString(R.string.channelNameTasks);
			NotificationChannel ch = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

			ch.enableLights(true);
			ch.setLightColor(Color.GREEN);

			ch.setShowBadge(true);
			ch.enableVibration(true);
			ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			mgr.createNotificationChannel(ch);
		}
		return channelId;
	}

	protected String ensureChatChannel() {
		String channelId = "4_CHAT_CHANNEL";
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr.getNotificationChannel(channelId) == null) {
			String name = getString(R.string.channelNameChat);
			NotificationChannel ch = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

			ch.enableLights(true);
			ch.setLightColor(Color.BLUE);

			ch.setShowBadge(true);
			ch.enableVibration(true);
			ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

			mgr.createNotificationChannel(ch);
		}
		return channelId;
	}
}
