package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selvarex.commons.provisioning.ProvisioningState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device the server rejects while it waits for approval fails onboarding. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingRejectionTest {
    @Rule
    public final OnboardingFixture fixture = new OnboardingFixture();

    @Test
    public void rejectedDeviceFailsOnboarding() throws Exception {
        fixture.server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"WAITING_FOR_APPROVAL\"}");
        fixture.server.put("/approval_status/", "{\"id\":\"dir-1\",\"approval_status\":\"REJECTED\"}");

        fixture.runUntil(ProvisioningState.ONBOARDING_FAILED);

        assertTrue(fixture.states.toString(), fixture.states.contains(ProvisioningState.ONBOARDING_FAILED));
        assertEquals(1, fixture.server.requestsTo("/api/v1/enterprise/ent-1/device/register/dir-1/approval_status/").size());
    }
}
