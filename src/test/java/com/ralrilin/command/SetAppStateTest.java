package com.ralrilin.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** set_app_state moves an installed app between SHOW, HIDE and DISABLE through AppStateUtils. */
@RunWith(RobolectricTestRunner.class)
public class SetAppStateTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void disabledAppIsShownAgain() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        EnrolledDevice.installLaunchableApp(app, "com.example.disabled");
        assertEquals("success", EnrolledDevice.execute(app, Map.of("command", "set_app_state", "commandId", "c-1",
                "state", "DISABLE", "packageName", "com.example.disabled")));

        String result = EnrolledDevice.execute(app, Map.of("command", "set_app_state", "commandId", "c-2",
                "state", "SHOW", "packageName", "com.example.disabled"));

        assertEquals("success", result);
        assertNotNull(app.getPackageManager().getLaunchIntentForPackage("com.example.disabled"));
    }
}
