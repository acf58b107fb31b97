/*
 * Declares the Retrofit endpoints used to register a device, push its properties, patch its state,
 * poll registration approval and fetch a blueprint. Each method returns an unexecuted Call, so the
 * caller chooses between execute and enqueue. The companion builds an implementation on an HTTP
 * client whose base URL is either given or taken from the context's environment. Every path value
 * is marked encoded, so Retrofit inserts it without percent-encoding.
 */
package com.ralrilin.onboarding.api

import android.content.Context
import com.ralrilin.autoprovision.models.ResponseWrapper
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.registration.DeviceRegResponse
import com.ralrilin.registration.DeviceRegistration
import com.ralrilin.registration.DeviceState
import com.ralrilin.registration.DirectoryRecordUploadStatus
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse
import com.ralrilin.selvarex_monitoring.DeviceProperties.OnboardingDeviceData
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ManagementApi {

    @POST("api/v1/enterprise/{enterpriseId}/device/register/")
    fun registerDevice(
        @Path(value = "enterpriseId", encoded = true) enterpriseId: String?,
        @Body deviceRegistration: DeviceRegistration?
    ): Call<DeviceRegResponse>

    /**
     * Kotlin callers that omit is_delete send is_delete=true in the query string.
     */
    @POST("api/v2/enterprise/{enterpriseId}/device/")
    fun pushDeviceProperties(
        @Path(value = "enterpriseId", encoded = true) enterpriseId: String?,
        @Header("Authorization") authHeader: String,
        @Body deviceData: OnboardingDeviceData,
        @Query("is_delete") is_delete: Boolean = true
    ): Call<DevicePropertiesResponse>

    @PATCH("api/v2/enterprise/{enterpriseId}/device/{deviceId}/")
    fun updateDevice(
        @Path(value = "enterpriseId", encoded = true) enterpriseId: String?,
        @Path(value = "deviceId", encoded = true) deviceId: String?,
        @Header("Authorization") authHeader: String,
        @Body deviceState: DeviceState
    ): Call<DevicePropertiesResponse>

    /**
     * The id segment names the registration record whose approval status is queried.
     */
    @GET("api/v1/enterprise/{enterpriseId}/device/register/{id}/approval_status/")
    fun getApprovalStatus(
        @Path(value = "enterpriseId", encoded = true) enterpriseId: String?,
        @Path(value = "id", encoded = true) id: String?,
        @Header("Authorization") authHeader: String
    ): Call<DirectoryRecordUploadStatus>


    /**
     * groupUrl forms the start of the relative path, and because it is encoded it may contain
     * slashes, so the request goes to that group's blueprint under the base URL.
     */
    @GET("{groupUrl}/blueprint/")
    fun fetchBlueprint(
        @Path(value = "groupUrl", encoded = true) groupUrl: String,
        @Header("Authorization") authHeader: String
    ): Call<ResponseWrapper<Blueprint>>


    /**
     * Factory for creating instances of the [ManagementApi] interface
     * using the given base URL or, if none is given, the environment URL of the context.
     */
    companion object ManagementApiFactory {
        // A null baseUrl falls back to the environment URL derived from the context, and Retrofit
        // creates a new API proxy on every call.
        fun createApi(context: Context, baseUrl: String? = null): ManagementApi {
            return HttpClientFactory.getClient(
                baseUrl ?: DeviceUtils.getEnvironmentUrlFromContext(context)
            ).create(ManagementApi::class.java)
        }
    }
}
