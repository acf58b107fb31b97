package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.provider.Settings;

import com.ralrilin.elrarex.activities.MainActivity2;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.provisioning.ProvisioningState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The enrolment screen of a device-owner device with no payload onboards through the enterprise lookup. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final ManagementServer server = new ManagementServer();
    private final List<ProvisioningState> states = new CopyOnWriteArrayList<>();
    private String environment;

    @Before
    public void setUp() throws Exception {
        server.start();
        environment = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        System.setProperty("onboarding.server.url", server.baseUrl());
        System.setProperty("services.server.url", server.baseUrl());
        System.setProperty("update.server.url", server.baseUrl());
        System.setProperty("health.server.url", server.baseUrl() + "health/");
        server.put("/health/", "");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        server.put("/v3/kserv/", "{\"count\":1,\"results\":[{\"id\":\"u-1\",\"endpoint\":\"" + environment
                + "\",\"enterpriseId\":\"ent-1\",\"onboardingEnabled\":true,\"provisionWith\":\"BPv2\",\"assignedBlueprintId\":\"bp-1\"}]}");
        ContextSingleton.Companion.getInstance(app).getState().observe((oldState, newState) -> states.add(newState));
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private void runUntil(ProvisioningState state) throws InterruptedException {
        Robolectric.buildActivity(MainActivity2.class).setup();
        for (int i = 0; i < 200 && !states.contains(state); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void approvedDeviceIsRegisteredWithTheLookedUpEnterprise() throws Exception {
        server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"APPROVED\"}");

        runUntil(ProvisioningState.FIXING_DATE_TIME);

        assertEquals(1, server.requestsTo("/v3/kserv/").size());
        assertTrue(states.toString(), states.indexOf(ProvisioningState.REGISTERING_DEVICE) < states.indexOf(ProvisioningState.FIXING_DATE_TIME));
        assertEquals(1, server.requestsTo("/api/v1/enterprise/ent-1/device/register/").size());
        SharedDataWrapper authPrefs = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication(), "authPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !"token-1".equals(authPrefs.getString("authToken")); i++) {
            Thread.sleep(50);
        }
        assertEquals("token-1", authPrefs.getString("authToken"));
    }
}
