package com.ralrilin.elrarex.secrets;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elrarex.knox.KnoxUtils;
import com.ralrilin.elrarex.secrets.api.SecretsSource;
import com.ralrilin.elrarex.secrets.csdk.CsdkSecrets;
import com.ralrilin.elrarex.secrets.mqtt.MqttCredentials;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

/** MQTT, CSDK and Knox secrets come from the server's /api/secrets/ paths once the device has an environment. */
@RunWith(RobolectricTestRunner.class)
public class SecretsManagerTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** The secrets handed on, or the failure reason. */
    private static Object get(SecretsManager secrets, SecretType type) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        secrets.getSecrets(type, new SecretsManager.SecretsListener() {
            @Override
            public void onSuccess(SecretsSource source) {
                result.complete(source);
            }

            @Override
            public void onFailure(String reason) {
                result.complete(reason);
            }
        });
        return result.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void secretsAreFetchedCachedAndRefetchedAfterAFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SecretsManager secrets = SecretsManager.Companion.getInstance(app);
        assertEquals("Device is not provisioned yet.", get(secrets, SecretType.MQTT));

        server.start();
        EnrolledDevice.enrol(app, server);

        server.put("/api/secrets/mqtt/", "{\"results\":[{\"username\":\"device-1\",\"password\":\"pw-1\"}]}");
        MqttCredentials mqtt = (MqttCredentials) get(secrets, SecretType.MQTT);
        assertEquals("device-1", mqtt.getUserName());
        assertEquals("pw-1", mqtt.getPassword());
        assertEquals("Token token-1", server.requestsTo("/api/secrets/mqtt/").get(0).getHeader("Authorization"));
        get(secrets, SecretType.MQTT);
        assertEquals(1, server.requestsTo("/api/secrets/mqtt/").size());

        server.put("/api/secrets/csdk", "{\"results\":[{}]}");
        assertEquals("Fetched secrets are invalid", get(secrets, SecretType.CSDK));
        server.put("/api/secrets/csdk", "{\"results\":[{\"csdkLicenseKey\":\"key-1\"}]}");
        assertEquals("key-1", ((CsdkSecrets) get(secrets, SecretType.CSDK)).getLicenseKey());
        assertEquals(2, server.requestsTo("/api/secrets/csdk").size());

        server.put("/api/secrets/knox/", "{\"results\":[{\"secret\":\"knox-1\"}]}");
        KnoxUtils.activateKnoxLicense(app, true);
        EnrolledDevice.await(() -> KnoxUtils.getKnoxPrefs(app).getStringOrDefault("knoxSecret", null) != null);
        assertEquals("knox-1", KnoxUtils.getKnoxPrefs(app).getStringOrDefault("knoxSecret", null));
    }
}
