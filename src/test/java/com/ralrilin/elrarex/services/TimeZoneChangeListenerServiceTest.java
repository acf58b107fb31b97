package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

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
    private static final String DEVICE_PATH = "/api/enterprise/e-1/device/device-1/";
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void timeZoneChangeUpdatesTheDeviceOnTheServer() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedDeviceUrl", server.baseUrl() + DEVICE_PATH.substring(1));
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
        EnrolledDevice.await(() -> PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE)
                .contains("isFirstLaunch"));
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
