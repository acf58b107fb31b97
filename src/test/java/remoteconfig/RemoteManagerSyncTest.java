package remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import app.config.remote.ConfigSyncStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remote config sync: the config is fetched by priority from the management server, stored in
 * the provider and served through RemoteManager once the observer drops the cached reads; a
 * throttled answer stores an empty model, which still records the sync time.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerSyncTest {
    private static final String PATH = "/api/v0/remote-config/";
    private volatile int status = 200;
    private final ManagementServer server = new ManagementServer() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            MockResponse response = super.dispatch(request);
            return status == 200 ? response : response.setResponseCode(status);
        }
    };
    private Context app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        EnrolledDevice.await(() -> String.valueOf(RemoteManager.getProvider().getKey()).contains(":" + server.server.getPort()));
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void syncedConfigIsStoredAndServedAndThrottleWaitsForThreshold() throws Exception {
        RemoteManager manager = RemoteManager.getInstance(app);
        status = 430;
        manager.syncConfig();
        EnrolledDevice.await(() -> ConfigSyncStore.getLastSyncTime(app) != 0);
        manager.syncConfig(); // the throttled sync stored an empty model: not due again yet
        assertEquals(1, server.requestsTo(PATH).size());
        assertEquals(7, manager.getInt("esper.test.limit", 7));

        ConfigSyncStore.setLastSyncTime(app, 0);
        EnrolledDevice.await(() -> ConfigSyncStore.getLastSyncTime(app) == 0);
        status = 200;
        server.put(PATH, "{\"version\":3,\"clear_data\":false,\"results\":[{\"key\":\"esper.test.limit\",\"value\":\"42\"}]}");
        manager.syncConfig();

        assertEquals(42, manager.getInt("esper.test.limit", 7));
        RecordedRequest request = server.requestsTo(PATH).get(1);
        assertEquals("0", request.getRequestUrl().queryParameter("version"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.matches("\\[\\{[^}]*\"resource_type\":\"global\"[^}]*\"resource_value\":\"dpc\"[^}]*\\},"
                + "\\{[^}]*\"resource_type\":\"tenant\"[^}]*\\},\\{[^}]*\"resource_type\":\"device\"[^}]*\\}\\]"));
        EnrolledDevice.await(() -> ConfigSyncStore.getLastSyncVersion(app) == 3);
        assertEquals(3, ConfigSyncStore.getLastSyncVersion(app));
    }
}
