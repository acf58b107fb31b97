package com.ralrilin.selvarex_monitoring.remoteconfig.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runtime permissions listed in the remote config are granted when the status job syncs the config. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigPermissionListenerTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void listedPermissionsAreGrantedWhenTheDeviceSdkAllows() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "d-1");
        server.put("/api/v0/remote-config/", "{\"version\":2,\"results\":[{\"key\":\"esper.dpc.grant_permissions\","
                + "\"value\":\"{\\\"permissions\\\":{\\\"RUNTIME\\\":[\\\"android.permission.CAMERA:23\\\","
                + "\\\"android.permission.READ_SMS:99\\\"]}}\"}]}");
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(app);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);

        new DeviceStatusUpdateTask(app, null, CommonConstants.UpdateMode.UPDATE_FULL).runStatusJob();

        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), "android.permission.CAMERA"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, app.getPackageName(), "android.permission.READ_SMS"));
    }
}
