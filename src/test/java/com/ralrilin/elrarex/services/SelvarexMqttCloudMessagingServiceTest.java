package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.http_inbox.HttpInbox;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.standin.MqttBroker;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import remoteconfig.RemoteManager;

/**
 * A command published on the device channel of a real broker is run and its status reaches the server; the
 * HTTP inbox takes over when the broker goes away.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvarexMqttCloudMessagingServiceTest {
    private final ManagementServer server = new ManagementServer();
    private final MqttBroker broker = new MqttBroker();

    @After
    public void tearDown() {
        server.shutdown();
        broker.stop();
    }

    @Test
    public void publishedCommandIsRunAndReported() throws Exception {
        server.start();
        broker.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.setTelemetryEnabled(true);
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("mqttId", "devices/device-1");
        server.put("/api/secrets/mqtt/", "{\"results\":[{\"username\":\"device-1\",\"password\":\"secret\"}]}");
        server.put("/api/v0/remote-config/", "{\"version\":1,\"results\":[{\"key\":\"esper.dpc.command.mqtturi\",\"value\":\""
                + broker.url() + "\"}]}");
        EnrolledDevice.await(() -> "devices/device-1".equals(DeviceUtils.getMqttId(app)));
        RemoteManager.getInstance(app).syncConfig();

        // Retained, so it reaches the app whenever its subscription comes.
        MqttClient publisher = new MqttClient(broker.url(), "server", new MemoryPersistence());
        publisher.connect();
        publisher.publish("devices/device-1", new ObjectMapper(new MessagePackFactory()).writeValueAsBytes(Map.of(
                "command", "lock", "commandId", "m-1", "commandType", "formal", "commandUrl", "api/command/m-1/")), 1, true);
        publisher.disconnect();

        DpcUtils.startMqttIfNeeded(app);
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !SelvarexMqttCloudMessagingService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        Robolectric.buildService(SelvarexMqttCloudMessagingService.class, start).create().startCommand(0, 1);

        for (int i = 0; i < 600 && !"Command Success".equals(server.stateOf("/api/command/m-1/")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Command Success", server.stateOf("/api/command/m-1/"));
        assertTrue(app.getSystemService(KeyguardManager.class).isDeviceLocked());
        // The channel is up, so the HTTP inbox is not polled; once the broker goes away it is.
        assertFalse(HttpInbox.isToBePolled());
        broker.stop();
        EnrolledDevice.await(HttpInbox::isToBePolled);
        assertTrue(HttpInbox.isToBePolled());
    }
}
