package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.elrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * On a provisioned device the home screen shows the launchable apps that the app table shows, and the device's
 * alias once one is set (the device starts with none).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardAppGridTest {

    @Test
    public void provisionedDashboardShowsTheShownInstalledApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        EnrolledDevice.installLaunchableApp(app, "com.example.notes");
        packages.setApplicationIcon("com.example.notes", new ColorDrawable(Color.GREEN));
        ApplicationInfo shown = ApplicationInfo.constructAppInfoFromTypeAndState("com.example.notes", "template", "SHOW", "SHOW");
        shown.setAppInstalled(true);
        ApplicationInfoDaoWrapper.getInstance(app).insertApp(shown);
        EnrolledDevice.provision(app);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView apps = dashboard.findViewById(R.id.appList);
        EnrolledDevice.await(() -> apps.getAdapter().getItemCount() > 0);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertFalse(dashboard.isFinishing());

        DeviceUtils.setDeviceAlias(app, "Front desk");
        TextView name = dashboard.findViewById(R.id.device_name);
        EnrolledDevice.await(() -> "Front desk".contentEquals(name.getText()));
        assertEquals("Front desk", name.getText().toString());
    }

    /**
     * Android 14 refuses, for this target SDK, a receiver of app broadcasts registered without an export flag (the
     * check Robolectric makes on request); the dashboard of a provisioned device owner still registers its OTA
     * progress receiver.
     */
    @Test
    public void provisionedDashboardRegistersItsOtaProgressReceiverUnderTheExportFlagCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager dpm = shadowOf(app.getSystemService(DevicePolicyManager.class));
        dpm.setActiveAdmin(admin);
        dpm.setDeviceOwner(admin);
        EnrolledDevice.provision(app);
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            Robolectric.buildActivity(DashboardActivity.class).setup();
            EnrolledDevice.await(DashboardAppGridTest::otaReceiverRegistered);
            assertTrue(otaReceiverRegistered());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    private static boolean otaReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("OTA_IN_PROGRESS")) {
                return true;
            }
        }
        return false;
    }
}
