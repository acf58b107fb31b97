package com.ralrilin.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.standin.ManagementServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * With no payload on the device, the endpoint lookup (ELS) finds an endpoint without a token: the provisioner waits
 * for the passcode, asks again after a wrong one, and with the right one fetches the payload from the enterprise.
 */
@RunWith(RobolectricTestRunner.class)
public class ElsPasscodeTest {
    /** The ELS answers 401 unless the request carries no passcode (endpoint only) or the right one (with a token). */
    private final ManagementServer server = new ManagementServer() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if (!request.getPath().endsWith("/v2/kserv")) {
                return super.dispatch(request);
            }
            received.add(request);
            String body = request.getBody().clone().readUtf8();
            String endpoint = baseUrl().substring(0, baseUrl().length() - 1);
            if (body.contains("\"passcode\":\"1234\"")) {
                return json("{\"endpoint\":{\"name\":\"" + endpoint + "\",\"authToken\":\"token-els\"},\"enterpriseId\":\"ent-1\",\"deviceTemplateId\":\"t-1\"}");
            }
            if (!body.contains("\"passcode\"")) {
                return json("{\"endpoint\":{\"name\":\"" + endpoint + "\"},\"enterpriseId\":\"ent-1\",\"deviceTemplateId\":\"t-1\"}");
            }
            return new MockResponse().setResponseCode(401);
        }

        private MockResponse json(String body) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        executor.shutdownNow();
        server.shutdown();
        // The provisioner outlives the test; the next one starts from its initial state.
        ProvisioningStatusHelper.getInstance(RuntimeEnvironment.getApplication()).setState(BaseProvisioner.ProvisioningState.INIT);
    }

    private static void await(List<BaseProvisioner.ProvisioningState> states, BaseProvisioner.ProvisioningState state) throws InterruptedException {
        for (int i = 0; i < 200 && !states.contains(state); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private void serveTemplate() throws Exception {
        server.start();
        System.setProperty("onboarding.server.url", server.baseUrl());
        System.setProperty("services.server.url", server.baseUrl());
        server.put("/devicetemplate/t-1/", "{\"id\":\"t-1\",\"template\":{\"deviceGroup\":{\"url\":\"" + server.baseUrl()
                + "api/v0/enterprise/ent-1/devicegroup/g-1/\"}}}");
    }

    @Test
    public void passcodeUnlocksThePayloadAfterAWrongOne() throws Exception {
        serveTemplate();
        Context app = RuntimeEnvironment.getApplication();
        ProvisioningStatusHelper provisioner = ProvisioningStatusHelper.getInstance(app);
        List<BaseProvisioner.ProvisioningState> states = new CopyOnWriteArrayList<>();
        provisioner.state.observe((oldState, newState) -> states.add(newState));

        Future<ProvisioningConfig> config = executor.submit(() -> ProvisioningConfigUtils.fetchConfig(app, null));
        await(states, BaseProvisioner.ProvisioningState.WAITING_FOR_PASSCODE);
        provisioner.onPasscodeEntry("0000");
        await(states, BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING);
        provisioner.onPasscodeEntry("1234");
        for (int i = 0; i < 200 && !config.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertTrue(states.toString(), states.contains(BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING));
        assertEquals("token-els", config.get().getPayload().getAuthToken());
        assertEquals("ent-1", config.get().getPayload().getEnterpriseId());
        assertEquals("Token token-els",
                server.requestsTo("/api/v0/enterprise/ent-1/devicetemplate/t-1/").get(0).getHeader("Authorization"));
    }

    @Test
    public void cancellingALaterPasscodeEntryEndsTheLookup() throws Exception {
        serveTemplate();
        Context app = RuntimeEnvironment.getApplication();
        ProvisioningStatusHelper provisioner = ProvisioningStatusHelper.getInstance(app);
        List<BaseProvisioner.ProvisioningState> states = new CopyOnWriteArrayList<>();
        provisioner.state.observe((oldState, newState) -> states.add(newState));
        Future<ProvisioningConfig> first = executor.submit(() -> ProvisioningConfigUtils.fetchConfig(app, null));
        await(states, BaseProvisioner.ProvisioningState.WAITING_FOR_PASSCODE);
        provisioner.onPasscodeEntry("1234");
        for (int i = 0; i < 200 && !first.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        states.clear();

        Future<ProvisioningConfig> second = executor.submit(() -> ProvisioningConfigUtils.fetchConfig(app, null));
        await(states, BaseProvisioner.ProvisioningState.WAITING_FOR_PASSCODE);
        provisioner.onPasscodeEntryCancelled();
        for (int i = 0; i < 200 && !second.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertTrue(states.toString(), second.isDone());
        assertFalse(states.toString(), states.contains(BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING));
    }
}
