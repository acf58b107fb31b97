package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The set-new-policy command fetches the policy document from the server and applies it through DevicePolicyManager. */
@RunWith(RobolectricTestRunner.class)
public class PolicyUpdateTaskTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void setNewPolicyCommandAppliesServerPolicy() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = EnrolledDevice.enrol(app, server);
        server.put("/policy/p-1/", "{\"name\":\"p\",\"policy\":{\"cameraDisabled\":true}}");

        CommandProcessor.getInstance(app).submit(Command.from(Map.of("command", "set_new_policy", "commandId", "c-1",
                "commandType", "formal", "commandUrl", "api/command/c-1/", "policyUrl", "api/enterprise/e-1/policy/p-1/")));
        EnrolledDevice.awaitSuccess(server, "/api/command/c-1/");

        assertEquals("Command Success", server.stateOf("/api/command/c-1/"));
        assertEquals("Token token-1", server.requestsTo("/policy/p-1/").get(0).getHeader("Authorization"));
        assertTrue(dpm.getCameraDisabled(admin));
    }
}
