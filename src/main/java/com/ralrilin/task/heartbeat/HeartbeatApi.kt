/*
 * Declares the Retrofit POST that HeartbeatTask sends for one device. The device id is placed into
 * the path as given, without further encoding.
 */
package com.ralrilin.task.heartbeat

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * This is Heartbeat API interface.
 */
internal interface HeartbeatApi {
    @POST("api/device/v0/heartbeat/{deviceId}/")
    suspend fun sendHeartbeat(
        @Header("Authorization") token: String,
        @Path(value = "deviceId", encoded = true) deviceId: String
    ): Response<ResponseBody>
}
