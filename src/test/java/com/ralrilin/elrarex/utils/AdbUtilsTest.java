package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Debugging on a device the app owns: this is a prod build, so start-up leaves the policy's restriction in place. */
@RunWith(RobolectricTestRunner.class)
public class AdbUtilsTest {

    @Test
    public void prodBuildKeepsDebuggingDisallowedAtStartUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        AdbUtils.setDebuggingFeaturesDisabled(app, true);

        AdbUtils.enableAdbIfAlphaOrDebug(app);

        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
    }
}
