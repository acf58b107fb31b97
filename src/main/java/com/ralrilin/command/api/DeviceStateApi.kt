/*
 * Retrofit interface that POSTs a device's DeviceState and gets a DeviceState back; FACTORY builds
 * it on the client HttpClientFactory returns for an endpoint URL.
 */
package com.ralrilin.command.api

import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.elrarex.models.device_state.DeviceState
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface DeviceStateApi {

    /**
     * With encoded = true, deviceId is put into the path as given, not escaped.
     */
    @POST("/api/device/v0/devices/{deviceId}/devicestate/")
    fun postDeviceState(@Path(value = "deviceId", encoded = true) deviceId: String, @Body deviceState: DeviceState): Call<DeviceState>

    companion object FACTORY {
        fun create(endpointUrl: String): DeviceStateApi {
            val retrofit = HttpClientFactory.getClient(endpointUrl)
            return retrofit.create(DeviceStateApi::class.java)
        }
    }
}
