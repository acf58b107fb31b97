package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.standin.PushService;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SelvarexCloudMessagingServiceTest {

    @Test
    public void pushedCommandPingsTheBrokerAndDuplicatesAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(DpcUtils.getAdminComponent(app));
        Map<String, String> data = Map.of("command", "reboot", "commandId", "c-9");

        PushService.deliver(declaredService(app), "m-1", data);
        Intent ping = nextBrokerStart(app);
        assertEquals(SelvarexMqttCloudMessagingService.class.getName(), ping.getComponent().getClassName());
        assertTrue(ping.getBooleanExtra("PING_BROKER", false));

        PushService.deliver(declaredService(app), "m-1", data);
        assertNull(nextBrokerStart(app));
    }

    @Test
    public void pushIsIgnoredWithoutActiveAdmin() {
        Application app = RuntimeEnvironment.getApplication();
        PushService.deliver(SelvarexCloudMessagingService.class, "m-2", Map.of("command", "reboot"));
        assertNull(nextBrokerStart(app));
    }

    @Test
    public void newTokenToTheDeclaredServiceReachesTheServer() throws Exception {
        ManagementServer server = new ManagementServer().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Android names the app's process after its package and creates the manifest's providers (androidx.startup's
            // among them) as the process starts; Robolectric leaves the name unset and creates a provider when asked for.
            app.getApplicationInfo().processName = app.getPackageName();
            app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
            onPlayDeviceOnline(app);
            EnrolledDevice.enrol(app, server);
            PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit().putString("userIdUrl", "u-1");
            PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                    .putString("savedDeviceUrl", server.baseUrl() + "api/enterprise/e-1/device/device-1/");

            PushService.newToken(declaredService(app), "fcm-new");
            EnrolledDevice.await(() -> !server.requestsTo("/device/device-1/").isEmpty());

            RecordedRequest upload = server.requestsTo("/device/device-1/").get(0);
            assertEquals("PUT", upload.getMethod());
            String body = upload.getBody().clone().readUtf8();
            assertTrue(body, body.contains("\"fcm_id\":\"fcm-new\""));
        } finally {
            server.shutdown();
        }
    }

    /** The one service that Firebase hands messages and new tokens alike to: the one MESSAGING_EVENT resolves to. */
    private static Class<? extends FirebaseMessagingService> declaredService(Application app) throws Exception {
        return Class.forName(app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0).serviceInfo.name).asSubclass(FirebaseMessagingService.class);
    }

    /** A device with Play services and the Play Store (push needs them) on a network that is connected and validated. */
    private static void onPlayDeviceOnline(Application app) {
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    }

    /** The next start of the MQTT messaging service; the app's other services (the logger's) are skipped. */
    private static Intent nextBrokerStart(Application app) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !SelvarexMqttCloudMessagingService.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }
}
