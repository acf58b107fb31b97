package com.ralrilin.selvarex_monitoring.remoteconfig.listeners;

import static org.junit.Assert.assertEquals;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.CommonConstants;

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
        ComponentName admin = EnrolledDevice.enrol(app, server);
        server.put("/api/v0/remote-config/", "{\"version\":2,\"results\":[{\"key\":\"esper.dpc.grant_permissions\","
                + "\"value\":\"{\\\"permissions\\\":{\\\"RUNTIME\\\":[\\\"android.permission.CAMERA:23\\\","
                + "\\\"android.permission.READ_SMS:99\\\"]}}\"}]}");
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);

        new DeviceStatusUpdateTask(app, null, CommonConstants.UpdateMode.UPDATE_FULL).runStatusJob();

        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), "android.permission.CAMERA"));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, app.getPackageName(), "android.permission.READ_SMS"));
    }
}
