/*
 * Runs a TrackerConnection against a ServerSocket on the loopback address, with the test reading
 * the frames the connection sends and writing the frames a server would. RecordingService stands
 * in for the tracking service: its hooks put event names on a queue that await drains, and
 * sendPacket goes straight back to the connection. setUp must run before accept, which connects,
 * takes the socket and checks that INIT comes first. Frames are a 2-byte length and then a payload
 * whose first byte is the packet type.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiClient;
import com.elralix.android.tracker.api.call.config.ConfigCall;
import com.elralix.android.tracker.api.call.config.ConfigData;
import com.elralix.android.tracker.api.call.task.TaskListCall;
import com.elralix.android.tracker.api.call.task.TaskListData;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.task.entity.TaskEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * TrackerConnection against a peer on the loopback address that plays the tracking server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class TrackerConnectionTest {

    /**
     * The device id the connection writes into every record batch.
     */
    private static final long DEVICE_ID = 77;

    /**
     * The service hooks the connection reports to, recorded instead of acted on.
     */
    public static class RecordingService extends TrackingService {
        /**
         * Filled by the connection's callbacks and drained by await.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final ApiClient apiClient = new ApiClient(this);
        TrackerConnection connection;

        @Override public void onConnected() { events.add("connected"); }
        /**
         * Configuration sync does nothing here and records no event.
         */
        @Override public void syncConfiguration() { }
        @Override public void performFullTaskSync() { events.add("sync"); }
        @Override public void onDataSendFinished() { events.add("sent"); }
        /**
         * Records "lost" for every change, whatever the flag says.
         */
        @Override public synchronized void onConnectionChanged(boolean connected) { events.add("lost"); }
        @Override public ApiClient getApiClient() { return apiClient; }
        /**
         * The connection field must be set before any packet is sent; setUp sets it right after
         * building the connection.
         */
        @Override public void sendPacket(OutgoingPacket packet) { connection.sendAsync(packet); }
    }

    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private DataOutputStream out;
    private RecordingService service;
    private TrackerDatabase database;
    private TrackerConnection connection;

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, with a backlog of 1 and loopback only. The 10-second timeout
        // makes accept fail instead of hanging.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        // Built with get() alone, so the service's onCreate is not run.
        service = Robolectric.buildService(RecordingService.class).get();
        database = new TrackerDatabase(service);
        // The connection targets the port the server socket was given.
        connection = new TrackerConnection("127.0.0.1", server.getLocalPort(), service, database, DEVICE_ID);
        service.connection = connection;
    }

    @After
    public void tearDown() throws IOException {
        // The connection is detached first, then the peer socket and the server are closed.
        connection.detach();
        if (peer != null) peer.close();
        server.close();
    }

    private void accept() throws IOException {
        connection.connect();
        peer = server.accept();
        peer.setSoTimeout(10000);
        in = new DataInputStream(peer.getInputStream());
        out = new DataOutputStream(peer.getOutputStream());
        // readFrame skips status frames, so the first other frame must be INIT, type 0.
        assertEquals(0, readFrame().readUnsignedByte()); // INIT
    }

    /**
     * The next frame, skipping device status frames that the signal listener may send at any time.
     */
    private DataInputStream readFrame() throws IOException {
        while (true) {
            // The length is an unsigned short, so 0 to 65535. The whole payload is read before its
            // type is checked, which keeps the stream aligned on frame starts.
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            // Type 2 frames are status frames and are dropped; any other frame is returned for
            // reading.
            if (payload[0] != 2) return new DataInputStream(new ByteArrayInputStream(payload));
        }
    }

    /**
     * Returns the next frame whatever its type, for tests that expect status frames.
     */
    private DataInputStream readAnyFrame() throws IOException {
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        return new DataInputStream(new ByteArrayInputStream(payload));
    }

    /**
     * A JSON packet has type 10, a short subtype, the UTF-8 body length as a short, and then the
     * body.
     */
    private static byte[] jsonPacket(int type, String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeByte(10);
        out.writeShort(type);
        out.writeShort(body.length);
        out.write(body);
        return bytes.toByteArray();
    }

    private void writeFrame(byte[] payload) throws IOException {
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
    }

    /**
     * Discards events until the wanted one comes. Each wait lasts at most 10 seconds, and a
     * timeout fails with "no " followed by the event name.
     */
    private void await(String event) throws InterruptedException {
        String seen;
        do {
            seen = service.events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + event, seen);
        } while (!seen.equals(event));
    }

    private static LocationPoint record(int i) {
        // Record i lies 0.001° further north per step and has timestamp 1000 + i; only record 0
        // carries extra JSON.
        return new LocationPoint(56.8 + i * 0.001, 60.6, 12, 90, 7, 2, 1000L + i, 0, 1, 15, i == 0 ? "{\"s\":1}" : null);
    }

    @Test
    public void sendsInitThenStoredRecordsInBatchesAndRestartsIdleUpload() throws Exception {
        // 30 records are stored before the connection opens, so they wait to be uploaded.
        for (int i = 0; i < 30; i++) database.insertRecord(record(i));
        accept();

        DataInputStream batch = readFrame();
        assertEquals(1, batch.readUnsignedByte());
        assertEquals(DEVICE_ID, batch.readLong());
        // 30 records go out as a batch of 25 and then a batch of 5.
        assertEquals(25, batch.readUnsignedByte());
        assertEquals(60.6f, batch.readFloat(), 0.0001f); // longitude first
        assertEquals(56.8f, batch.readFloat(), 0.0001f);
        // The remaining values of record 0 follow in its constructor order: 12, 90, 7, 2, time
        // 1000, 0, 1 and 15.
        assertEquals(12, batch.readShort());
        assertEquals(90, batch.readShort());
        assertEquals(7, batch.readUnsignedByte());
        assertEquals(2, batch.readShort());
        assertEquals(1000L, batch.readLong());
        assertEquals(0, batch.readShort());
        assertEquals(1, batch.readUnsignedByte());
        assertEquals(15, batch.readShort());
        assertEquals(2, batch.readUnsignedByte());
        // The extra JSON is UTF-8 behind an unsigned-short length.
        byte[] ext = new byte[batch.readUnsignedShort()];
        batch.readFully(ext);
        assertEquals("{\"s\":1}", new String(ext, StandardCharsets.UTF_8));

        DataInputStream rest = readFrame();
        assertEquals(1, rest.readUnsignedByte());
        rest.readLong();
        assertEquals(5, rest.readUnsignedByte());

        await("sent");
        // Once the service hears that sending finished, the database is empty, so sent records are
        // deleted.
        assertEquals(0, database.getRecordCount());

        // A new record while idle starts the upload again.
        database.insertRecord(record(40));
        // A LOCATION_RECORDED local broadcast, delivered by idling the main looper, makes the idle
        // connection upload again.
        LocalBroadcast.getInstance(service).sendBroadcast(new Intent("com.elralix.android.tracker.LOCATION_RECORDED"));
        shadowOf(Looper.getMainLooper()).idle();
        DataInputStream more = readFrame();
        assertEquals(1, more.readUnsignedByte());
        more.readLong();
        // The new batch holds only the one new record.
        assertEquals(1, more.readUnsignedByte());
        await("sent");
        assertEquals(0, database.getRecordCount());
    }

    @Test
    public void incomingMessagesAreStoredAndConfirmed() throws Exception {
        accept();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream message = new DataOutputStream(bytes);
        // An incoming message has type 6, then a byte, an int and a long, and then the text in
        // modified UTF-8.
        message.writeByte(6);
        message.writeByte(1);
        message.writeInt(42);
        message.writeLong(123456789L);
        message.writeUTF("Come back to base");
        writeFrame(bytes.toByteArray());

        // The reply is a RECEIVE_CONFIRM, and by then the message row can be read from the
        // database.
        assertEquals(7, readFrame().readUnsignedByte()); // RECEIVE_CONFIRM
        Cursor cursor = database.queryMessages(10);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Come back to base", cursor.getString(cursor.getColumnIndex("message")));
            // The row's "type" column holds the ordinal of INCOMING.
            assertEquals(ChatMessage.Direction.INCOMING.ordinal(), cursor.getInt(cursor.getColumnIndex("type")));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void taskListResponseReachesTaskStorage() throws Exception {
        accept();
        // The call goes out through the service's ApiClient, whose packets sendPacket hands to
        // this connection.
        service.getApiClient().execute(new TaskListCall(new AlarmTime(0), new AlarmTime(1000)), new TaskListData(true));

        DataInputStream call = readFrame();
        // API calls go out as type 11 with the call name and a request id; the response must carry
        // the same id.
        assertEquals(11, call.readUnsignedByte());
        assertEquals("task/list", call.readUTF());
        int requestId = call.readInt();

        String json = "{\"tasks\":[{\"id\":5,\"type\":\"task\",\"label\":\"Five\",\"description\":\"\","
                + "\"status\":\"assigned\",\"from\":\"2020-01-01 09:00:00\",\"to\":\"2040-01-01 09:00:00\","
                + "\"creation_date\":\"2019-12-31 09:00:00\"}]}";
        // The answer uses PacketDecodingTest's response layout with result code 0, meaning
        // success.
        writeFrame(PacketDecodingTest.apiResponse("task/list", requestId, 0, json));

        TaskStorage storage = TrackerApplication.getTaskStorage();
        TaskEntry task = null;
        // The response is handled off the test thread, so storage is polled up to 100 times at 100
        // ms intervals, or 10 seconds.
        for (int i = 0; i < 100 && task == null; i++) {
            Thread.sleep(100);
            task = storage.getTask(5).blocking().firstOrDefault(null);
        }
        assertNotNull(task);
        assertEquals("Five", task.label);
        // The stored task has a sync date even though the JSON carried none.
        assertTrue(task.syncDate != null);
    }

    @Test
    public void uiConfigCallIsAnsweredIntoThePreferences() throws Exception {
        accept();
        service.getApiClient().execute(new ConfigCall(), new ConfigData());

        DataInputStream call = readFrame();
        assertEquals(11, call.readUnsignedByte());
        assertEquals("dealer/get_ui_config", call.readUTF());
        int requestId = call.readInt();
        // One byte is skipped, then the call's parameters follow as "{}" in modified UTF-8.
        call.readUnsignedByte();
        assertEquals("{}", call.readUTF());

        writeFrame(PacketDecodingTest.apiResponse("dealer/get_ui_config", requestId, 0,
                "{\"privacy_policy_link\":\"http://localhost/privacy\",\"terms_of_use\":\"Test terms\",\"utc_time\":true}"));
        AppPreferences preferences = new AppPreferences(service);
        // utc_time is true in the answer, so it marks that the response was applied. The loop
        // waits up to 100 × 100 ms, and then the other two values are checked.
        for (int i = 0; i < 100 && !preferences.isUtcTime(); i++) Thread.sleep(100);
        assertEquals("Test terms", preferences.getTermsOfUse());
        assertEquals("http://localhost/privacy", preferences.getPrivacyPolicyLink());
    }

    @Test
    public void statusIsSentOnSignalReadingAndOnServerRequest() throws Exception {
        accept();
        TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // The signal listener starts once connected and gets its reading on the main looper.
        for (int i = 0; i < 200 && shadowOf(telephony).getListener() == null; i++) Thread.sleep(50);
        // A SignalStrength built with its default constructor is handed to the registered listener
        // through the shadow.
        shadowOf(telephony).setSignalStrength(ReflectionHelpers.callConstructor(SignalStrength.class));
        shadowOf(Looper.getMainLooper()).idle();
        // readAnyFrame is needed here because readFrame would skip this status frame.
        assertEquals(2, readAnyFrame().readUnsignedByte()); // STATUS on the signal reading
        // No GSM, CDMA, EVDO or LTE value is available: unknown, stored as 0, not full strength.
        assertEquals(0, connection.getSignalListener().getLevel());
        // CDMA unavailable (-1), LTE on the 0..31 scale of older platforms (5) and as RSRP (-125 dBm).
        connection.getSignalListener().onSignalStrengthsChanged(new SignalStrength() {
            @Override public int getCdmaDbm() { return -1; }
            @Override public int getCdmaEcio() { return -1; }
            @Override public int getLteSignalStrength() { return 5; }
            @Override public int getLteRsrp() { return -125; }
        });
        // The level equals the LTE value on the 0..31 scale, with CDMA marked unavailable.
        assertEquals(5, connection.getSignalListener().getLevel());

        // Coming from the server, type 2 is a request, and the connection answers with a status
        // frame of the same type.
        writeFrame(new byte[]{2}); // STATUS_REQUEST
        assertEquals(2, readAnyFrame().readUnsignedByte());
    }

    @Test
    public void serverPushedPacketsReachTheApp() throws Exception {
        accept();
        writeFrame(new byte[]{9, 1}); // INIT_RESULT: device recognised
        // A CONTROLS frame is type 3 followed by the controls bytes.
        writeFrame(new byte[]{3, 0, 0, 0, 1, 3}); // CONTROLS
        ByteArrayOutputStream time = new ByteArrayOutputStream();
        new DataOutputStream(time).writeLong(System.currentTimeMillis() / 1000 + 2 * 3600);
        // SERVER_TIME is type 8 followed by seconds as a long, here two hours ahead of the device.
        writeFrame(PacketDecodingTest.concat(new byte[]{8}, time.toByteArray())); // SERVER_TIME
        // Subtype 2 carries a task change with the changed task, which ends up in task storage.
        writeFrame(jsonPacket(2, "{\"change_type\":\"assigned\",\"task_id\":102,\"change_date\":\"2020-01-01 09:45:00\","
                + "\"tasks\":[{\"id\":102,\"type\":\"task\",\"label\":\"Parcel\",\"description\":\"\",\"status\":\"assigned\","
                + "\"from\":\"2020-01-01 10:00:00\",\"to\":\"2040-01-01 17:00:00\",\"creation_date\":\"2020-01-01 09:40:00\"}]}"));
        // Subtype 1 carries a status listing and the last change, whose new status 2 becomes the
        // current status.
        writeFrame(jsonPacket(1, "{\"listing\":{\"id\":1,\"label\":\"Staff\",\"entries\":[1,2]},"
                + "\"statuses\":[{\"id\":1,\"label\":\"Free\",\"color\":\"2E7D32\"},{\"id\":2,\"label\":\"Busy\",\"color\":\"C62828\"}],"
                + "\"last_change\":{\"id\":1,\"old_status_id\":1,\"new_status_id\":2,\"changed\":\"2030-01-01 09:30:00\"}}"));
        writeFrame(jsonPacket(4, "{\"task_id\":102,\"form_id\":3,\"code\":242}")); // form submission result
        await("sync"); // a rejected submission asks for a full task sync, after the packets before it

        AppPreferences preferences = new AppPreferences(service);
        // The controls are stored without the leading type byte.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 3}, preferences.getControls());
        assertTrue(preferences.isDifferentTime());
        // The pushed task is in storage under its id, 102.
        assertEquals("Parcel", TrackerApplication.getTaskStorage().getTask(102).blocking().firstOrDefault(null).label);
        assertEquals(Integer.valueOf(2), preferences.getCurrentStatusId());
        // The toast is posted through the main looper, so the looper is idled before reading it.
        // Its text is the invalid-values message with code 242.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getString(R.string.formSubmissionErrorInvalidValues, 242), ShadowToast.getTextOfLatestToast());
    }
}
