/*
 * Declares the paged Retrofit call that lists an enterprise's authorized applications, and a
 * factory that builds it against the current environment URL.
 */
package com.ralrilin.elrarex.api

import com.ralrilin.SelvarexApplication
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApplicationApi {
    /**
     * Kotlin callers may omit isHidden and limit, but offset has no default and must be passed; a
     * null offset leaves that parameter out of the query string.
     */
    @GET("/api/enterprise/{enterpriseId}/applications-minimal/")
    @JvmSuppressWildcards
    fun getAuthorizedAppList(
        @Path(encoded = true, value = "enterpriseId") enterpriseId: String,
        @Query("is_hidden") isHidden: Boolean = false,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int?
    ): Call<ApplicationResponse>

    companion object {
        fun getApplicationApi(): ApplicationApi {
            val url =
                DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.context)
            return HttpClientFactory.getClient(url).create(ApplicationApi::class.java)
        }
    }
}
