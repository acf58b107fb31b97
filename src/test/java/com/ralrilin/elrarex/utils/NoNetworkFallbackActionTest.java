package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reachability check behind the no-network fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkFallbackActionTest {

    @Test
    public void refusedConnectionReadsAsUnreachable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String environment = "http://localhost:" + closedPort;
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit().putString("environment", environment);
        EnrolledDevice.await(() -> (environment + "/").equals(DeviceUtils.getEnvironmentUrlFromContext(app)));
        AtomicReference<String> result = new AtomicReference<>();

        // internal in Kotlin, so Java sees the module's name on it
        NoNetworkFallbackAction.INSTANCE.verifyConnectionStatus$elrarex(app, new SyncCallback() {
            @Override public void onSuccess() { result.set("reachable"); }
            @Override public void onUnsuccessful() { result.set("unreachable"); }
            @Override public void onFailure(Throwable error) { result.set("failed"); }
        });

        assertEquals("unreachable", result.get());
    }
}
