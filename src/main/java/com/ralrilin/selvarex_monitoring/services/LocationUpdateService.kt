/*
 * Adds to the base location handling by forwarding each fix as a local broadcast while the
 * geofence flag is set. The broadcast carries the latitude, longitude and accuracy.
 */
package com.ralrilin.selvarex_monitoring.services

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.esper.telemetry.datasource.location.LocationService
import io.selvarex.commons.PrefsHelper

/**
 * @see LocationService
 */
class LocationUpdateService : LocationService() {

    /**
     * While geofencing is on, each fix also goes to GeoFenceService's local broadcast.
     */
    override fun handleLocation(location: Location) {
        // Base handling runs first, whatever the geofence state.
        super.handleLocation(location)
        // The flag is read fresh for each fix. A missing key counts as false, so no broadcast is
        // sent.
        if (PrefsHelper.getPreferences(this, "geofence_state_pref", Context.MODE_PRIVATE).getBooleanOrDefault("geofence_enabled", false)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("geofence_location_broadcast")
                .putExtra("geofence_latitude", location.latitude)
                .putExtra("geofence_longitude", location.longitude)
                .putExtra("geofence_accuracy", location.accuracy))
        }
    }
}
