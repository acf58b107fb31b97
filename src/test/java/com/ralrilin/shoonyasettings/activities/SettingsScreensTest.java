package com.ralrilin.shoonyasettings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.commons.FinishableActivity;
import com.ralrilin.elrarex.ViewIds;
import com.ralrilin.settings.items.AutoRotationSettingItem;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.elrarex.R;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.wifi.WifiNetwork2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;

/** Settings screens open with their views and close on the FINISH_ACTIVITY broadcast naming them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void storageScreenShowsSpaceAndClosesOnlyOnItsOwnFinishBroadcast() {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(ViewIds.internalStorageDesc)).getText().toString().contains(" / "));

        FinishableActivity.finishActivities(activity, BluetoothActivity.class);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        FinishableActivity.finishActivities(activity, StorageActivity.class);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessibilityScreenListsOnlyTheSettingsThePolicyGivesItsMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedDataWrapper policy = PrefsHelper.getPreferences(app, "esperSettingsPolicyPreference", Context.MODE_PRIVATE);
        policy.edit().putString("ESPER_SETTINGS_ACCESSIBILITY_HIGH_CONTRAST_TEXT", "USER")
                .putString("ESPER_SETTINGS_ACCESSIBILITY_TALKBACK", "ADMIN")
                .putString("ESPER_SETTINGS_ACCESSIBILITY_RESET_TO_DEFAULT", "BOTH");
        for (int i = 0; i < 100 && !"BOTH".equals(policy.getStringOrDefault("ESPER_SETTINGS_ACCESSIBILITY_RESET_TO_DEFAULT", null)); i++) {
            Thread.sleep(50);
        }

        Intent intent = new Intent(app, EsperAccessibilitySettingsActivity.class).putExtra("user_or_admin_mode", "USER");
        EsperAccessibilitySettingsActivity activity =
                Robolectric.buildActivity(EsperAccessibilitySettingsActivity.class, intent).setup().get();
        RecyclerView list = activity.activityAccessibilityBinding.accessibilitySettingsList;
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.activityAccessibilityBinding.resetToDefaultButton.getVisibility());
    }

    @Test
    public void wifiScreenScansAndListsTheNetworksFound() throws Exception {
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[ESS]";
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        Shadows.shadowOf(wifiManager).setScanResults(List.of(cafe));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        int homeId = wifiManager.addNetwork(home);

        WiFiMenuActivity activity = Robolectric.buildActivity(WiFiMenuActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ListAdapter networks = list.getAdapter();
        for (int i = 0; i < 100 && networks.getCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, networks.getCount());
        assertEquals("Cafe", ((WifiNetwork2) networks.getItem(1)).getRawSsid());

        // The switch follows the Wi-Fi state that arrives after the screen opened.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        SwitchCompat stateSwitch = activity.findViewById(ViewIds.state_switch);
        EnrolledDevice.await(stateSwitch::isChecked);
        assertTrue(stateSwitch.isChecked());

        // A tap on the saved network's row enables it, connecting to it alone.
        list.getChildAt(0).performClick();
        assertEquals(Pair.create(homeId, true), Shadows.shadowOf(wifiManager).getLastEnabledNetwork());

        // The saved network's delete button forgets it.
        View delete = list.getChildAt(0).findViewById(R.id.delete);
        EnrolledDevice.await(delete::hasOnClickListeners);
        delete.performClick();
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void bluetoothScreenListsThePairedDevicesWhenBluetoothIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(adapter).setBondedDevices(Set.of(headset));
        Shadows.shadowOf(adapter).setEnabled(true);

        // Not laid out: Robolectric's BluetoothManager returns immutable connected-device lists, which the rows add to.
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).create().start().resume().get();
        ListAdapter paired = ((ListView) activity.findViewById(ViewIds.lv_paired_devices)).getAdapter();
        assertEquals(1, paired.getCount());
        assertEquals(headset, paired.getItem(0));
    }

    @Test
    public void displayScreenKeepsAScreenTimeoutItsListLacksWhenMerelyOpened() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 90000);

        Robolectric.buildActivity(DisplaySettingsActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(90000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void dateAndTimeScreenShowsAutomaticTimeOnWithoutTogglingIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);

        DateAndTimeActivity activity = Robolectric.buildActivity(DateAndTimeActivity.class).setup().get();
        Switch autoTime = activity.findViewById(R.id.sw_automatic_data_time);
        for (int i = 0; i < 20; i++) {
            assertTrue(autoTime.isChecked());
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void languageScreenStaysOpenWhenSetIsTappedWithNoLanguageChecked() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RadioGroup languages = activity.findViewById(R.id.rg_languages);
        languages.clearCheck();

        activity.onSetLanguageClicked(languages);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void autoRotationItemReadsAndWritesTheSystemSetting() {
        AutoRotationSettingItem item = new AutoRotationSettingItem(RuntimeEnvironment.getApplication());
        item.setActive(true);
        assertEquals(1, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(item.isActive());
        item.setActive(false);
        assertFalse(item.isActive());
        assertEquals("Off", item.getDescription());
    }
}
