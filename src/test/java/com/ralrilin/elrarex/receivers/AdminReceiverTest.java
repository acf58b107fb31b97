package com.ralrilin.elrarex.receivers;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** When the system enables the app as device owner, the admin receiver grants the app's runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    @Test
    public void enabledDeviceOwnerGrantsItsRuntimePermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = AdminReceiver.getComponentName(app);
        Shadows.shadowOf(dpm).setDeviceOwner(admin);
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        Shadows.shadowOf(app.getPackageManager()).addPermissionInfo(camera);

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < 100 && dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.CAMERA)
                != DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.CAMERA));
    }
}
