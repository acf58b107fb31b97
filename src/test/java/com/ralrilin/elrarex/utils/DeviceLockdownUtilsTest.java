package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrilin.elrarex.activities.DashboardActivity;
import com.ralrilin.elrarex.activities.DeviceLockdownActivity;

import com.ralrilin.command.control.CommandUtils;
import io.selvarex.commons.CommonsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The lockdown command makes the app the persistent home and shows the lockdown screen; an empty message lifts it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockdownUtilsTest {

    @Test
    public void lockdownCommandPinsTheAppAsHomeAndShowsTheMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));

        assertEquals(CommonsUtils.ResultCode.SUCCESS,
                CommandUtils.getDpcInterface().setDeviceLockdown(app, "Return this device"));
        assertTrue(DeviceLockdownUtils.isLockdownEnabled(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceLockdownActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Return this device", started.getStringExtra("LOCKDOWN_MESSAGE"));
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        shadowOf(app.getPackageManager()).getPersistentPreferredActivities(filters, activities, app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), activities.get(0).getClassName());
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));

        assertEquals(CommonsUtils.ResultCode.SUCCESS, CommandUtils.getDpcInterface().setDeviceLockdown(app, ""));
        assertFalse(DeviceLockdownUtils.isLockdownEnabled(app));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
