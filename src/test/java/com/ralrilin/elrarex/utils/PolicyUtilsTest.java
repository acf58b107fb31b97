package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Kiosk mode: on while a kiosk app is configured (by the template or set_kiosk_app), off once it is cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class PolicyUtilsTest {

    @Test
    public void kioskModeFollowsTheConfiguredKioskApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PolicyUtils.isKioskModeEnabled(context));

        PrefsHelper.getPreferences(context, "currentAppDetails", 0).edit()
                .putString("defaultApp", "com.example.kiosk");
        assertTrue(kioskMode(context, true));
        assertEquals("com.example.kiosk", PolicyUtils.getKioskAppPackageName(context));
        // No CSDK on this device, so the back key is never managed through it.
        assertFalse(PolicyUtils.hasCsdkKeyPolicy(context));

        PolicyUtils.clearKioskEnvironment(context);
        assertFalse(kioskMode(context, false));
    }

    @Test
    public void setKioskAppCommandMarksTheAppAndClearingUnmarksIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String kiosk = "com.example.kiosk";
        EnrolledDevice.installLaunchableApp(context, kiosk);
        ApplicationInfo row = ApplicationInfo.constructAppInfoFromTypeAndState(kiosk, "template", "SHOW", "SHOW");
        row.setAppInstalled(true);
        ApplicationInfoDaoWrapper.getInstance(context).insertApp(row);

        assertEquals("success", EnrolledDevice.execute(context, Map.of("command", "set_kiosk_app", "commandId", "c-1",
                "packageName", kiosk)));
        assertEquals(kiosk, PolicyUtils.getKioskAppPackageName(context));
        assertTrue(PolicyUtils.isKioskAppInstalled(context));
        // The provisioned dashboard of the device owner launches the kiosk app.
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(context));
        EnrolledDevice.provision(context);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        List<String> launched = new ArrayList<>();
        EnrolledDevice.await(() -> {
            for (Intent next; (next = shadowOf(dashboard).getNextStartedActivity()) != null; ) {
                launched.add(next.getComponent() == null ? null : next.getComponent().flattenToShortString());
            }
            return launched.contains(kiosk + "/.Main");
        });
        assertTrue(launched.toString(), launched.contains(kiosk + "/.Main"));

        assertEquals("success", EnrolledDevice.execute(context, Map.of("command", "set_kiosk_app", "commandId", "c-2")));
        assertNull(PolicyUtils.getKioskAppPackageName(context));
    }

    /** Kiosk mode as the app reads it; the shared data store writes in the background, so this waits a little for the expected value. */
    private static boolean kioskMode(Context context, boolean expected) throws InterruptedException {
        boolean value = !expected;
        for (int i = 0; i < 100 && (value = PolicyUtils.isKioskModeEnabled(context)) != expected; i++) {
            Thread.sleep(50);
        }
        return value;
    }
}
