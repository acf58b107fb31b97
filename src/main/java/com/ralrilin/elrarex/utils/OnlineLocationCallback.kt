/*
 * Connects a location fix to the time zone lookup: a non-null fix farther than the threshold from
 * the saved coordinates goes to updateRealTimeZone. A null fix, or one within the threshold, takes
 * the else branch, and timeZoneCallback is not called.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.location.Location
import app.logging2.Logger
class OnlineLocationCallback(val tag: String,
                             val context: Context,
                             val timeZoneCallback: LocationTimeZoneUtils.TimeZoneCallback): LocationTimeZoneUtils.LocationCallback {
    override fun onLocationReceived(location: Location?) {
        Logger.debug(
            LocationTimeZoneUtils.TAG,
            "$tag: location received = $location"
        )
        if (location != null && !LocationTimeZoneUtils.isLocationWithinThreshold(context, location)) {
            LocationTimeZoneUtils.updateRealTimeZone(
                context, location, timeZoneCallback
            )
        } else {
            Logger.debug(
                LocationTimeZoneUtils.TAG,
                "$tag: currentLocation is inside threshold, thus aborting"
            )
        }
    }
}
