/*
 * Handles geofencing broadcasts from Google Play services. The intent is parsed into a
 * GeofencingEvent, errors are logged and dropped, and enter or exit transitions go to a
 * GeofenceManager built on the application context.
 */
package com.ralrilin.elrarex.receivers

import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.ralrilin.elrarex.manager.GeofenceManager

import io.selvarex.commons.BaseReceiver

import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailure
import app.logging2.Logger

class GeofenceGMSReceiver : BaseReceiver() {

    override fun onReceiveInBackground(context: Context?, broadcastIntent: Intent?) {
        super.onReceiveInBackground(context, broadcastIntent)

        // A null intent, or one that holds no geofencing event, ends handling silently.
        val event: GeofencingEvent = GeofencingEvent.fromIntent(broadcastIntent ?: return) ?: return
        if (event.hasError()) {
            Logger.error(
                "GeofenceGMSReceiver", "Error in geofence broadcast : ${event.errorCode}"
            )
            return
        }
        val transition = event.geofenceTransition
        // Assumes a non-null context once a valid event is present.
        val geofenceManager = GeofenceManager(context!!.applicationContext)
        when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                geofenceManager.onGeofenceEnter()
            }

            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                geofenceManager.onGeofenceExit()
            }

            else -> {
                // Any other transition, such as dwell, is reported as a handled failure and
                // changes nothing.
                logFailure(
                    "Unknown transition state : $transition",
                    handledRuntimeExceptionFailure("GeofenceGMSReceiver", "Geofence", null)
                )
            }
        }
    }
}
