package com.elrarex.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.selvarex.commons.PrefsHelper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The Knox licence server's stand-in refuses every key: activation must end in the refusal path,
 * which drops the secret and leaves Knox unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
public class KnoxLicenseTest {
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        String environment = server.url("/").toString();
        PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("authToken", "token-1");
        // An enrolled device has its id; the app's request headers carry it.
        PrefsHelper.getPreferences(context, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A cached secret goes straight to the licence manager, which refuses it. */
    @Test
    public void cachedSecretIsRefusedAndDropped() throws Exception {
        KnoxUtils.getKnoxPrefs(context).edit().putString("knoxSecret", "cached-secret");
        KnoxUtils.activateKnoxLicense(context, false);

        awaitRefusalToast();
        assertNull(KnoxUtils.getKnoxPrefs(context).getStringOrDefault("knoxSecret", null));
        assertFalse(KnoxUtils.isKnoxActivated(context));
        assertEquals(0, server.getRequestCount());
    }

    /** Without a cached secret the secret is fetched from the server, then refused. */
    @Test
    public void fetchedSecretIsRefused() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"results\":[{\"secret\":\"server-secret\"}]}"));
        KnoxUtils.activateKnoxLicense(context, true);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/secrets/knox/", request.getPath());
        assertEquals("Token token-1", request.getHeader("Authorization"));
        awaitRefusalToast();
        assertNull(KnoxUtils.getKnoxPrefs(context).getStringOrDefault("knoxSecret", null));
        assertFalse(KnoxUtils.isKnoxActivated(context));
    }

    /** The receiver handles the status off the main thread, then toasts on the main looper. */
    private void awaitRefusalToast() throws InterruptedException {
        String refused = "License activation failed: the license key is invalid";
        for (int i = 0; i < 50 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }
}
