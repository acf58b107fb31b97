package com.ralrilin.elrarex.featureflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedDeviceUrl", server.baseUrl() + "api/enterprise/e-1/device/device-1/");
        server.put("/device/device-1/feature-flags/", "{\"id\":5}");

        app.sendBroadcast(new Intent("io.esper.remoteviewer.ACCESSIBILITY_ENABLED").setPackage(app.getPackageName()));
        EnrolledDevice.await(() -> server.requestsTo("/feature-flags/").stream()
                .anyMatch(r -> !"GET".equals(r.getMethod())));

        RecordedRequest upload = server.requestsTo("/feature-flags/").stream().filter(r -> !"GET".equals(r.getMethod()))
                .findFirst().orElseThrow();
        String body = upload.getBody().clone().readUtf8();
        assertEquals("Token token-1", upload.getHeader("Authorization"));
        assertTrue(body, body.startsWith("{\"features\":["));
        assertTrue(body, body.contains("\"id\":\"Wifi\""));
        assertTrue(body, body.contains("\"id\":\"RemoteControl\""));
    }
}
