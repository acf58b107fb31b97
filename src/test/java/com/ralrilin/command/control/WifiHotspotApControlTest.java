package com.ralrilin.command.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ralrilin.command.Command;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.command.executor.UpdateHotspot;
import com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService;

import io.selvarex.commons.CommonsUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotspot configuration handed to the system below Oreo, and the hotspot command from Oreo on. */
@RunWith(RobolectricTestRunner.class)
public class WifiHotspotApControlTest {

    @Test
    public void emptyPasswordMakesTheSavedWpa2HotspotOpen() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiConfiguration saved = new WifiConfiguration();
        saved.allowedKeyManagement.set(4); // WPA2_PSK, as the system's default hotspot is

        new WifiHotspotApControl(wifi).setWifiApEnabled(saved, "ap", "", true);

        assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(1, saved.allowedKeyManagement.cardinality());
    }

    @Test
    public void hotspotCommandSucceedsWhenTheSupervisorGetsIt() {
        Application app = RuntimeEnvironment.getApplication();
        String supervisorPackage = CommonsUtils.getOculusSupervisorPackage();
        PackageInfo info = new PackageInfo();
        info.packageName = supervisorPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = supervisorPackage;
        info.requestedPermissions = new String[] {"com.ralrilin.permission.SUPERVISOR"};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        PermissionInfo permission = new PermissionInfo();
        permission.name = "com.ralrilin.permission.SUPERVISOR";
        permission.packageName = supervisorPackage;
        permission.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE;
        shadowOf(app.getPackageManager()).addPermissionInfo(permission);
        EventInjectionService supervisor = new EventInjectionService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(supervisorPackage,
                "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"), supervisor.onBind(null));
        AtomicReference<String> result = new AtomicReference<>();

        new UpdateHotspot(app).execute(Command.from(Map.of("ssid", "office", "password", "secret123", "enable", "true")),
                new AbstractExecuter.CallbackAdapter() {
                    @Override public void onSuccess() { result.set("success"); }
                    @Override public void onFailure(Throwable error) { result.set(error.getMessage()); }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success", result.get());
        assertEquals("secret123", supervisor.properties.get("wifi.office"));
    }
}
