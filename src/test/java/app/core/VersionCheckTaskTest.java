package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elralix.android.tracker.TrackerApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

    private static final String CONFIG =
            "{\"enabled\":true,\"packages\":[\"com.elralix.android.tracker\"],\"url\":\"https://service.example/\"}";

    private static void check(String url) throws Exception {
        TrackerApplication app = (TrackerApplication) RuntimeEnvironment.getApplication();
        VersionCheckTask task = new VersionCheckTask(app);
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fetchedConfigIsStoredAndAnnounced() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body = CONFIG.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            check("http://localhost:" + server.getAddress().getPort() + "/config.json");
        } finally {
            server.stop(0);
        }
        assertEquals(CONFIG, TrackerApplication.getPreferences().getServiceConfig());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> TrackerApplication.SERVICE_CONFIG_UPDATED.equals(i.getAction())));
    }

    @Test
    public void failedFetchStillEndsTheCheck() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        TrackerApplication.getPreferences().setServiceConfig(CONFIG);

        check("http://localhost:" + closedPort + "/config.json");

        // updateServiceConfig ran with no config: the old one is gone and nothing was announced.
        assertEquals("", TrackerApplication.getPreferences().getServiceConfig());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> TrackerApplication.SERVICE_CONFIG_UPDATED.equals(i.getAction())));
    }
}
