package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.services.AppInstallListenerService;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.Predicate;

/** Packages installed and removed on the device are kept in step in the app table; shown apps are allowed in lock-task mode. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {
    private static final String NOTES = "com.example.notes";

    /** The package's row once it matches; the table is written in the background. */
    private static ApplicationInfo row(ApplicationInfoDaoWrapper apps, Predicate<ApplicationInfo> expected) throws InterruptedException {
        ApplicationInfo row = apps.getAppInfo(NOTES);
        for (int i = 0; i < 100 && (row == null || !expected.test(row)); i++) {
            Thread.sleep(50);
            row = apps.getAppInfo(NOTES);
        }
        return row;
    }

    private static Intent packageEvent(String action) {
        return new Intent(action, Uri.parse("package:" + NOTES)).putExtra(Intent.EXTRA_UID, 10123);
    }

    @Test
    public void installedAppIsShownAndRemovedAppIsHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfoDaoWrapper apps = ApplicationInfoDaoWrapper.getInstance(app);
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager dpm = shadowOf(app.getSystemService(DevicePolicyManager.class));
        dpm.setActiveAdmin(admin);
        dpm.setDeviceOwner(admin);
        Robolectric.buildService(AppInstallListenerService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)); i++) {
            Thread.sleep(50);
        }

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        EnrolledDevice.installLaunchableApp(app, NOTES);
        app.getPackageManager().setInstallerPackageName(NOTES, "com.android.vending");
        app.sendBroadcast(packageEvent(Intent.ACTION_PACKAGE_ADDED));

        ApplicationInfo added = row(apps, r -> "SHOW".equals(r.getAppState()));
        assertEquals("SHOW", added.getAppState());
        assertEquals(Boolean.TRUE, added.isAppInstalled());
        // Shown apps may run in kiosk mode: the lock-task allow-list is set after the row.
        DevicePolicyManager devicePolicy = app.getSystemService(DevicePolicyManager.class);
        for (int i = 0; i < 100 && !devicePolicy.isLockTaskPermitted(NOTES); i++) {
            Thread.sleep(50);
        }
        assertTrue(devicePolicy.isLockTaskPermitted(NOTES));

        packages.deletePackage(NOTES);
        app.sendBroadcast(packageEvent(Intent.ACTION_PACKAGE_REMOVED));

        ApplicationInfo removed = row(apps, r -> "HIDE".equals(r.getAppState()) && !Boolean.TRUE.equals(r.isAppInstalled()));
        assertEquals("HIDE", removed.getAppState());
        assertEquals(Boolean.FALSE, removed.isAppInstalled());
    }
}
