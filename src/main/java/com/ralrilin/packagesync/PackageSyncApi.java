/*
 * Retrofit interface for three calls on one device's app list on the cloud: a partial upload of
 * app records, a bulk delete by package names, and a bulk delete of every app. Each method returns
 * an unexecuted Call with a raw ResponseBody. The path values are inserted as given, without URL
 * encoding.
 */
package com.ralrilin.packagesync;

import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Cloud endpoints for syncing the device's application list.
 */
public interface PackageSyncApi {

    /**
     * The array is sent as the request body, and action=partial is fixed in the path.
     */
    @POST("/api/enterprise/{enterpriseId}/device/{deviceId}/app/?action=partial")
    Call<ResponseBody> partialUpdateApps(
            @Path(value = "enterpriseId", encoded = true) String enterpriseId,
            @Path(value = "deviceId", encoded = true) String deviceId,
            @Body ApplicationInfo[] appInfo);

    /**
     * The caller joins names into one query value, for example "a,b,".
     */
    @DELETE("/api/enterprise/{enterpriseId}/device/{deviceId}/app/")
    @Headers("X-BULK-OPERATION: true")
    Call<ResponseBody> deleteAppsByNames(
            @Path(value = "enterpriseId", encoded = true) String enterpriseId,
            @Path(value = "deviceId", encoded = true) String deviceId,
            @Query("package_names") String names);

    /**
     * Same route with no query, so all app records are deleted.
     */
    @DELETE("/api/enterprise/{enterpriseId}/device/{deviceId}/app/")
    @Headers("X-BULK-OPERATION: true")
    Call<ResponseBody> deleteAllApps(
            @Path(value = "enterpriseId", encoded = true) String enterpriseId,
            @Path(value = "deviceId", encoded = true) String deviceId);

}
