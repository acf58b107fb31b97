package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.elrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
