package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Started with an AFW admin extras bundle, the enrolment screen records the method and registers with the payload's enterprise. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void afwPayloadIsRecordedAndRegistersWithoutLookup() throws Exception {
        server.start();
        System.setProperty("onboarding.server.url", server.baseUrl());
        System.setProperty("services.server.url", server.baseUrl());
        System.setProperty("update.server.url", server.baseUrl());
        System.setProperty("health.server.url", server.baseUrl() + "health/");
        server.put("/health/", "");
        server.put("/device/register/", "{\"id\":\"dir-1\",\"token\":\"token-1\",\"name\":\"Dev-1\",\"approval_status\":\"WAITING_FOR_APPROVAL\"}");
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);
        Shadows.shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(DpcUtils.getAdminComponent(app));
        PersistableBundle extras = new PersistableBundle();
        extras.putString("provisionType", "DPC_IDENTIFIER");
        extras.putString("enterpriseId", "ent-afw");
        extras.putString("environment", server.baseUrl().substring(0, server.baseUrl().length() - 1));
        extras.putString("B", "bp-1");
        extras.putBoolean("OE", true);

        Robolectric.buildActivity(MainActivity2.class, new Intent()
                .putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup();
        for (int i = 0; i < 200 && server.requestsTo("/approval_status/").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        SharedDataWrapper method = PrefsHelper.getPreferences(app, "ANALYTICS_PROVISION_METHOD_FILE", 0);
        assertEquals("AFW", method.getString("PROVISIONING_METHOD"));
        assertEquals(1, server.requestsTo("/api/v1/enterprise/ent-afw/device/register/").size());
        assertTrue(server.requestsTo("/v3/kserv/").isEmpty());
    }

    /**
     * On a new device, reboot and factory reset show only after the logo taps, and the secret entry only when the
     * provisioning keyboard asks for a token, with room for Continue and without the Wi-Fi and retry controls.
     */
    @Test
    public void newDeviceShowsEachControlWhenItsCodeRevealsIt() {
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
        View reboot = screen.findViewById(R.id.reboot_button);
        View reset = screen.findViewById(R.id.factory_reset_button);
        assertFalse(screen.findViewById(R.id.login_view).isShown() || reboot.isShown() || reset.isShown());
        for (int i = 0; i < 6; i++) screen.findViewById(R.id.esper_logo).performClick();
        assertTrue(reboot.isShown() && reset.isShown());

        Context app = RuntimeEnvironment.getApplication();
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x8036, 0, 0, 0, "Arduino LLC",
                "Arduino Leonardo", "1.0", new UsbConfiguration[0], "", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        Shadows.shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(keyboard, true);
        screen = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
        assertTrue(screen.findViewById(R.id.login_view).isShown());
        assertTrue(screen.findViewById(R.id.continue_button).getWidth() > 0);
        assertFalse(screen.findViewById(R.id.wifi_connect_view).isShown() || screen.findViewById(R.id.ll_retry_container).isShown());
    }
}
