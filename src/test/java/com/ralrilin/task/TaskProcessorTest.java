package com.ralrilin.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.selvarex_monitoring.receivers.ScheduledReportReceiver;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import remoteconfig.RemoteManager;

/** The scheduled alarm runs the default tasks: the heartbeat reaches the server once the tenant enables it. */
@RunWith(RobolectricTestRunner.class)
public class TaskProcessorTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void alarmSendsTheHeartbeat() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        server.put("/api/v0/remote-config/",
                "{\"version\":1,\"results\":[{\"key\":\"esper.tenant.enableLastSeen\",\"value\":\"true\"}]}");
        RemoteManager.getInstance(app).syncConfig();

        app.sendBroadcast(new Intent("com.ralrilin.elrarex.action.SCHEDULED_ALARM").setClass(app, ScheduledReportReceiver.class));

        for (int i = 0; i < 400 && server.requestsTo("/api/device/v0/heartbeat/device-1/").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("POST", server.requestsTo("/api/device/v0/heartbeat/device-1/").get(0).getMethod());
    }
}
