package com.ralrilin.elrarex.manager

import android.content.Context
import app.logging2.Logger
import io.selvarex.commons.PrefsHelper

/** Where the device stands against the geofence; the value is what the device status reports. */
interface GeofenceState {
    val value: String
}

class InsideState : GeofenceState {
    override val value = "geofence_inside"
}

class OutsideState : GeofenceState {
    override val value = "geofence_outside"
}

/**
 * Records the current geofence state under "geofence_current_state", which DeviceStatusCollector
 * reports as INSIDE or OUTSIDE.
 */
class GeofenceStateManager(private val context: Context) {

    fun updateState(state: GeofenceState) {
        val prefs = PrefsHelper.getPreferences(context, GeofenceManager.PREFS, Context.MODE_PRIVATE)
        if (state.value != prefs.getStringOrDefault("geofence_current_state", "")) {
            Logger.debug("GeofenceStateManager", "updateState: ${state.value}")
            prefs.edit().putString("geofence_current_state", state.value)
        }
    }
}
