/*
 * Declares two Retrofit GET endpoints that each return a HelperConfig for the release channel sent
 * as the releaseChannel query parameter.
 */
package com.alviza.installer.api;

import com.alviza.installer.HelperConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateService {
    @GET("dpc-version-info")
    Call<HelperConfig> getDpcVersionInfo(@Query("releaseChannel") String releaseChannel);

    @GET("dpc-modules-info")
    Call<HelperConfig> getDpcModulesInfo(@Query("releaseChannel") String releaseChannel);
}
