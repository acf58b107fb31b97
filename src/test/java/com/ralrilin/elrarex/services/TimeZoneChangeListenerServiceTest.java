package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A time zone change seen by the listener service sends the device's details to the server. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneChangeListenerServiceTest {
    private static final String DEVICE_PATH = "/api/enterprise/enterprise-1/device/device-1/";
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void timeZoneChangeUpdatesTheDeviceOnTheServer() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("enterpriseId", "enterprise-1")
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1")
                .putString("savedDeviceUrl", environment + DEVICE_PATH.substring(1));
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
        for (int i = 0; i < 100 && !PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE)
                .contains("isFirstLaunch"); i++) {
            Thread.sleep(50);
        }
        Robolectric.buildService(TimeZoneChangeListenerService.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && server.requestsTo(DEVICE_PATH).isEmpty(); i++) {
            // The service registers its receiver in the background; resent until it is heard.
            if (i % 20 == 0) {
                app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(server.requestsTo(DEVICE_PATH).isEmpty());
    }
}
