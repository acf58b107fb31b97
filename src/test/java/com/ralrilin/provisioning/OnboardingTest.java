package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.provisioning.ProvisioningState;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enrolment screen of a device-owner device with no payload onboards through the enterprise lookup. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Rule
    public final OnboardingFixture fixture = new OnboardingFixture();

    @Test
    public void approvedDeviceIsRegisteredWithTheLookedUpEnterprise() throws Exception {
        fixture.server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"APPROVED\"}");

        fixture.runUntil(ProvisioningState.FIXING_DATE_TIME);

        List<ProvisioningState> states = fixture.states;
        assertEquals(1, fixture.server.requestsTo("/v3/kserv/").size());
        assertTrue(states.toString(), states.indexOf(ProvisioningState.REGISTERING_DEVICE) < states.indexOf(ProvisioningState.FIXING_DATE_TIME));
        assertEquals(1, fixture.server.requestsTo("/api/v1/enterprise/ent-1/device/register/").size());
        SharedDataWrapper authPrefs = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication(), "authPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !"token-1".equals(authPrefs.getString("authToken")); i++) {
            Thread.sleep(50);
        }
        assertEquals("token-1", authPrefs.getString("authToken"));
    }
}
