package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;

import com.ralrilin.standin.ManagementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enterprise lookup falls back to the services host when the onboarding host finds no enterprise. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseLookupTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void emptyOnboardingAnswerFallsBackToServicesHost() throws Exception {
        server.start();
        System.setProperty("onboarding.server.url", server.baseUrl() + "onboarding/");
        System.setProperty("services.server.url", server.baseUrl() + "services/");
        server.put("/onboarding/v3/kserv/", "{\"count\":0,\"results\":[]}");
        server.put("/services/v3/kserv/", "{\"count\":1,\"results\":[{\"id\":\"u-1\",\"endpoint\":\"http://127.0.0.1\","
                + "\"enterpriseId\":\"ent-legacy\",\"onboardingEnabled\":false,\"provisionWith\":\"BPv1\"}]}");

        assertEquals("ent-legacy", EnterpriseDetailUtils.INSTANCE.fetchEnterpriseDetails(RuntimeEnvironment.getApplication()).getEnterpriseId());
        assertEquals(1, server.requestsTo("/onboarding/v3/kserv/").size());
    }
}
