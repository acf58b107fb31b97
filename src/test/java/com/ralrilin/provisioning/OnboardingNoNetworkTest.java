package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.provider.Settings;

import com.ralrilin.elrarex.activities.MainActivity2;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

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

/** Without a route to the internet (the health check answers with a body), onboarding waits and looks nothing up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingNoNetworkTest {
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
        server.put("/health/", "{}");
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
    public void onboardingWaitsForInternet() throws Exception {
        runUntil(ProvisioningState.WAITING_FOR_INTERNET);
        Thread.sleep(1000);

        assertEquals(ProvisioningState.WAITING_FOR_INTERNET, states.get(states.size() - 1));
        assertTrue(server.requestsTo("/v3/kserv/").isEmpty());
    }
}
