package com.ralrilin.elrarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selvarex.elrarex.R;

/** The lockdown and geofence lock screens: what they show and when they let go. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    @Test
    public void lockdownShowsTheStoredMessageOrTheDefaultAndHoldsOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLockdownActivity.class)
                .putExtra("LOCKDOWN_MESSAGE", "Call IT at 123");
        DeviceLockdownActivity locked = Robolectric.buildActivity(DeviceLockdownActivity.class, intent).setup().get();
        assertEquals("Call IT at 123", text(locked));
        locked.onBackPressed();
        assertFalse(locked.isFinishing());

        DeviceLockdownActivity plain = Robolectric.buildActivity(DeviceLockdownActivity.class).setup().get();
        assertEquals(plain.getString(R.string.lockdown_contact_admin_msg), text(plain));
    }

    @Test
    public void geofenceLockStaysOnlyWhileTheGeofenceLockIsOn() {
        Intent on = new Intent(RuntimeEnvironment.getApplication(), GeofenceLockActivity.class)
                .putExtra("extra_geofence_enable", true);
        assertFalse(Robolectric.buildActivity(GeofenceLockActivity.class, on).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(GeofenceLockActivity.class).setup().get().isFinishing());
    }

    private static String text(android.app.Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
