/*
 * Declares the Retrofit endpoints for a device record, its status, its group, token info and
 * feature flags. Each method returns a Call that does nothing until the caller runs execute or
 * enqueue. Every method takes the raw Authorization header value. All but getTokenInfo get their
 * path whole from the caller through an encoded @Path, so slashes in it are kept and it resolves
 * against the Retrofit base URL.
 */
package com.ralrilin.selvarex_monitoring.api;

import com.ralrilin.lazy.RequestTag;
import com.ralrilin.selvarex_monitoring.DeviceProperties.ProvisioningDeviceData;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.selvarex_monitoring.models.TokenInfo;
import com.ralrilin.selvarex_monitoring.models.devicelookup.DeviceLookupResponse;
import com.ralrilin.selvarex_monitoring.status.models.DeviceStatusInfo;
import com.ralrilin.elrarex.feature.model.FeatureFlagsGetResponse;
import com.ralrilin.elrarex.feature.model.FeatureFlagsModel;
import com.ralrilin.elrarex.feature.model.FeatureFlagsResponse;
import com.ralrilin.elrarex.models.DeviceGroupDetails;

import retrofit2.http.PUT;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;

public interface DeviceApi {
    @PATCH("{deviceStatusUrl}")
    Call<DeviceStatusInfo> patchDeviceStatus(@Header("Authorization") String authorization, @Header("command") String command, @Path(encoded = true, value = "deviceStatusUrl") String deviceStatusUrl, @Body DeviceStatusInfo deviceStatusInfo, @Tag RequestTag requestTag);

    /**
     * Sends the whole ProvisioningDeviceData as the body through Retrofit's configured converter;
     * postDeviceProperties and patchDeviceProperties send the same body with POST and PATCH.
     */
    @PUT("{deviceUrl}")
    Call<DevicePropertiesResponse> replaceDeviceProperties(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Body ProvisioningDeviceData provisioningDeviceData);

    /**
     * The policy goes out as a form field, so the PUT body is "policy=..." rather than a converted
     * object.
     */
    @FormUrlEncoded
    @PUT("{deviceUrl}")
    Call<DevicePropertiesResponse> updateDevicePolicy(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Field("policy") String policy);

    /**
     * Form fields are written with toString, so state 3 and false give the body
     * "state=3&emm_enrolled=false".
     */
    @FormUrlEncoded
    @PUT("{deviceUrl}")
    Call<DevicePropertiesResponse> updateDeviceState(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Field("state") Number state, @Field("emm_enrolled") boolean emmEnrolled);

    @POST("{deviceUrl}")
    Call<DevicePropertiesResponse> postDeviceProperties(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Body ProvisioningDeviceData provisioningDeviceData);

    @PATCH("{deviceUrl}")
    Call<DevicePropertiesResponse> patchDeviceProperties(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Body ProvisioningDeviceData provisioningDeviceData);

    @GET("{deviceUrl}")
    Call<DeviceLookupResponse> getDevice(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl, @Query("suid") String suid, @Query("suid_new") String suidNew);

    @GET("{deviceUrl}")
    Call<DevicePropertiesResponse> fetchDeviceProperties(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl);

    @DELETE("{deviceUrl}")
    Call<String> deleteDevice(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl);

    /**
     * "group/" is appended straight after the caller's path, so deviceUrl must end in a slash:
     * "devices/7/" becomes "devices/7/group/".
     */
    @GET("{deviceUrl}group/")
    Call<DeviceGroupDetails> getDeviceGroup(@Header("Authorization") String authorization, @Path(encoded = true, value = "deviceUrl") String deviceUrl);

    /**
     * The leading slash makes this path absolute, so it replaces any path part of the base URL and
     * keeps only its host.
     */
    @GET("/api/v1/token-info/")
    Call<TokenInfo> getTokenInfo(@Header("Authorization") String authorization);

    /**
     * The limit=1 query is part of the template, so it is sent on every call after the caller's
     * path.
     */
    @GET("{featureFlagsUrl}?limit=1")
    Call<FeatureFlagsGetResponse> getFeatureFlags(@Header("Authorization") String authorization, @Path(encoded = true, value = "featureFlagsUrl") String featureFlagsUrl);

    /**
     * Despite its name this sends a PUT; patchFeatureFlags sends the same model with PATCH.
     */
    @PUT("{featureFlagsUrl}")
    Call<FeatureFlagsResponse> postFeatureFlags(@Header("Authorization") String authorization, @Path(encoded = true, value = "featureFlagsUrl") String featureFlagsUrl, @Body FeatureFlagsModel featureFlagsRequest);

    @PATCH("{featureFlagsUrl}")
    Call<FeatureFlagsResponse> patchFeatureFlags(@Header("Authorization") String authorization, @Path(encoded = true, value = "featureFlagsUrl") String featureFlagsUrl, @Body FeatureFlagsModel featureFlagsRequest);
}
