package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLocationManager;

import remoteconfig.RemoteManager;

/**
 * With the time zone setter on in the remote config, the zone looked up for the device's location
 * is set as device owner; the lookup host is the remote config's, here the management server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTimeZoneUtilsTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void zoneLookedUpForTheLocationIsSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server.start();
        EnrolledDevice.enrol(app, server);
        server.put("/api/v0/remote-config/", "{\"version\":1,\"results\":["
                + "{\"key\":\"esper.dpc.application.timeZoneSetter\",\"value\":\"true\"},"
                + "{\"key\":\"esper.dpc.application.timeZoneSetter.url\",\"value\":\"" + server.baseUrl() + "\"}]}");
        RemoteManager.getInstance(app).syncConfig();
        server.put("/maps/api/timezone/json", "{\"status\":\"OK\",\"timeZoneId\":\"Asia/Tokyo\"}");

        ShadowDevicePolicyManager dpm = shadowOf(app.getSystemService(DevicePolicyManager.class));

        LocationTimeZoneUtils.updateTimeZone(app);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        EnrolledDevice.await(() -> !locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
        tokyo.setLatitude(35.5);
        tokyo.setLongitude(139.75);
        locations.simulateLocation(tokyo);

        EnrolledDevice.await(() -> "Asia/Tokyo".equals(dpm.getTimeZone()));
        assertEquals("Asia/Tokyo", dpm.getTimeZone());
        RecordedRequest lookup = server.requestsTo("/maps/api/timezone/json").get(0);
        assertEquals("35.5,139.75", lookup.getRequestUrl().queryParameter("location"));
    }
}
