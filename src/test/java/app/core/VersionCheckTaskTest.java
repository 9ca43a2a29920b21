/*
 * Checks that a version check whose configuration download fails still finishes, clearing the
 * stored service configuration and sending no config-updated broadcast. The helper runs the async
 * task and waits up to 10 seconds for its background part. It then idles the main looper so the
 * task's main-thread completion step runs before the assertions look.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elralix.android.tracker.TrackerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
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
        // get() returns once the background work is done; the post-execution step on the main
        // thread runs only when the Robolectric main looper is idled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failedFetchStillEndsTheCheck() throws Exception {
        int closedPort;
        // Binds an ephemeral loopback port and closes it at once, leaving a port number with no
        // listener, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A config is stored first so the test can see it replaced by an empty one.
        TrackerApplication.getPreferences().setServiceConfig(CONFIG);

        check("http://localhost:" + closedPort + "/config.json");

        // updateServiceConfig ran with no config: the old one is gone and nothing was announced.
        assertEquals("", TrackerApplication.getPreferences().getServiceConfig());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> TrackerApplication.SERVICE_CONFIG_UPDATED.equals(i.getAction())));
    }
}
