package com.ralrilin.http_inbox

import com.ralrilin.SelvarexApplication
import com.ralrilin.lazy.EsperNetwork
import com.ralrilin.selvarex_monitoring.device.MonitoringUtils
import r.Call
import r.y.GET
import r.y.Path
import r.y.Query

interface HttpInboxApi {

    @GET("/api/v0/enterprise/{enterprise_id}/device/{device_id}/command-inbox/")
    fun getPendingCommands(
        @Path(encoded = true, value = "enterprise_id") enterpriseId: String,
        @Path(encoded = true, value = "device_id") deviceId: String,
        @Query("cursor") cursor: String?
    ): Call<HttpInboxResponse>

    companion object {
        // Evaluated once when the companion is first initialized, so later endpoint changes are
        // not picked up.
        private val BASE_URL: String = MonitoringUtils.getApiEndpoint(
            SelvarexApplication.getContext()
        )

        fun getInstance(): HttpInboxApi {
            return EsperNetwork.getRetrofit(BASE_URL).create(HttpInboxApi::class.java)
        }
    }
}
