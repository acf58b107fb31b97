package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralrilin.elrarex.utils.DeviceSDKAuthorizationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A package removal reaches ApplicationManager through the listener service, which resets its SDK activation. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallListenerServiceTest {

    @Test
    public void removedPackageLosesItsSdkActivation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceSDKAuthorizationUtils.setActivationStatus(app, "com.example.caller", true);
        for (int i = 0; i < 100 && !DeviceSDKAuthorizationUtils.isActivated(app, "com.example.caller"); i++) {
            Thread.sleep(50);
        }
        Robolectric.buildService(AppInstallListenerService.class, new Intent(app, AppInstallListenerService.class))
                .create().startCommand(0, 1);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.caller"))
                .putExtra(Intent.EXTRA_UID, 10123);
        for (int i = 0; i < 200 && DeviceSDKAuthorizationUtils.isActivated(app, "com.example.caller"); i++) {
            // The service registers its receiver in the background; resent until it is heard.
            if (i % 20 == 0) {
                app.sendBroadcast(removed);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(DeviceSDKAuthorizationUtils.isActivated(app, "com.example.caller"));
    }
}
