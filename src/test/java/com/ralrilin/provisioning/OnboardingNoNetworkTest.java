package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.selvarex.commons.provisioning.ProvisioningState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a route to the internet (the health check answers with a body), onboarding waits and looks nothing up. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingNoNetworkTest {
    private final OnboardingFixture fixture = new OnboardingFixture();

    @Before
    public void setUp() throws Exception {
        fixture.start("{}");
    }

    @After
    public void tearDown() {
        fixture.shutdown();
    }

    @Test
    public void onboardingWaitsForInternet() throws Exception {
        fixture.runUntil(ProvisioningState.WAITING_FOR_INTERNET);
        Thread.sleep(1000);

        assertEquals(ProvisioningState.WAITING_FOR_INTERNET, fixture.states.get(fixture.states.size() - 1));
        assertTrue(fixture.server.requestsTo("/v3/kserv/").isEmpty());
    }
}
