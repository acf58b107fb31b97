package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.SelvarexApplication;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Kiosk mode: on while a kiosk app is configured, off once the kiosk environment is cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class PolicyUtilsTest {

    @Test
    public void kioskModeFollowsTheConfiguredKioskApp() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PolicyUtils.isKioskModeEnabled(context));

        PrefsHelper.getPreferences(context, "currentAppDetails", 0).edit()
                .putString("defaultApp", "com.example.kiosk");
        assertTrue(PolicyUtils.isKioskModeEnabled(context));
        assertEquals("com.example.kiosk", PolicyUtils.getKioskAppPackageName(context));
        // No CSDK on this device, so the back key is never managed through it.
        assertFalse(PolicyUtils.hasCsdkKeyPolicy(context));

        PolicyUtils.clearKioskEnvironment(context);
        assertFalse(PolicyUtils.isKioskModeEnabled(context));
    }
}
