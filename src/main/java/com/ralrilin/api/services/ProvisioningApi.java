/*
 * Declares two calls to the provisioning servers: a GET of enterprise details wrapped in
 * ResponseWrapper that takes arbitrary query parameters, and a POST of an ElsRequest body that
 * returns an ElsResponse.
 */
package com.ralrilin.api.services;

import com.ralrilin.autoprovision.models.ElsRequest;
import com.ralrilin.autoprovision.models.ElsResponse;
import com.ralrilin.autoprovision.models.EnterpriseDetails;
import com.ralrilin.autoprovision.models.ResponseWrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ProvisioningApi {
    /**
     * There is no leading slash, so the path is appended to the base URL's own path, which is why
     * ProvisioningApiFactory's base URLs end in a slash.
     */
    @GET("v3/kserv/")
    Call<ResponseWrapper<EnterpriseDetails>> getEnterpriseDetails(@QueryMap Map<String, String> query);

    @POST("v2/kserv")
    Call<ElsResponse> postElsRequest(@Body ElsRequest elsRequest);
}
