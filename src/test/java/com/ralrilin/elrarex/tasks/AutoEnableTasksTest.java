package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ralrilin.elrarex.branding.CustomSettingsProcessor;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;
import com.ralrilin.elrarex.utils.DpcUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** DPC params of the custom settings start the Wi-Fi and Bluetooth auto-enable tasks. */
@RunWith(RobolectricTestRunner.class)
public class AutoEnableTasksTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void processDpcParam(String key, String value) {
        CustomSettings settings = DpcUtils.fromJson("{\"dpcParams\":[{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}]}",
                CustomSettings.class);
        new CustomSettingsProcessor(app, settings).process();
    }

    @Test
    public void wifiIsTurnedOnWhenNoInternetAfterTheRevertTimeout() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        processDpcParam("wifiRevertTimeout", "200");
        await(wifi::isWifiEnabled);

        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothIsTurnedOnWhenAutoEnableTimeoutIsSet() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();

        processDpcParam("bluetoothAutoEnableTimeOut", "0");
        await(adapter::isEnabled);

        assertTrue(adapter.isEnabled());
    }
}
