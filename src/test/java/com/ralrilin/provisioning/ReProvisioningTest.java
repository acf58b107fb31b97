package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralrilin.elrarex.activities.MainActivity2;
import com.ralrilin.elrarex.activities.ReprovisioningActivity;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.provisioning.ProvisioningState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A device whose local config marks a re-provisioning stops onboarding in REPROVISIONING until that is done. */
@RunWith(RobolectricTestRunner.class)
public class ReProvisioningTest {
    @Rule
    public final OnboardingFixture fixture = new OnboardingFixture();

    @Test
    public void reProvisionConfigHoldsOnboardingInReprovisioning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String environment = fixture.server.baseUrl().substring(0, fixture.server.baseUrl().length() - 1);
        Files.write(new File(app.getExternalFilesDir(null), "config.json").toPath(), ("{\"android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE\":"
                + "{\"EID\":\"ent-1\",\"E\":\"" + environment + "\",\"OE\":true,\"B\":\"bp-1\"},"
                + "\"com.ralrilin.autoprovision.IS_RE_PROVISION\":true}").getBytes(StandardCharsets.UTF_8));
        fixture.server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"APPROVED\"}");

        fixture.runUntil(ProvisioningState.REPROVISIONING);

        assertTrue(fixture.states.toString(), fixture.states.contains(ProvisioningState.REPROVISIONING));
        assertFalse(fixture.states.toString(), fixture.states.contains(ProvisioningState.PUSHING_DEVICE_PROPERTIES));
        assertTrue(fixture.server.requestsTo("/v3/kserv/").isEmpty());
    }

    @Test
    public void reProvisioningScreenHandsOverToOnboardingOnceAccountsAreRemoved() throws Exception {
        ReprovisioningActivity screen = Robolectric.buildActivity(ReprovisioningActivity.class,
                new Intent().putExtra("ReprovisionCommandId", "c-1")).setup().get();

        EnrolledDevice.await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals(MainActivity2.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
