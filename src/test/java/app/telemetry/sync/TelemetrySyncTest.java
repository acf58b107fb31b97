package app.telemetry.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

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
import java.util.ArrayList;
import java.util.List;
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
 * credentials from the management server; a collected row, and the device's own data collected on the
 * telemetry service's trigger, are stored in the telemetry database, sent gzipped to the telemetry
 * topics; then the newest row of a type is marked synced and older ones are pruned.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetrySyncTest {
    private final ManagementServer server = new ManagementServer();
    private final MqttBroker broker = new MqttBroker();
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private final List<String[]> seen = new ArrayList<>();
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
        // a type never collected is due one update interval (1 h) after local midnight; battery's 0 makes it due at any hour
        server.put("/api/v0/remote-config/", "{\"version\":1,\"results\":[{\"key\":\"esper.telemetry.mqttUrl\",\"value\":\""
                + broker.url() + "\"},{\"key\":\"esper.telemetry.battery.UpdateInterval\",\"value\":\"0\"}]}");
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

    /** Rows of the collected type 1001; the device's own data is stored beside them. */
    private long rowsOf1001(boolean unsyncedOnly) {
        return count(() -> {
            try (Cursor rows = TelemetryDatabase.Companion.getDatabase(app).query(
                    "SELECT id FROM DEVICE_DATA WHERE type = ?" + (unsyncedOnly ? " AND synced = 0" : ""), new Object[]{1001})) {
                return (long) rows.getCount();
            }
        });
    }

    /** A published message that has the text; runs the main looper and waits 30 seconds at most. */
    private String[] published(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String[] message : seen) {
                if ((message[0] + message[1]).contains(text)) {
                    return message;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            String[] message = received.poll(50, TimeUnit.MILLISECONDS);
            if (message != null) {
                seen.add(message);
            }
        }
        return null;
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

        // the service's own trigger collects the device's data
        DeviceDataDao dao = TelemetryDatabase.Companion.getDatabase(app).deviceDataDao();
        manager.refreshConnection(app);
        EnrolledDevice.await(() -> count(dao::countAll) > 0);
        assertTrue(count(dao::countAll) > 0);

        manager.addTelemetryData(app, "scanner_stats", 1001, null, true, Map.of("scans", 6));
        EnrolledDevice.await(() -> rowsOf1001(false) == 1);
        Thread.sleep(5);
        manager.addTelemetryData(app, "scanner_stats", 1001, null, true, Map.of("scans", 7));
        EnrolledDevice.await(() -> rowsOf1001(false) == 2);
        assertEquals(2, rowsOf1001(false));

        manager.scheduleSync(app);
        String[] message = published("scanner_stats");
        assertNotNull("nothing published", message);
        assertEquals("esper/telemetry/v2/device/custom", message[0]);
        assertTrue(message[1], message[1].contains("device-1"));
        assertNotNull("no battery data published", published("battery_capacity"));

        // the newest row of the type stays, marked synced; the older one is pruned
        EnrolledDevice.await(() -> rowsOf1001(true) == 0 && rowsOf1001(false) == 1);
        assertEquals(0, rowsOf1001(true));
        assertEquals(1, rowsOf1001(false));
    }
}
