package com.ralrilin.provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.provider.Settings;

import com.ralrilin.elrarex.activities.MainActivity2;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.provisioning.ProvisioningState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The set-up the onboarding tests share: every host on the management server stand-in, a device-owner device past
 * set-up whose enterprise lookup finds "ent-1", and the onboarding states recorded as they are published. As a rule,
 * it starts with the internet reachable before each test and shuts the stand-in down after it.
 */
final class OnboardingFixture extends ExternalResource {
    final ManagementServer server = new ManagementServer();
    final List<ProvisioningState> states = new CopyOnWriteArrayList<>();

    /** Starts the stand-in; the health check answers with {@code healthBody} (empty means the internet is reachable). */
    void start(String healthBody) throws Exception {
        server.start();
        String environment = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        System.setProperty("onboarding.server.url", server.baseUrl());
        System.setProperty("services.server.url", server.baseUrl());
        System.setProperty("update.server.url", server.baseUrl());
        System.setProperty("health.server.url", server.baseUrl() + "health/");
        server.put("/health/", healthBody);
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        server.put("/v3/kserv/", "{\"count\":1,\"results\":[{\"id\":\"u-1\",\"endpoint\":\"" + environment
                + "\",\"enterpriseId\":\"ent-1\",\"onboardingEnabled\":true,\"provisionWith\":\"BPv2\",\"assignedBlueprintId\":\"bp-1\"}]}");
        ContextSingleton.Companion.getInstance(app).getState().observe((oldState, newState) -> states.add(newState));
    }

    /** Opens the enrolment screen and waits (bounded) until onboarding publishes {@code state}. */
    void runUntil(ProvisioningState state) throws InterruptedException {
        Robolectric.buildActivity(MainActivity2.class).setup();
        EnrolledDevice.await(() -> states.contains(state));
    }

    void shutdown() {
        server.shutdown();
    }

    @Override
    protected void before() throws Exception {
        start("");
    }

    @Override
    protected void after() {
        shutdown();
    }
}
