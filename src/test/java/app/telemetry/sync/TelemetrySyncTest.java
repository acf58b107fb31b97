package app.telemetry.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.ralrilin.selvarex_monitoring.telemetry.TelDpcDataProviderImp;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.standin.MqttBroker;
import com.ralrilin.testing.EnrolledDevice;

import io.esper.telemetry.db.DeviceDataDao;
import io.esper.telemetry.db.TelemetryDatabase;
import io.esper.telemetry.init.TelemetryManager;
import io.esper.telemetry.init.TelemetryService;
import remoteconfig.RemoteManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Telemetry from the collector to the broker: the MQTT URL comes from the remote config and the
 * credentials from the management server; a collected row is stored in the telemetry database,
 * sent gzipped to the telemetry topic; then the newest row of its type is marked synced and older
 * ones are pruned.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetrySyncTest {
    private final ManagementServer server = new ManagementServer();
    private final MqttBroker broker = new MqttBroker();
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private MqttClient subscriber;
    private Context app;

    private final ExecutorService db = Executors.newSingleThreadExecutor();

    private long count(Callable<Long> query) {
        try {
            return db.submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the server and the broker and enrols the device; once the remote config reads from the server, the
     * server serves the broker's URL as config and the MQTT credentials. The config is not synced yet.
     */
    static Context enrolWithBroker(ManagementServer server, MqttBroker broker) throws Exception {
        server.start();
        broker.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        EnrolledDevice.await(() -> String.valueOf(RemoteManager.getProvider().getKey()).contains(":" + server.server.getPort()));
        server.put("/api/v0/remote-config/", "{\"version\":1,\"results\":[{\"key\":\"esper.telemetry.mqttUrl\",\"value\":\""
                + broker.url() + "\"}]}");
        server.put("/api/secrets/mqtt/", "{\"results\":[{\"username\":\"device-1\",\"password\":\"secret\"}]}");
        return app;
    }

    /** Starts telemetry as the dashboard does and waits until it has read its MQTT credentials. */
    static TelemetryManager startTelemetry(Context app) throws InterruptedException {
        // the host hands a bound service's binder over only when told which one it is
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, TelemetryService.class),
                Robolectric.buildService(TelemetryService.class).create().get().onBind(null));
        TelemetryManager manager = TelemetryManager.Companion.init(new TelDpcDataProviderImp());
        manager.restartConnection(app);
        EnrolledDevice.await(() -> manager.getMqttAuth() != null);
        return manager;
    }

    @Before
    public void setUp() throws Exception {
        app = enrolWithBroker(server, broker);
        RemoteManager.getInstance(app).syncConfig();

        subscriber = new MqttClient(broker.url(), "test-subscriber", new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe("esper/telemetry/#", 1, (topic, message) -> received.add(new String[]{topic, gunzip(message)}));
    }

    @After
    public void tearDown() throws Exception {
        if (subscriber != null && subscriber.isConnected()) {
            subscriber.disconnect();
        }
        broker.stop();
        server.shutdown();
    }

    private static String gunzip(MqttMessage message) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(message.getPayload()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void collectedRowIsSentToTelemetryTopicAndMarkedSynced() throws Exception {
        TelemetryManager manager = startTelemetry(app);
        assertNotNull(manager.getMqttAuth());

        DeviceDataDao dao = TelemetryDatabase.Companion.getDatabase(app).deviceDataDao();
        manager.addTelemetryData(app, "scanner_stats", 1001, null, true, Map.of("scans", 6));
        EnrolledDevice.await(() -> count(dao::countAll) == 1);
        Thread.sleep(5);
        manager.addTelemetryData(app, "scanner_stats", 1001, null, true, Map.of("scans", 7));
        EnrolledDevice.await(() -> count(dao::countAll) == 2);
        assertEquals(2, count(dao::countAll));

        manager.scheduleSync(app);
        String[] message = received.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing published", message);
        assertEquals("esper/telemetry/v2/device/custom", message[0]);
        assertTrue(message[1], message[1].contains("scanner_stats") && message[1].contains("device-1"));

        // the newest row of the type stays, marked synced; the older one is pruned
        EnrolledDevice.await(() -> count(dao::countUnsynced) == 0 && count(dao::countAll) == 1);
        assertEquals(0, count(dao::countUnsynced));
        assertEquals(1, count(dao::countAll));
    }
}
