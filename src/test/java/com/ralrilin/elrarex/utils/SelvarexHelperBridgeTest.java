package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralrilin.standin.HelperApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app binds the helper's crash protector and holds its loopback socket open with keep-alive
 * bytes; the helper's broadcast stops that connection, after which the bridge binds again.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvarexHelperBridgeTest {

    @Test
    public void keepAliveRunsAndTheHelperBroadcastStopsTheConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo helperPackage = new PackageInfo();
        helperPackage.packageName = "io.selvarex.helper";
        shadowOf(app.getPackageManager()).installPackage(helperPackage);

        try (HelperApp helper = new HelperApp()) {
            SelvarexHelperBridge.bindHelper(app);
            assertEquals(1, helper.awaitKeepAlive());
            assertTrue(SelvarexHelperBridge.isCrashProtectorBound());
            Intent command = shadowOf(app).getNextStartedService();
            while (command != null && !"io.selvarex.helper".equals(command.getComponent().getPackageName())) {
                command = shadowOf(app).getNextStartedService();
            }
            assertEquals("START_CRASH_PROTECTOR_SERVICE", command.getStringExtra("COMMAND"));

            app.sendBroadcast(new Intent().setClassName(app, SelvarexHelperBridge.class.getName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(helper.awaitAgentClose());
            assertEquals(1, helper.awaitKeepAlive());
        }
    }
}
