package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.SelvarexApplication;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = SelvarexApplication.class)
public class GeofenceManagerTest {

    /** The stored state; the shared data store writes in the background, so this waits a little for the expected one. */
    private static String state(Context context, String expected) throws InterruptedException {
        String value = "";
        for (int i = 0; i < 100 && !expected.equals(value = PrefsHelper.getPreferences(context, "geofence_state_pref", Context.MODE_PRIVATE)
                .getStringOrDefault("geofence_current_state", "")); i++) {
            Thread.sleep(50);
        }
        return value;
    }

    @Test
    public void addedGeofenceIsCheckedByDistanceAndTransitionsAreRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GeofenceManager manager = new GeofenceManager(context);
        AtomicBoolean added = new AtomicBoolean();
        // Centre at latitude 12.97, longitude 77.59, radius 500 m.
        manager.addGeofence("office", 12.97, 77.59, 500f, 0, new GeofenceManager.GeofenceCallback() {
            @Override
            public void onSuccess() {
                added.set(true);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        assertTrue(added.get());

        // Arguments are longitude first: about 110 m north is inside, about 5.5 km north is not.
        assertTrue(GeofenceManager.locationChecker.isWithinGeofence(77.59, 12.971));
        assertFalse(GeofenceManager.locationChecker.isWithinGeofence(77.59, 13.02));
        assertFalse(GeofenceManager.locationChecker.isWithinGeofence(12.97, 77.59));

        manager.onGeofenceExit();
        assertEquals("geofence_outside", state(context, "geofence_outside"));
        manager.onGeofenceEnter();
        assertEquals("geofence_inside", state(context, "geofence_inside"));
    }
}
