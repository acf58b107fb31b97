package com.ralrilin.elrarex.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote viewer's accessibility broadcasts switch the app's remote-control feature flag. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessibilityChangedReceiverTest {

    private boolean flagAfter(Context app, String action, boolean from) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        SharedDataWrapper prefs = PrefsHelper.getPreferences(app, "featureFlagPrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && prefs.getBooleanOrDefault("isAccessibilityRemoteControlSupportedFeatureFlag", from) == from; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return prefs.getBooleanOrDefault("isAccessibilityRemoteControlSupportedFeatureFlag", from);
    }

    @Test
    public void accessibilityBroadcastsSwitchTheFeatureFlag() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device past its first run has copied the old remote-control parameter into the flag once.
        SharedDataWrapper prefs = PrefsHelper.getPreferences(app, "featureFlagPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("IsFeatureFlagRcAccessibilityMigrationComplete", true);
        for (int i = 0; i < 100 && !prefs.getBooleanOrDefault("IsFeatureFlagRcAccessibilityMigrationComplete", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(flagAfter(app, RemoteAccessibilityChangedReceiver.ACCESSIBILITY_ENABLED, false));
        assertFalse(flagAfter(app, RemoteAccessibilityChangedReceiver.ACCESSIBILITY_DISABLED, true));
    }
}
