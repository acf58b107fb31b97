package com.ralrilin.shoonyasettings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.settings.items.AboutSettingItem;
import com.ralrilin.settings.items.RemoteControlSettingItem;
import com.ralrilin.settings.items.StorageSettingItem;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings app's list in user mode: a setting shows when the policy gives it USER or BOTH, not
 * ADMIN, and an undefined one only while user mode is on; remote control shows unless accessibility
 * is blocked; the admin password, which the policy stores hashed, opens admin mode. (Its own
 * class: the Wi-Fi controller the screen creates lives for the process.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    @Test
    public void settingsAppListsOnlyTheItemsThePolicyGivesUserMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedDataWrapper policy = PrefsHelper.getPreferences(app, "esperSettingsPolicyPreference", Context.MODE_PRIVATE);
        policy.edit().putString("esperSettingsAdminPassword", DpcUtils.sha256Hash("4321")).putString("STORAGE", "USER").putString("REBOOT", "ADMIN").putString("ABOUT", "BOTH");
        SharedDataWrapper userPrefs = PrefsHelper.getPreferences(app, "esperSettingsPreference", Context.MODE_PRIVATE);
        userPrefs.edit().putBoolean("userModeEnabled", false);
        for (int i = 0; i < 100 && (!"BOTH".equals(policy.getStringOrDefault("ABOUT", null))
                || userPrefs.getBooleanOrDefault("userModeEnabled", true)); i++) {
            Thread.sleep(50);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter items = ((ListView) activity.findViewById(R.id.settings_list)).getAdapter();
        for (int i = 0; i < 100 && items.getCount() < 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, items.getCount());
        assertTrue(items.getItem(0) instanceof StorageSettingItem);
        assertTrue(items.getItem(1) instanceof RemoteControlSettingItem);
        assertTrue(items.getItem(2) instanceof AboutSettingItem);

        activity.findViewById(R.id.btn_switchmode).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(prompt).getView()).setText("4321");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ADMIN", MainActivity.currentMode);
    }
}
