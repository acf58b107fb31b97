package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.utils.DpcUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The device-admin service launches home at once and makes the app the launcher when set-up finishes. */
@RunWith(RobolectricTestRunner.class)
public class EsperDeviceAdminServiceTest {

    @Test
    public void dashboardBecomesTheLauncherOnceSetupFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(DpcUtils.getAdminComponent(app));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);

        Robolectric.buildService(EsperDeviceAdminService.class).create();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(EsperDeviceAdminService.Companion.isAdminActive());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        for (int i = 0; i < 100 && activities.isEmpty(); i++) {
            // The set-up probe reposts itself each second on the emulated clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            shadowOf(app.getPackageManager()).getPersistentPreferredActivities(filters, activities, app.getPackageName());
        }
        assertEquals(DashboardActivity.class.getName(), activities.get(0).getClassName());
        assertTrue(filters.get(0).hasCategory("android.intent.category.HOME"));
    }
}
