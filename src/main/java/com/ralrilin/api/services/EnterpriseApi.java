/*
 * Declares the Retrofit calls for the enterprise server: a form-encoded login that returns a
 * LoginResponse, and a fetch of a DeviceTemplate from a path the caller builds, sent with an
 * Authorization header.
 */
package com.ralrilin.api.services;

import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.login_models.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EnterpriseApi {
    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path in the
     * base URL is dropped.
     */
    @POST("/api/login/")
    @FormUrlEncoded
    Call<LoginResponse> login(@Field("username") String username, @Field("password") String password);

    /**
     * With encoded = true the url value is inserted unchanged, so its slashes stay path
     * separators; the Authorization value is sent exactly as given.
     */
    @GET("{url}")
    Call<DeviceTemplate> getTemplate(@Header("Authorization") String authorization, @Path(encoded = true, value = "url") String url);
}
