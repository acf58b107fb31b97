package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The older provisioning screen keeps the payload's credentials, loads the device template with them and, once the
 * device properties are sent, moves on to applying the template's policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionActivityTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void payloadLoadsTheTemplateAndMovesToPolicyApplication() throws Exception {
        server.start();
        System.setProperty("update.server.url", server.baseUrl());
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"-1\"}}");
        server.put("/devicetemplate/t-1/", "{\"id\":\"t-1\",\"name\":\"T\",\"template\":{\"id\":\"t-1\"}}");
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        String environment = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        Bundle payload = new Bundle();
        payload.putString("authToken", "token-1");
        payload.putString("enterpriseId", "ent-1");
        payload.putString("environment", environment);
        payload.putString("groupUrl", environment + "/api/enterprise/ent-1/devicegroup/g-1/");
        payload.putString("templateUrl", environment + "/api/v0/enterprise/ent-1/devicetemplate/t-1/");

        ProvisionActivity screen = Robolectric.buildActivity(ProvisionActivity.class, new Intent().putExtra("PROVISIONING_PAYLOAD", payload)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.retryButton).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.factoryResetButton).getVisibility());
        EnrolledDevice.await(() -> "POLICY_APPLICATION_IN_PROGRESS".equals(DpcUtils.getProvisioningState(app)));

        SharedDataWrapper authPrefs = PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE);
        assertEquals("token-1", authPrefs.getString("authToken"));
        assertFalse(server.requestsTo("/devicetemplate/t-1/").isEmpty());
        assertEquals("POLICY_APPLICATION_IN_PROGRESS", DpcUtils.getProvisioningState(app));
    }
}
