/*
 * Retrofit endpoint for one page of a device's pending commands, addressed by enterprise and
 * device ID. When the cursor is null, Retrofit leaves out the query parameter.
 */
package com.ralrilin.http_inbox

import com.ralrilin.SelvarexApplication
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface HttpInboxApi {

    @GET("/api/v0/enterprise/{enterprise_id}/device/{device_id}/command-inbox/")
    fun getPendingCommands(
        @Path(encoded = true, value = "enterprise_id") enterpriseId: String,
        @Path(encoded = true, value = "device_id") deviceId: String,
        @Query("cursor") cursor: String?
    ): Call<HttpInboxResponse>

    companion object {
        // The base URL is read once, when the companion object is first initialised.
        private val BASE_URL: String = DeviceUtils.getEnvironmentUrlFromContext(
            SelvarexApplication.context
        )

        // Each call builds a new proxy from the client the factory returns.
        fun getInstance(): HttpInboxApi {
            return HttpClientFactory.getClient(BASE_URL).create(HttpInboxApi::class.java)
        }
    }
}
