package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.command.executor.AbstractExecuter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** The device actions remote commands reach through the DpcInterface the app hands to CommandUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class CommandsProviderTest {
    private Context context;
    private DpcInterface dpc;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dpc = CommandUtils.getDpcInterface();
    }

    @Test
    public void appStartHandsProviderToCommandUtils() {
        assertTrue(dpc instanceof CommandsProvider);
    }

    @Test
    public void setAppPermissionGrantsThroughDevicePolicyManagerAsDeviceOwner() {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(context);
        ShadowDevicePolicyManager shadow = Shadows.shadowOf(dpm);
        shadow.setActiveAdmin(admin);
        shadow.setDeviceOwner(admin);

        assertTrue(dpc.setAppPermission(context, "com.example.app", Manifest.permission.CAMERA,
                DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED));
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED,
                dpm.getPermissionGrantState(admin, "com.example.app", Manifest.permission.CAMERA));
    }

    @Test
    public void storedCommandsAreFoundByCommandIdUntilDeleted() {
        Command command = new Command();
        command.setCommandId("cmd-1");
        command.setType(Command.Type.Simple);
        command.setState(Command.State.UnAcknowledged);
        long id = dpc.insertCommand(command);

        assertTrue(dpc.existsByCommandId("cmd-1"));
        assertFalse(dpc.existsByCommandId("cmd-2"));
        dpc.deleteCommand(dpc.getCommandById(id));
        assertFalse(dpc.existsByCommandId("cmd-1"));
    }

    @Test
    public void removeWifiNetworkRemovesOnlyTheNamedNetwork() {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"lab\"";
        wifi.addNetwork(config);

        assertFalse(dpc.removeWifiNetwork(context, "other"));
        assertTrue(dpc.removeWifiNetwork(context, "lab"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    /** The CSDK stand-in answers the support probe, so the CSDK counts as usable. */
    @Test
    public void csdkThatAnswersTheProbeIsNotReportedUnsupported() {
        assertTrue(dpc.isBrandingSupported(context));
        assertFalse(dpc.isCSDKUnsupported(context));
    }

    @Test
    @Config(shadows = CommandsProviderTest.WipeFlagsShadow.class)
    public void wipeWithExternalStorageAndResetProtectionPassesBothFlags() {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DpcUtils.getAdminComponent(context);
        ShadowDevicePolicyManager shadow = Shadows.shadowOf(dpm);
        shadow.setActiveAdmin(admin);
        shadow.setDeviceOwner(admin);

        dpc.wipeDevice(context, true, true, new Command(), new AbstractExecuter.CallbackAdapter());

        assertEquals(DevicePolicyManager.WIPE_EXTERNAL_STORAGE | DevicePolicyManager.WIPE_RESET_PROTECTION_DATA,
                WipeFlagsShadow.flags);
    }

    /** Keeps the flags of the last wipe, which the host's device policy manager does not record. */
    @Implements(DevicePolicyManager.class)
    public static class WipeFlagsShadow extends ShadowDevicePolicyManager {
        static int flags = -1;

        @Implementation
        @Override
        protected void wipeData(int flags) {
            WipeFlagsShadow.flags = flags;
        }
    }
}
