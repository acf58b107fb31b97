package com.ralrilin.onboardingandmanagement.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrilin.command.Command;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.services.EsperFgService;
import com.ralrilin.observer.EventBus;
import com.ralrilin.onboarding.OnboardingStateKt;
import com.ralrilin.provisioning.ProvisionFlow;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.provisioning.ProvisioningState;
import io.selvarex.elrarex.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * An onboarded BPv2 device waits on the provisioning screen for the start command, then provisions from its blueprint
 * through post-provisioning to ACTIVE, showing its progress on the way, and hands over to the dashboard at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardedAndProvisioningActivityTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void blueprintFromCommandWalksTheProvisioningStages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OnboardedAndProvisioningActivity screen = awaitingScreen(app);
        TextView awaiting = screen.findViewById(R.id.tv_onb_awaiting_command);
        assertTrue(awaiting.isShown() && awaiting.getText().length() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.retryButton).getVisibility());
        Command command = new Command();
        command.setParams(Map.of("name", "bp", "blueprint_id", "bp-1", "version_id", "v-1", "version_number", "1", "settings", "{}"));
        EventBus.publish("StartProvisioning", command);
        ShadowLooper.idleMainLooper();
        // The progress layout shows while provisioning runs.
        View progress = screen.findViewById(R.id.provisionView);
        EnrolledDevice.await(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(screen.isFinishing());
        for (int i = 0; i < 300 && OnboardingStateKt.getOnboardingState(app) != ProvisioningState.ACTIVE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertEquals(ProvisioningState.ACTIVE, OnboardingStateKt.getOnboardingState(app));
        // At ACTIVE the dashboard opens in its place.
        EnrolledDevice.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(DashboardActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableBlueprintLeavesTheFailureAndFactoryResetShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OnboardedAndProvisioningActivity screen = awaitingScreen(app);
        Command command = new Command();
        command.setParams(Map.of("name", "bp", "blueprint_id", "bp-1", "version_id", "v-1", "version_number", "1", "settings", "[]"));
        EventBus.publish("StartProvisioning", command);
        TextView status = screen.findViewById(R.id.statusText);
        String invalid = app.getString(R.string.invalid_blueprint_message);
        View factoryReset = screen.findViewById(R.id.factoryResetButton);
        EnrolledDevice.await(() -> invalid.contentEquals(status.getText()) && factoryReset.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        EventBus.unsubscribe(screen);

        assertEquals(invalid, status.getText().toString());
        assertEquals(View.VISIBLE, factoryReset.getVisibility());
    }

    /** An onboarded BPv2 device on the provisioning screen, waiting for the start command. */
    private OnboardedAndProvisioningActivity awaitingScreen(Context app) throws Exception {
        server.start();
        System.setProperty("update.server.url", server.baseUrl());
        System.setProperty("health.server.url", server.baseUrl() + "health/");
        server.put("/health/", "");
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"-1\"}}");
        EnrolledDevice.enrol(app, server);
        Shadows.shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, EsperFgService.class),
                Robolectric.buildService(EsperFgService.class).create().get().onBind(null));
        OnboardingStateKt.saveOnboardingState(app, ProvisioningState.ONBOARDED);
        ProvisionFlow.setPassword(app, "BPv2");
        for (int i = 0; i < 100 && !"BPv2".equals(ProvisionFlow.getPassword(app)); i++) {
            Thread.sleep(20);
        }
        OnboardedAndProvisioningActivity screen = Robolectric.buildActivity(OnboardedAndProvisioningActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.factoryResetButton).getVisibility());
        return screen;
    }
}
