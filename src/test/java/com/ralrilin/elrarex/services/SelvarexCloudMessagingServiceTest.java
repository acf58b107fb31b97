package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.PushService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelvarexCloudMessagingServiceTest {

    @Test
    public void pushedCommandPingsTheBrokerAndDuplicatesAreDropped() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(DpcUtils.getAdminComponent(app));
        Map<String, String> data = Map.of("command", "reboot", "commandId", "c-9");

        PushService.deliver(SelvarexCloudMessagingService.class, "m-1", data);
        Intent ping = nextBrokerStart(app);
        assertEquals(SelvarexMqttCloudMessagingService.class.getName(), ping.getComponent().getClassName());
        assertTrue(ping.getBooleanExtra("PING_BROKER", false));

        PushService.deliver(SelvarexCloudMessagingService.class, "m-1", data);
        assertNull(nextBrokerStart(app));
    }

    @Test
    public void pushIsIgnoredWithoutActiveAdmin() {
        Application app = RuntimeEnvironment.getApplication();
        PushService.deliver(SelvarexCloudMessagingService.class, "m-2", Map.of("command", "reboot"));
        assertNull(nextBrokerStart(app));
    }

    /** The next start of the MQTT messaging service; the app's other services (the logger's) are skipped. */
    private static Intent nextBrokerStart(Application app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !SelvarexMqttCloudMessagingService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }
}
