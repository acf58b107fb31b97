package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Started with an AFW admin extras bundle, the enrolment screen records the method and registers with the payload's enterprise. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void afwPayloadIsRecordedAndRegistersWithoutLookup() throws Exception {
        server.start();
        System.setProperty("onboarding.server.url", server.baseUrl());
        System.setProperty("services.server.url", server.baseUrl());
        System.setProperty("update.server.url", server.baseUrl());
        System.setProperty("health.server.url", server.baseUrl() + "health/");
        server.put("/health/", "");
        server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"WAITING_FOR_APPROVAL\"}");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        PersistableBundle extras = new PersistableBundle();
        extras.putString("provisionType", "DPC_IDENTIFIER");
        extras.putString("enterpriseId", "ent-afw");
        extras.putString("environment", server.baseUrl().substring(0, server.baseUrl().length() - 1));
        extras.putString("B", "bp-1");
        extras.putBoolean("OE", true);

        Robolectric.buildActivity(MainActivity2.class, new Intent()
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup();
        for (int i = 0; i < 200 && server.requestsTo("/approval_status/").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        SharedDataWrapper method = PrefsHelper.getPreferences(app, "ANALYTICS_PROVISION_METHOD_FILE", 0);
        assertEquals("AFW", method.getString("PROVISIONING_METHOD"));
        assertEquals(1, server.requestsTo("/api/v1/enterprise/ent-afw/device/register/").size());
        assertTrue(server.requestsTo("/v3/kserv/").isEmpty());
    }
}
