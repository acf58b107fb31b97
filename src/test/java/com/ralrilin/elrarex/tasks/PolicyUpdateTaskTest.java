package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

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
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        shadowDpm.setActiveAdmin(admin);
        shadowDpm.setDeviceOwner(admin);
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("enterpriseId", "e-1")
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        server.put("/policy/p-1/", "{\"name\":\"p\",\"policy\":{\"cameraDisabled\":true}}");

        CommandProcessor.getInstance(app).submit(Command.from(Map.of("command", "set_new_policy", "commandId", "c-1",
                "commandType", "formal", "commandUrl", "api/command/c-1/", "policyUrl", "api/enterprise/e-1/policy/p-1/")));
        for (int i = 0; i < 200 && !"Command Success".equals(server.stateOf("/api/command/c-1/")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("Command Success", server.stateOf("/api/command/c-1/"));
        assertEquals("Token token-1", server.requestsTo("/policy/p-1/").get(0).getHeader("Authorization"));
        assertTrue(dpm.getCameraDisabled(admin));
    }
}
