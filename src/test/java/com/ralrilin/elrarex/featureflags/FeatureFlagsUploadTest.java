package com.ralrilin.elrarex.featureflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/** A change of the remote viewer's accessibility collects the supported features and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsUploadTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void accessibilityChangeUploadsCollectedFeatures() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1")
                .putString("savedDeviceUrl", environment + "api/enterprise/e-1/device/device-1/");
        server.put("/device/device-1/feature-flags/", "{\"id\":5}");

        app.sendBroadcast(new Intent("io.esper.remoteviewer.ACCESSIBILITY_ENABLED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        List<RecordedRequest> uploads = server.requestsTo("/feature-flags/");
        for (int i = 0; i < 200 && uploads.stream().noneMatch(r -> !"GET".equals(r.getMethod())); i++) {
            Thread.sleep(50);
            uploads = server.requestsTo("/feature-flags/");
        }
        RecordedRequest upload = uploads.stream().filter(r -> !"GET".equals(r.getMethod())).findFirst().orElseThrow();
        String body = upload.getBody().clone().readUtf8();
        assertEquals("Token token-1", upload.getHeader("Authorization"));
        assertTrue(body, body.startsWith("{\"features\":["));
        assertTrue(body, body.contains("\"id\":\"Wifi\""));
        assertTrue(body, body.contains("\"id\":\"RemoteControl\""));
    }
}
