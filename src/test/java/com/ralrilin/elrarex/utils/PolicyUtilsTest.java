package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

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
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo kiosk = new PackageInfo();
        kiosk.packageName = "com.example.kiosk";
        kiosk.applicationInfo = new android.content.pm.ApplicationInfo();
        kiosk.applicationInfo.packageName = kiosk.packageName;
        packages.installPackage(kiosk);
        ComponentName main = new ComponentName(kiosk.packageName, "com.example.kiosk.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        ApplicationInfo row = ApplicationInfo.constructAppInfoFromTypeAndState(kiosk.packageName, "template", "SHOW", "SHOW");
        row.setAppInstalled(true);
        ApplicationInfoDaoWrapper.getInstance(context).insertApp(row);

        assertEquals("success", EnrolledDevice.execute(context, Map.of("command", "set_kiosk_app", "commandId", "c-1",
                "packageName", kiosk.packageName)));
        assertEquals(kiosk.packageName, PolicyUtils.getKioskAppPackageName(context));
        assertTrue(PolicyUtils.isKioskAppInstalled(context));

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
