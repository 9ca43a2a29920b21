/*
 * Keeps one network session to the tracking server and uploads locally stored location records
 * over it. connect builds a client whose pipeline length-prefixes outgoing packets and deframes
 * and decodes incoming ones. Decoded packets go to onPacket, which lets each packet act on this
 * connection. Once the init packet written in onConnected succeeds, the status message and the
 * record backlog are sent, and each batch is deleted only after its write succeeds. A local
 * broadcast for each newly recorded location restarts the upload after the backlog was drained.
 * The send loop, the receiver and the connection callbacks all share pendingIds and
 * hasMoreRecords.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.OutgoingPacket;
import com.elralix.android.tracker.network.packets.out.InitPacket;
import com.elralix.android.tracker.network.packets.out.RecordsPacket;
import com.elralix.android.tracker.network.packets.out.SendMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackerConnection extends BaseConnection {

    /**
     * Sets the pool sizes for each connect's event executor. With 4 processors the pool keeps 5
     * core threads and allows up to 9.
     */
    private static final int processorCount = Runtime.getRuntime().availableProcessors();

    private static final int minPoolSize = processorCount + 1;

    private static final int maxPoolSize = processorCount * 2 + 1;

    private final String host;

    private final int port;

    private final long deviceId;

    private final TrackerDatabase database;

    private final AppPreferences settings;

    private final RecordReceiver recordReceiver = new RecordReceiver();

    private final CellSignalListener signalListener;

    private final ExecutorService sendExecutor;

    private Client client;

    private Channel session;

    private TrackingService service;

    /**
     * Ids of the batch that was written but not yet confirmed; null means no batch is in flight.
     * While it is set, onLocationRecorded does not restart the upload. connect, disconnect and
     * onDisconnected clear it, which leaves an unconfirmed batch in the table to be sent again.
     */
    private int[] pendingIds;

    /**
     * Stays true until a send pass finds the table empty; onLocationRecorded starts a new pass
     * only when it is false.
     */
    private boolean hasMoreRecords = true;

    public TrackerConnection(String host, int port, TrackingService service, TrackerDatabase database, long deviceId) {
        this.sendExecutor = ExecutorHolder.executor;
        this.host = host;
        this.port = port;
        this.service = service;
        this.database = database;
        this.deviceId = deviceId;
        this.signalListener = new CellSignalListener(this);
        this.settings = TrackerApplication.getPreferences();
        IntentFilter intentFilter = new IntentFilter("com.elralix.android.tracker.LOCATION_RECORDED");
        // Registered for the lifetime of the connection; detach unregisters it.
        LocalBroadcast.getInstance(service).registerReceiver(recordReceiver, intentFilter);
    }

    // connect
    public synchronized void connect() {
        // Resets state from an earlier session so the first pass after connecting starts with no
        // pending batch.
        pendingIds = null;
        hasMoreRecords = true;
        Logger.debug("Connecting to " + host + ":" + port);

        // Each connect gets a fresh executor; onDisconnected shuts down the client that owns it.
        EventGroup group = new EventGroup(newExecutor());

        PipelineFactory pf = new PipelineFactory() {
            @Override
            public Pipeline create() throws Exception {
                return Pipelines.build(new FrameEncoder(2, false), // length prefixed frame
                        new FrameDecoder(),    // deframer
                        new ElralixPacketDecoder(),  // data extractor
                        TrackerConnection.this);   // packet processor
            }
        };

        client = new Client(group);
        client.setPipelineFactory(pf);
        client.setOption("keepAlive", true);

        // Hosts made only of ASCII letters, digits, dots and hyphens are used unchanged. Any other
        // name, such as one with non-ASCII letters, is first converted to its ASCII Punycode form.
        String domain = host.matches("[-.a-zA-Z0-9]+") ? host : Punycode.toAscii(host);
        client.connect(new InetSocketAddress(domain, port));
    }

    private void disconnect() {
        Logger.debug("Disconnecting datasender..");

        // pendingIds is dropped before closing, so an unconfirmed batch stays in the table for the
        // next session.
        pendingIds = null;
        if (session != null) {
            session.close();
        }
    }

    public boolean isConnected() {
        // send needs an open session, and the send loop checks this before each batch.
        return session != null && session.isOpen();
    }

    @Override
    public void onConnected(Connection connection, ConnectEvent event) throws Exception {
        // Stored before anything is sent, because send writes through this channel.
        session = event.getChannel();
        if (service != null) {
            service.onConnected();
            String oldDeviceId = TrackerApplication.getPreferences().getOldDeviceId();
            if (!DeviceIdHelper.isValidPhone(oldDeviceId)) {
                // An old device id that fails the phone check is sent as "0".
                oldDeviceId = "0";
            }

            // wait for response from server and start loop if started successfully
            Result result = send(new InitPacket(service, deviceId, Long.parseLong(oldDeviceId)));
            // The follow-up sends run only if the init write succeeds; otherwise nothing more is
            // started from here in this session.
            result.addListener(new ResultListener() {
                @Override
                public void operationComplete(Result result) throws Exception {
                    if (!result.isSuccess()) return;

                    sendStatusMessage();
                    sendRecords();
                    if (service != null) service.syncConfiguration();
                }
            });
            // Started once per session and stopped in onDisconnected.
            signalListener.start();
        } else {
            // With no service, for example after detach, the connection is closed at once.
            disconnect();
        }
    }

    public void detach() {
        LocalBroadcast broadcaster = LocalBroadcast.getInstance(service);
        broadcaster.unregisterReceiver(recordReceiver);
        // Cleared before disconnecting so the callbacks that follow skip every service call.
        service = null;
        disconnect();
    }

    @Override
    public synchronized void onDisconnected(Connection connection, ConnectEvent event) throws Exception {
        Logger.debug("Lost connection to " + host + ":" + port);

        // Fields are cleared under the lock, and the old client is shut down on a new thread, so
        // this callback returns without waiting for the shutdown.
        final Client client = this.client;
        this.client = null;
        session = null;
        pendingIds = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client != null) client.shutdown();
            }
        }).start();

        signalListener.stop();

        if (service != null) service.onConnectionChanged(true);
    }

    @Override
    public void onError(Connection connection, ErrorEvent event) throws Exception {
        Logger.debugTrace(event.getCause(), "Network exception ");
        // With an open session the error is handled by closing it. Otherwise there is nothing to
        // close, so the service is told about the change directly.
        if (session != null && session.isOpen()) {
            disconnect();
        } else {
            if (service != null) service.onConnectionChanged(true);
        }
    }

    private void onLocationRecorded() {
        boolean isMainThread = isMainThread();
        // An upload is restarted only when connected, no batch is pending and the last pass found
        // the table empty. Setting hasMoreRecords at once keeps a second send loop from starting
        // before the first runs. On the main thread the work is moved to the executor.
        if (isConnected() && pendingIds == null && !hasMoreRecords) {
            hasMoreRecords = true;
            if (isMainThread) {
                sendExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        sendRecords();
                    }
                });
            } else sendRecords();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isMainThread() {
        // API 23 and later ask the main Looper directly; older versions compare the current thread
        // with the Looper's thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return true;
        } else {
            return false;
        }
    }

    public TrackingService getService() {
        return service;
    }

    public TrackerDatabase getDatabase() {
        return database;
    }

    public AppPreferences getSettings() {
        return settings;
    }

    public void sendStatusMessage() {
        if (service != null) {
            String text = service.getPendingMessage();
            if (text != null) {
                SendMessage packet = new SendMessage(System.currentTimeMillis(), text);
                // On the main thread the write is handed to the executor; anywhere else it runs on
                // the calling thread.
                if (isMainThread()) {
                    sendAsync(packet);
                } else {
                    send(packet);
                }
            }
        }
    }

    /**
     * Loops while connected, each pass writing up to 25 of the oldest records by time. If the
     * write has already succeeded when send returns, the batch is deleted and the loop continues.
     * Otherwise a listener deletes the batch and starts a new pass on success, and this call ends.
     * For example, with 60 stored records and immediate success, the passes send 25, 25 and 10,
     * then an empty pass clears hasMoreRecords and reports the upload finished.
     */
    private synchronized void sendRecords() {
        while (isConnected()) {
            LocationPoint[] records = database.getRecentRecords(25);
            Logger.debug("Found records: " + records.length);
            if (records.length == 0) {
                hasMoreRecords = false;
                if (service != null) {
                    service.onDataSendFinished();
                }
                break;
            }
            // Set again on each non-empty pass so a broadcast arriving mid-upload does not start a
            // second loop.
            hasMoreRecords = true;

            // The ids are kept so that the batch deleted is exactly the batch sent, even if new
            // records arrive in the meantime.
            pendingIds = new int[records.length];
            int i = 0;
            for (LocationPoint r : records) {
                pendingIds[i++] = r.getId();
            }

            // send records and remove from database once confirmation from server is received
            Result result = send(new RecordsPacket(records, deviceId));
            boolean success = result.isSuccess();
            if (success) removeSentRecords();
            // After a failed write pendingIds stays set, so uploads stay stopped until a connect
            // or disconnect resets it.
            if (!success) {
                result.addListener(new ResultListener() {
                    @Override
                    public void operationComplete(Result result) throws Exception {
                        if (result.isSuccess()) {
                            removeSentRecords();
                            sendRecords();
                        }
                    }
                });
                break;
            }
        }
    }

    private void removeSentRecords() {
        // A null here means a disconnect cleared the batch, so nothing is deleted and those
        // records are sent again later.
        if (pendingIds == null) {
            Logger.error("Pending ids is null! Nothing to remove from DB.");
            return;
        }
        database.deleteRecords(pendingIds);
        pendingIds = null;
    }

    public Result send(OutgoingPacket p) {
        // Callable only while session is set, from onConnected until disconnection; before that,
        // session is null.
        return session.write(p.write());
    }

    public void sendAsync(final OutgoingPacket packet) {
        // Does nothing when no executor is available.
        if (sendExecutor != null) sendExecutor.submit(new Runnable() {
            @Override
            public void run() {
                send(packet);
            }
        });
    }

    static ExecutorService newExecutor() {
        // Uses an unbounded queue, and core threads may time out after 1 second idle, so an idle
        // executor holds no threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(minPoolSize, maxPoolSize,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // process incoming packet
    @Override
    public void onPacket(Connection connection, PacketEvent event) throws Exception {
        IncomingPacket p = (IncomingPacket) event.getPacket();
        // Each incoming packet carries its own handling and acts on this connection through its
        // public getters and send methods.
        p.execute(this);
    }

    public CellSignalListener getSignalListener() {
        return signalListener;
    }

    /**
     * Receives the location-recorded broadcast registered in the constructor; every broadcast
     * tries to restart the upload.
     */
    private class RecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onLocationRecorded();
        }
    }

}
