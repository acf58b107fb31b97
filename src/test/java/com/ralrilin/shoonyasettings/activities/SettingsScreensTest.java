package com.ralrilin.shoonyasettings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import com.ralrilin.commons.FinishableActivity;
import com.ralrilin.elrarex.ViewIds;
import com.ralrilin.settings.items.AutoRotationSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
