/*
 * Declares the Retrofit endpoints for creating, listing and updating one device's managed app
 * configurations under an enterprise, and builds an implementation through the companion getter.
 * Each method returns a Retrofit Call that the caller must execute or enqueue; no request is sent
 * when the method is invoked.
 */
package com.ralrilin.elrarex.api

import com.ralrilin.SelvarexApplication
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.models.ManagedAppConfigurationList
import com.ralrilin.elrarex.models.ManagedAppConfigurationRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AppConfigApi {
    /**
     * Path values marked encoded are substituted as given, so callers must pass IDs that are
     * already URL-safe; the same holds for the other two methods.
     */
    @POST("/api/enterprise/{enterpriseId}/device/{deviceId}/appconfig/")
    @JvmSuppressWildcards
    fun createAppConfiguration(
        @Path(encoded = true, value = "enterpriseId") enterpriseId: String?,
        @Path(encoded = true, value = "deviceId") deviceId: String?,
        @Body request: ManagedAppConfigurationRequest?
    ): Call<ManagedAppConfigurationRequest?>?

    @GET("api/enterprise/{enterpriseId}/device/{deviceId}/appconfig/")
    @JvmSuppressWildcards
    fun getAppConfigurations(
        @Path(encoded = true, value = "enterpriseId") enterpriseId: String?,
        @Path(encoded = true, value = "deviceId") deviceId: String?,
        @Query("package_name") packageName: String?
    ): Call<ManagedAppConfigurationList?>?

    @PUT("/api/enterprise/{enterpriseId}/device/{deviceId}/appconfig/{appConfigId}/")
    @JvmSuppressWildcards
    fun updateAppConfiguration(
        @Path(encoded = true, value = "enterpriseId") enterpriseId: String?,
        @Path(encoded = true, value = "deviceId") deviceId: String?,
        @Path(encoded = true, value = "appConfigId") appConfigId: String?,
        @Body request: ManagedAppConfigurationRequest?
    ): Call<ManagedAppConfigurationRequest?>?

    companion object {
        // The getter runs on every access, so each read looks up the environment URL from the
        // application context at that moment and creates a new proxy from the client returned for
        // it.
        val api: AppConfigApi
            get() {
                val url =
                    DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.context)
                return HttpClientFactory.getClient(url).create(AppConfigApi::class.java)
            }
    }
}
