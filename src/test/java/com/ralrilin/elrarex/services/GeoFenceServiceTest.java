package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.elrarex.manager.GeofenceManager;
import com.ralrilin.selvarex_monitoring.services.LocationUpdateService;

import io.esper.telemetry.datasource.location.LocationCongregator;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geofence service started for an added geofence records inside and outside from location updates, the location service's fixes among them. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceServiceTest {

    private String stateAfter(Application app, double latitude, double longitude, String expected) throws InterruptedException {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("geofence_location_broadcast")
                .putExtra("geofence_latitude", latitude).putExtra("geofence_longitude", longitude));
        SharedDataWrapper prefs = PrefsHelper.getPreferences(app, GeofenceManager.PREFS, Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !expected.equals(prefs.getStringOrDefault("geofence_current_state", "")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return prefs.getStringOrDefault("geofence_current_state", "");
    }

    @Test
    public void locationUpdatesMoveTheDeviceInsideAndOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new GeofenceManager(app).addGeofence("site", 37.4, -122.1, 200f, 0, new GeofenceManager.GeofenceCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (GeoFenceService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        SharedDataWrapper prefs = PrefsHelper.getPreferences(app, GeofenceManager.PREFS, Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && prefs.getFloat("geofence_radius", 0f) == 0f; i++) {
            Thread.sleep(50);
        }
        assertNotNull(started);
        Robolectric.buildService(GeoFenceService.class, started).create().startCommand(0, 1);

        assertEquals("geofence_inside", stateAfter(app, 37.4001, -122.1001, "geofence_inside"));
        assertEquals("geofence_outside", stateAfter(app, 37.5, -122.1, "geofence_outside"));

        // a fix of the location service, inside the fence again
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationCongregator.INSTANCE.flush(app);
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 2);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4001);
        fix.setLongitude(-122.1001);
        fix.setTime(System.currentTimeMillis());
        for (int i = 0; i < 100 && !"geofence_inside".equals(prefs.getStringOrDefault("geofence_current_state", "")); i++) {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("geofence_inside", prefs.getStringOrDefault("geofence_current_state", ""));
    }
}
