/*
 * Drives the chat and status screens end to end. Each test starts the tracking service and the
 * main activity against a server played by a daemon thread on a loopback socket, whose port goes
 * into default preferences before the service starts. The server thread reads length-prefixed
 * frames, answers each frame of type 4 with a frame of type 5, and collects event codes from
 * frames of type 1. Tests push their own frames through send. waitFor polls while idling the main
 * looper, which lets results cross from the socket threads to the UI, and tearDown destroys the
 * service and closes both sockets, ending the server thread's blocking read.
 */
package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.core.ServiceState;
import app.core.TrackerConnection;
import app.core.TrackerDatabase;

import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.network.packets.in.json.StatusInfoBundlePacket;
import com.elralix.android.tracker.status.StatusFragment;

import com.linearlistview.LinearListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Callable;

/**
 * The chat and status screens against a tracking service that talks to a server played by the
 * test on a local socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAndStatusTest {

    /**
     * Loopback listener with a backlog of 1, bound to port 0 so the system picks a free port that
     * setUp copies into the preferences.
     */
    private ServerSocket server;
    /**
     * Set by startTracking; tearDown destroys it.
     */
    private ServiceController<TrackingService> service;
    /**
     * Volatile because the server thread assigns it after accept while the test thread reads it in
     * wait conditions and in send. It stays null until the app connects.
     */
    private volatile Socket client;
    /**
     * Event codes parsed from RECORDS frames on the server thread and polled by the test thread,
     * hence a concurrent queue.
     */
    private final Queue<Integer> recordedEvents = new ConcurrentLinkedQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // commit writes synchronously, so the values are in place before the service reads them.
        // The custom server flag with localhost and the listener's port points the service at the
        // test's socket.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firstRun", false)
                .putString("deviceId", "4915112345678")
                .putBoolean("custom_server", true)
                .putString("server_address", "localhost")
                .putString("server_port", "" + server.getLocalPort())
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The server's side: every SEND_MESSAGE (type 4) is confirmed with SEND_CONFIRM (type 5).
        Thread serverThread = new Thread(() -> {
            try {
                client = server.accept();
                DataInputStream in = new DataInputStream(client.getInputStream());
                while (true) {
                    // Each frame is an unsigned 16-bit big-endian length followed by that many
                    // payload bytes, and readFully blocks until the whole payload has arrived. A
                    // frame of length 0 is read and ignored.
                    byte[] payload = new byte[in.readUnsignedShort()];
                    in.readFully(payload);
                    // The first payload byte is the message type; frames of any type other than 4
                    // and 1 are read and dropped.
                    if (payload.length > 0 && payload[0] == 4) {
                        send(new byte[]{5});
                    } else if (payload.length > 0 && payload[0] == 1) {
                        readRecordEvents(ByteBuffer.wrap(payload));
                    }
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // Daemon, so a thread still blocked in accept when a test never connects does not keep the
        // JVM alive.
        serverThread.setDaemon(true);
        serverThread.start();
    }

    /** RECORDS: i64 device id, u8 count, then per record 29 bytes up to a string of extra data. */
    private void readRecordEvents(ByteBuffer records) {
        // Skips the type byte and the 8-byte device id, leaving the position on the record count
        // at offset 9.
        records.position(9);
        // The count is an unsigned byte, so the mask turns a stored byte of -1 into 255 records
        // rather than a negative count.
        for (int n = records.get() & 0xFF; n > 0; n--) {
            int start = records.position();
            // An absolute read of the 16-bit event code 13 bytes into the record; it does not move
            // the position.
            recordedEvents.add((int) records.getShort(start + 13));
            // Jumps past the 29 fixed bytes to the length of the extra-data string.
            records.position(start + 29);
            int length = records.getShort() & 0xFFFF;
            // 0xFFFF marks that a 32-bit length follows. A 70000-byte string would be written as
            // FFFF and then the int 70000, while a 20-byte one needs only the short 20.
            if (length == 0xFFFF) length = records.getInt();
            // Skips the string so the next record starts at its own offset.
            records.position(records.position() + length);
        }
    }

    @After
    public void tearDown() throws IOException {
        service.destroy();
        server.close();
        // client stays null if the app never connected.
        if (client != null) client.close();
    }

    /**
     * synchronized so a confirmation sent from the server thread and a frame sent by the test
     * cannot interleave their bytes. The u16 prefix matches what the reader expects: the one-byte
     * payload {5} goes out as 00 01 05.
     */
    private synchronized void send(byte[] payload) throws IOException {
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries of 25 ms, about 5 seconds, idling the main looper each time so posted UI
        // work runs. The final idle and assertion fail the test if the condition never became
        // true.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    private Main startTracking(String tabType) throws Exception {
        // Robolectric's service lifecycle: create, then startCommand with flags 0 and start id 1.
        // The activity's "type" extra picks the tab it opens on.
        service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        Main main = Robolectric.buildActivity(Main.class,
                new Intent(app, Main.class).putExtra("type", tabType)).setup().get();
        // Runs work posted during activity setup before the test looks at views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static void sendChat(Main main, String text) {
        EditText editText = (EditText) main.findViewById(R.id.edit_text_out);
        editText.setText(text);
        main.findViewById(R.id.button_send).performClick();
        // Idling after the click lets its main-thread effects, such as a toast or a cleared field,
        // show before the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chatMessageSentOfflineShowsTheFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = startTracking("new_chat_message");

        sendChat(main, "Running late");

        assertEquals(app.getString(R.string.chatSendFailed), ShadowToast.getTextOfLatestToast());
        // A message that could not be sent leaves nothing in the message table.
        assertEquals(0, TrackerDatabase.getInstance(app).queryMessages(100).getCount());
    }

    @Test
    public void chatMessageIsStoredOnceTheServerConfirmsIt() throws Exception {
        Main main = startTracking("new_chat_message");
        // Waits for the connection first, so the SEND_MESSAGE reaches the thread that confirms it.
        waitFor(() -> TrackingService.getState() == ServiceState.CONNECTED);

        sendChat(main, "On my way");

        EditText draft = (EditText) main.findViewById(R.id.edit_text_out);
        // The cleared input field is taken as the sign that the send completed, and the stored
        // count is checked only after it.
        waitFor(() -> draft.getText().length() == 0);
        assertEquals(1, TrackerDatabase.getInstance(app).queryMessages(100).getCount());
    }

    /** A JSON packet (type 10) with a status bundle (sub-type 1) listing statuses 7 and 8. */
    private void sendStatusBundle(String more) throws IOException {
        // `more` is spliced in before the closing brace, so callers pass either an empty string or
        // a leading comma followed by extra fields.
        byte[] json = ("{\"listing\":{\"id\":1,\"label\":\"Field\",\"employee_controlled\":true},"
                + "\"statuses\":[{\"id\":7,\"label\":\"On site\",\"color\":\"2E7D32\"},"
                + "{\"id\":8,\"label\":\"Break\",\"color\":\"F9A825\"}]" + more + "}")
                .getBytes(StandardCharsets.UTF_8);
        // A 5-byte header precedes the JSON: type at 0, sub-type at 2, and the big-endian 16-bit
        // JSON length at 3 and 4, with byte 1 left 0. A 300-byte JSON gives bytes 3 and 4 of 0x01
        // and 0x2C.
        byte[] frame = new byte[5 + json.length];
        frame[0] = 10;
        frame[2] = 1;
        frame[3] = (byte) (json.length >> 8);
        // The cast keeps the low 8 bits; the JSON must stay under 65536 bytes for the two bytes to
        // hold its length.
        frame[4] = (byte) json.length;
        System.arraycopy(json, 0, frame, 5, json.length);
        send(frame);
    }

    @Test
    public void statusBundleFromTheServerFillsTheListAndPickingWritesEvent799() throws Exception {
        Main main = startTracking("status_change");
        // The condition also waits for client, since sendStatusBundle writes to the accepted
        // socket.
        waitFor(() -> TrackingService.getState() == ServiceState.CONNECTED && client != null);

        sendStatusBundle("");

        final LinearListView list = (LinearListView) main.findViewById(R.id.statusSelector);
        // Two children, one for each status in the bundle.
        waitFor(() -> list.getChildCount() == 2);

        // Child 1 is the second status, id 8, which the test later expects as the current one.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        // Event 799 reaches the test in a RECORDS frame parsed by the server thread.
        waitFor(() -> recordedEvents.contains(799));
        assertEquals(Integer.valueOf(8), TrackerApplication.getPreferences().getCurrentStatusId());

        // A connection the service has left drops a listing.
        TrackerConnection detached = new TrackerConnection("localhost", 1, TrackingService.getInstance(), TrackerDatabase.getInstance(app), 0);
        detached.detach();
        new StatusInfoBundlePacket().execute(detached);
    }

    @Test
    public void receivedMessageIsCopiedOnLongPressAndAnsweredFromTheNotification() throws Exception {
        // On the task tab, so the chat notification stays while the chat list is built beside it.
        Main main = startTracking("task_change");
        waitFor(() -> TrackingService.getState() == ServiceState.CONNECTED && client != null);
        // RECEIVE_MESSAGES: count 1, then id, time and the text.
        byte[] text = "Come back".getBytes(StandardCharsets.UTF_8);
        // 16 fixed bytes precede the text: type 6, count 1, a 4-byte id of 5, an 8-byte time and a
        // 2-byte text length. For the 9 bytes of "Come back" the payload is 25 bytes.
        send(ByteBuffer.allocate(16 + text.length).put((byte) 6).put((byte) 1).putInt(5)
                .putLong(System.currentTimeMillis()).putShort((short) text.length).put(text).array());

        ListView list = (ListView) main.findViewById(R.id.chat_messages);
        // One row, the received message.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.message_container).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Come back", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the chat notification under id 2 and takes the reply from its first
        // action.
        Notification.Action reply = shadowOf(nm).getNotification(2).actions[0];
        // The reply goes to this app only.
        assertEquals(app.getPackageName(), shadowOf(reply.actionIntent).getSavedIntent().getPackage());
        Bundle answer = new Bundle();
        answer.putCharSequence("DIRECT_REPLY_TEXT", "On my way");
        Intent fillIn = new Intent();
        // addResultsToIntent stores the reply bundle in the fill-in intent. Sending the
        // PendingIntent with it delivers the text the way a typed reply would.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, answer);
        reply.actionIntent.send(app, 0, fillIn);

        // Two stored messages: the received one and the reply sent from the notification.
        waitFor(() -> TrackerDatabase.getInstance(app).queryMessages(100).getCount() == 2);
    }

    @Test
    public void controlsBlockTheChatOrTheStatusesAsTheyList() throws Exception {
        Main main = startTracking("new_chat_message");
        waitFor(() -> TrackingService.getState() == ServiceState.CONNECTED && client != null);
        View chatOverlay = null;
        View statusOverlay = null;
        // Both fragments must be attached with views, or the captured overlays stay null and the
        // wait conditions below throw.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatFragment) chatOverlay = fragment.getView().findViewById(R.id.feature_blocked_overlay);
            if (fragment instanceof StatusFragment) statusOverlay = fragment.getView().findViewById(R.id.feature_blocked_overlay);
        }
        // Copied into finals so the lambdas can capture them.
        final View chat = chatOverlay;
        final View status = statusOverlay;

        // CONTROLS: records of a 4-byte length and a type; 4 opens the statuses, 3 the chat.
        send(new byte[]{3, 0, 0, 0, 1, 4});
        // Opening only the statuses leaves the chat overlay visible; the next frame reverses both.
        waitFor(() -> chat.getVisibility() == View.VISIBLE && status.getVisibility() == View.GONE);
        send(new byte[]{3, 0, 0, 0, 1, 3});
        waitFor(() -> chat.getVisibility() == View.GONE && status.getVisibility() == View.VISIBLE);
    }

    @Test
    public void statusChangeNotificationOpensTheStatusTab() throws Exception {
        startTracking("new_chat_message");
        waitFor(() -> TrackingService.getState() == ServiceState.CONNECTED && client != null);
        // Status 7 must become current before 8 is sent, so the two changes arrive in order and
        // the second is a change from 7.
        sendStatusBundle(",\"last_change\":{\"new_status_id\":7,\"changed\":\"2026-01-01 10:00:00\"}");
        waitFor(() -> Integer.valueOf(7).equals(TrackerApplication.getPreferences().getCurrentStatusId()));
        sendStatusBundle(",\"last_change\":{\"new_status_id\":8,\"changed\":\"2026-01-01 11:00:00\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the status-change notification under id 3.
        waitFor(() -> shadowOf(nm).getNotification(3) != null);
        // Builds Main from the intent saved in the notification's content PendingIntent, as
        // tapping it would.
        Main main = MainScreenTest.start(shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent());
        assertEquals(app.getString(R.string.statusesSection),
                main.pager.getAdapter().getPageTitle(main.pager.getCurrentItem()));
    }
}
