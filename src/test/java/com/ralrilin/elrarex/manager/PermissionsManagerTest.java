package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.ralrilin.elrarex.utils.DpcUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Enabled as device owner, the app grants itself the runtime (dangerous) permissions it requests, and only those. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    @Test
    public void deviceOwnerGrantsItsOwnRuntimePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = DpcUtils.getAdminComponent(app);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        shadowDpm.setActiveAdmin(admin);
        shadowDpm.setDeviceOwner(admin);
        // The platform's definitions of the permissions the app requests (the host has none).
        platformPermission(app, Manifest.permission.CAMERA, PermissionInfo.PROTECTION_DANGEROUS);
        platformPermission(app, Manifest.permission.ACCESS_FINE_LOCATION, PermissionInfo.PROTECTION_DANGEROUS);
        platformPermission(app, Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL);

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 100 && dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.CAMERA)
                != DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.CAMERA));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT,
                dpm.getPermissionGrantState(admin, app.getPackageName(), Manifest.permission.INTERNET));
    }

    private static void platformPermission(Application app, String name, int protectionLevel) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.packageName = "android";
        permission.protectionLevel = protectionLevel;
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
    }
}
