/*
 * Declares a Retrofit query for a time zone lookup by location and timestamp with an API key, and
 * builds it against a base URL read from remote config.
 */
package com.ralrilin.elrarex.api

import com.ralrilin.SelvarexApplication
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.elrarex.models.public_api_models.GoogleTimeZone
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import remoteconfig.RemoteManager

interface GoogleTimeZoneApi {
    @GET("/maps/api/timezone/json")
    @JvmSuppressWildcards
    fun getTimeZone(
        @Query(encoded = true, value = "location") gpsLocation: String,
        @Query(encoded = true, value = "timestamp") timestamp: String,
        @Query("key") apiKey: String
    ): Call<GoogleTimeZone?>


    companion object {
        @JvmStatic
        fun getInstance(): GoogleTimeZoneApi {
            // The base URL is read from remote config on each call, with the public maps host as
            // the fallback. Location and timestamp are sent without URL encoding, so callers must
            // pass them already query-safe.
            val url = RemoteManager.getInstance(SelvarexApplication.context)
                .getStringWithDefault("esper.dpc.application.timeZoneSetter.url", "https://maps.googleapis.com/")
            return HttpClientFactory.getOrCreateClient(url, false)
                .create(GoogleTimeZoneApi::class.java)
        }
    }
}
