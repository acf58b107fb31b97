package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ralrilin.elrarex.utils.AppOpsUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.MobileDataUtil;
import com.ralrilin.elrarex.utils.apn.ApnUtil;
import com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService;

import io.selvarex.commons.CommonsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Special access and battery restrictions go through the supervisor app's event-injection service. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAccessTest {

    private static final String SIGNATURE_PERMISSION = "com.ralrilin.permission.SUPERVISOR";
    /** One supervisor for the class: SupervisorManager keeps its first binding for the process. */
    private static final EventInjectionService supervisor = new EventInjectionService();

    /** The supervisor app installed with its signature permission granted, and its service bound to the stand-in. */
    private static void installSupervisor(Application app, Bundle metaData) {
        String supervisorPackage = CommonsUtils.getOculusSupervisorPackage();
        PackageInfo info = new PackageInfo();
        info.packageName = supervisorPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = supervisorPackage;
        info.applicationInfo.metaData = metaData;
        info.requestedPermissions = new String[] {SIGNATURE_PERMISSION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        PermissionInfo permission = new PermissionInfo();
        permission.name = SIGNATURE_PERMISSION;
        permission.packageName = supervisorPackage;
        permission.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE;
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(supervisorPackage,
                "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"), supervisor.onBind(null));
    }

    /** Enabled as device owner, the app asks the supervisor for usage stats, all-files access and exact alarms. */
    @Test
    public void deviceOwnerGetsSpecialAccessFromTheSupervisor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSupervisor(app, new Bundle());
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager shadowDpm = shadowOf(app.getSystemService(DevicePolicyManager.class));
        shadowDpm.setActiveAdmin(admin);
        shadowDpm.setDeviceOwner(admin);

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        String self = app.getPackageName();
        for (int i = 0; i < 100 && !supervisor.flags.containsKey(self + "/op107"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Allowed is mode 0 in the stand-in: usage stats (43), all-files access (92), exact alarms (107).
        assertEquals(Integer.valueOf(0), supervisor.flags.get(self + "/op43"));
        assertEquals(Integer.valueOf(0), supervisor.flags.get(self + "/op92"));
        assertEquals(Integer.valueOf(0), supervisor.flags.get(self + "/op107"));
        // A grant takes only for a permission the app requests: exact alarms, settings write, overlay, usage stats, all files.
        List<String> requested = Arrays.asList(app.getPackageManager().getPackageInfo(self, PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(requested.containsAll(Arrays.asList("android.permission.SCHEDULE_EXACT_ALARM", "android.permission.WRITE_SETTINGS",
                "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.PACKAGE_USAGE_STATS", "android.permission.MANAGE_EXTERNAL_STORAGE")));
    }

    /** The app-op grant reports success once the supervisor applied it, and failure when it declares no app-ops support. */
    @Test
    public void appOpGrantReportsTheSupervisorsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle unsupported = new Bundle();
        unsupported.putInt("appops_management_supported", -3);
        installSupervisor(app, unsupported);
        AtomicReference<String> result = new AtomicReference<>();
        AppOpsUtils.OpsResultCallback callback = new AppOpsUtils.OpsResultCallback() {
            @Override public void onSuccess() { result.set("granted"); }
            @Override public void onFailure(Throwable e) { result.set(e.getMessage()); }
        };

        AppOpsUtils.setGranted(app, "com.example.app", 43, true, callback);
        assertEquals("Supervisor plugin doesn't support AppOps management", result.get());
        assertFalse(supervisor.flags.containsKey("com.example.app/op43"));

        unsupported.putInt("appops_management_supported", 1);
        result.set(null);
        AppOpsUtils.setGranted(app, "com.example.app", 43, true, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("granted", result.get());
        assertEquals(Integer.valueOf(0), supervisor.flags.get("com.example.app/op43"));
    }

    /** Battery restrictions: a package not yet exempt is put to the supervisor when it supports the exemption. */
    @Test
    public void batteryExemptionIsAskedOfTheSupervisor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("power_saving_exemption_supported", 1);
        installSupervisor(app, metaData);

        new BatteryRestrictionsManager(app).exemptPackage("com.example.app");
        for (int i = 0; i < 100 && supervisor.powerSaveWhitelist.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(supervisor.powerSaveWhitelist.contains("com.example.app"));
    }

    /** Mobile data is switched and an APN added by the supervisor, and each reports what the supervisor answered. */
    @Test
    public void mobileDataAndApnGoThroughTheSupervisor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSupervisor(app, new Bundle());
        AtomicReference<String> result = new AtomicReference<>();

        MobileDataUtil.enableMobileData(app, false, new MobileDataUtil.MobileDataCallback() {
            @Override public void onSuccess() { result.set("switched"); }
            @Override public void onFailure() { result.set("failed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("switched", result.get());
        assertEquals(Integer.valueOf(0), supervisor.flags.get("mobile_data"));

        // The APN call waits for the supervisor's answer, so it runs off the main thread.
        FutureTask<Integer> addApn = new FutureTask<>(() -> ApnUtil.addNewApn(app, "{\"name\":\"corp\",\"apn\":\"corp.example\"}"));
        new Thread(addApn).start();
        assertEquals(Integer.valueOf(1), addApn.get(10, TimeUnit.SECONDS));
    }
}
