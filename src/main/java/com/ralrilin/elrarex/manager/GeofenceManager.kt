package com.ralrilin.elrarex.manager

import android.content.Context
import android.content.Intent
import android.location.Location
import app.logging2.Logger
import com.ralrilin.SelvarexApplication
import com.ralrilin.elrarex.services.GeoFenceService
import io.selvarex.commons.PrefsHelper

/**
 * Keeps the one geofence of the device in the "geofence_state_pref" preferences (read back by
 * GeoFenceService, MonitoringManager and the device status report) and runs GeoFenceService, which
 * checks each location update against it.
 */
class GeofenceManager(private val context: Context) {

    interface GeofenceCallback {
        fun onSuccess()
        fun onFailure(error: Throwable)
    }

    /** Checks a fix against the stored centre and radius. */
    class LocationChecker {
        fun isWithinGeofence(longitude: Double, latitude: Double): Boolean {
            val prefs = PrefsHelper.getPreferences(SelvarexApplication.context, PREFS, Context.MODE_PRIVATE)
            val centreLatitude = prefs.getStringOrDefault("geofence_latitude", "0")?.toDoubleOrNull() ?: 0.0
            val centreLongitude = prefs.getStringOrDefault("geofence_longitude", "0")?.toDoubleOrNull() ?: 0.0
            val radius = prefs.getFloat("geofence_radius", 0.0F)
            val distance = FloatArray(1)
            Location.distanceBetween(latitude, longitude, centreLatitude, centreLongitude, distance)
            return distance[0] <= radius
        }
    }

    private val prefs = PrefsHelper.getPreferences(context, PREFS, Context.MODE_PRIVATE)

    fun addGeofence(name: String, latitude: Double, longitude: Double, radius: Float, deviceActions: Int, callback: GeofenceCallback) {
        try {
            prefs.edit()
                .putString("geofence_name", name)
                .putString("geofence_latitude", latitude.toString())
                .putString("geofence_longitude", longitude.toString())
                .putFloat("geofence_radius", radius)
                .putInt("geofence_device_actions", deviceActions)
                .putString("geofence_current_state", "geofence_state_unknown")
                .putBoolean("geofence_enabled", true)
            enableGeofence()
            callback.onSuccess()
        } catch (e: RuntimeException) {
            callback.onFailure(e)
        }
    }

    fun removeGeofence(callback: GeofenceCallback) {
        try {
            prefs.edit()
                .putBoolean("geofence_enabled", false)
                .putString("geofence_current_state", "geofence_state_unknown")
            context.startService(Intent(context, GeoFenceService::class.java).putExtra("stop_geofence", true))
            callback.onSuccess()
        } catch (e: RuntimeException) {
            callback.onFailure(e)
        }
    }

    /** Starts monitoring the stored geofence again, e.g. after a restart of the monitoring. */
    fun enableGeofence() {
        Logger.debug(TAG, "enableGeofence")
        context.startService(Intent(context, GeoFenceService::class.java))
    }

    fun onGeofenceEnter() {
        GeofenceStateManager(context).updateState(InsideState())
    }

    fun onGeofenceExit() {
        GeofenceStateManager(context).updateState(OutsideState())
    }

    companion object {
        private const val TAG = "GeofenceManager"
        const val PREFS = "geofence_state_pref"

        @JvmField
        val locationChecker = LocationChecker()
    }
}
