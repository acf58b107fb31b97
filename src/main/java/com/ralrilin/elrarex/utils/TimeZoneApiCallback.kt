/*
 * Turns the time zone API reply into a TimeZoneCallback result. A transport failure, or a response
 * with no body (which Retrofit gives for non-2xx replies), reports null. A parsed body reports its
 * timeZoneId, which may itself be null. Only after that does it store the SSID and coordinates
 * through saveLastLocation, so later threshold and same-network checks compare against the place
 * just looked up.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.location.Location
import app.logging2.Logger
import com.ralrilin.elrarex.models.public_api_models.GoogleTimeZone
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TimeZoneApiCallback(val tag: String,
                          val timeZoneCallback: LocationTimeZoneUtils.TimeZoneCallback,
                          val context: Context,
                          val location: Location) : Callback<GoogleTimeZone?> {
        override fun onFailure(call: Call<GoogleTimeZone?>, t: Throwable) {
            Logger.errorWithThrowable(LocationTimeZoneUtils.TAG, "$tag: unable to fetch timeZone details", t)
            timeZoneCallback.onTimeZoneReceived(null)
        }

        override fun onResponse(call: Call<GoogleTimeZone?>,
                                response: Response<GoogleTimeZone?>) {
            if (response.body() == null) {
                Logger.debug(LocationTimeZoneUtils.TAG, "$tag: unable to fetch timeZone details $response")
                timeZoneCallback.onTimeZoneReceived(null)
                return
            }
            val googleTimeZone = response.body()!!
            timeZoneCallback.onTimeZoneReceived(googleTimeZone.timeZoneId)
            Logger.debug(LocationTimeZoneUtils.TAG, "$tag: timeZone received = ${googleTimeZone.timeZoneId}")
            LocationTimeZoneUtils.saveLastLocation(context, location)
        }
    }
