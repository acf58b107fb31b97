package app.telemetry.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.ralrilin.elrarex.utils.DpcFeatureModule;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.standin.MqttBroker;
import com.ralrilin.testing.EnrolledDevice;

import app.analytics.core.AnalyticsManager;
import app.config.remote.RemoteConfigSourceHolder;
import io.esper.analytics.db.AnalyticsDatabase;
import io.esper.analytics.models.FailureBuilder;
import remoteconfig.RemoteManager;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Analytics from the event log to the broker: a logged failure event is stored, its schema is built
 * from the payload class and registered with the schema registry, and the page is sent as a gzipped
 * Avro envelope (enterprise id, registry id, record) to the analytics topic; the sent events are
 * then deleted, and a later event of the same shape reuses the stored schema.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSyncTest {
    private final ManagementServer server = new ManagementServer();
    private final MqttBroker broker = new MqttBroker();
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private MqttClient subscriber;
    private Context app;

    private long storedEvents() {
        try {
            // only this test's events (tag "Net"): the app may log failures of its own meanwhile
            return db.submit(() -> {
                try (Cursor count = AnalyticsDatabase.Companion.getDatabase(app)
                        .query("SELECT COUNT(*) FROM Events WHERE tag = ?", new Object[] {"Net"})) {
                    count.moveToFirst();
                    return count.getLong(0);
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static GenericRecord envelope(byte[] payload) throws Exception {
        assertNotNull("nothing published", payload);
        Schema schema = SchemaBuilder.record("AvroMainSchemaData").namespace("io.esper.avroserialization").fields()
                .name("avroData").type().nullable().bytesType().noDefault()
                .name("enterpriseID").type().nullable().stringType().noDefault()
                .name("schemaID").type().nullable().intType().noDefault()
                .endRecord();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(payload))) {
            return new GenericDatumReader<GenericRecord>(schema).read(null,
                    DecoderFactory.get().binaryDecoder(in.readAllBytes(), null));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = TelemetrySyncTest.enrolWithBroker(server, broker);
        server.put("/api/schemaregistry/goldeneye/", "{\"id\":17}");
        RemoteManager.getInstance(app).syncConfig();

        subscriber = new MqttClient(broker.url(), "test-subscriber", new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe("esper/logging/avro/v2/device", 1, (topic, message) -> received.add(message.getPayload()));
    }

    @After
    public void tearDown() throws Exception {
        if (subscriber != null && subscriber.isConnected()) {
            subscriber.disconnect();
        }
        broker.stop();
        server.shutdown();
    }

    @Test
    public void loggedEventIsSentAsRegisteredAvroAndDeleted() throws Exception {
        // the telemetry start (as the dashboard runs it) reads the MQTT settings and credentials
        TelemetrySyncTest.startTelemetry(app);
        AnalyticsManager.Companion.initialize(app, RemoteConfigSourceHolder.INSTANCE.getInstance(app), new DpcFeatureModule());

        AnalyticsManager.Companion.getInstance().logEvent(
                new FailureBuilder("Net", "Sync", null).failureType("Timeout").failureMessage("no route").build());

        GenericRecord record = envelope(received.poll(30, TimeUnit.SECONDS));
        String schema = server.requestsTo("/api/schemaregistry/goldeneye/").get(0).getBody().readUtf8();
        assertTrue(schema, schema.contains("\\\"type\\\":\\\"record\\\""));
        assertEquals(17, record.get("schemaID"));
        assertEquals("e-1", String.valueOf(record.get("enterpriseID")));
        assertTrue(new String(((ByteBuffer) record.get("avroData")).array()).contains("no route"));

        // the next event of the same shape is encoded with the stored schema, not registered again
        AnalyticsManager.Companion.getInstance().logEvent(
                new FailureBuilder("Net", "Sync", null).failureType("Timeout").failureMessage("dns").build());
        assertEquals(17, envelope(received.poll(30, TimeUnit.SECONDS)).get("schemaID"));
        assertEquals(1, server.requestsTo("/api/schemaregistry/goldeneye/").size());

        EnrolledDevice.await(() -> storedEvents() == 0);
        assertEquals(0, storedEvents());
    }
}
