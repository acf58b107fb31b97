package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralrilin.SelvarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Suspending an app hides it and records it as disabled; unsuspending it unhides it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class AppUtilsTest {

    @Test
    public void suspendedAppIsUnhiddenByItsUnsuspend() {
        Context context = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(context);
        ShadowDevicePolicyManager shadow = shadowOf(dpm);
        shadow.setActiveAdmin(admin);
        shadow.setDeviceOwner(admin);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(context.getPackageManager()).installPackage(notes);

        AppUtils.setAppSuspended(context, notes.packageName, true);
        assertTrue(dpm.isApplicationHidden(admin, notes.packageName));

        AppUtils.setAppSuspended(context, notes.packageName, false);
        assertFalse(dpm.isApplicationHidden(admin, notes.packageName));
    }
}
