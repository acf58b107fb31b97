package com.ralrilin.elrarex.api;

import com.ralrilin.elrarex.models.RemoteADBCertsModel;
import com.ralrilin.elrarex.models.WallpaperInfo;
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationResponse;
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationVersion;
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationVersionResponse;
import com.ralrilin.elrarex.models.csdk.CsdkSecretsOuterModel;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.login_models.User;
import com.ralrilin.elrarex.models.mqtt.MqttSecretsOuterModel;
import com.ralrilin.elrarex.models.policy_models.PolicyResponse;
import com.ralrilin.elrarex.models.token_models.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EnterpriseApi {

  /**
   * Several methods here take a full path in one {…} segment. With encoded = true Retrofit leaves
   * its slashes unescaped, so callers must pass paths already URL-encoded.
   */
  @GET("{url}")
    Call<PolicyResponse> getPolicy(@Header("Authorization") String authHeader,
                                                        @Path(value = "url", encoded = true) String policyUrl);

  /**
   * build_number is also encoded = true, so it is sent exactly as given, with no escaping.
   */
  @GET("/api/v1/enterprise/{enterpriseId}/application/{applicationId}/version/")
    Call<ApplicationVersionResponse> getApplicationVersion(@Header("Authorization")
                                                                                String authHeader, @Path(value = "enterpriseId",
                                                                                encoded = true) String enterpriseId,
                                                                        @Path(value = "applicationId", encoded = true) String applicationId,
                                                                        @Query(value = "build_number", encoded = true) String buildNumber);

  @FormUrlEncoded
  @PATCH("{remoteAdbUrl}")
    Call<RemoteADBCertsModel> postRemoteAdbCerts(@Header("Authorization") String authHeader, @Field("device_certificate")
                                                                                     String certificate, @Path(value = "remoteAdbUrl",
                                                                              encoded = true) String remoteAdbUrl);

  /**
   * The action=autogen query is part of the literal path and is sent as written. The user goes as
   * the request body.
   */
  @POST("/api/user/?action=autogen")
    Call<TokenResponse> getToken(@Header("Authorization") String authHeader, @Body User user);

  @GET("/api/secrets/mqtt/")
    Call<MqttSecretsOuterModel> getMqttSecrets(@Header("Authorization") String authHeader);

  @GET("{remoteAdbUrl}")
    Call<RemoteADBCertsModel> getRemoteAdbCerts(@Header("Authorization") String authHeader, @Path(value = "remoteAdbUrl",
                                                                          encoded = true) String remoteAdbUrl);

  /**
   * Retrofit appends package_name, escaped, after the fixed package_name_exact=true query. The
   * enterprise value is a path, not a bare id.
   */
  @GET("{enterpriseUrl}/application/?package_name_exact=true")
    Call<ApplicationResponse> getApplicationByPackage(@Header("Authorization") String authHeader, @Path(value = "enterpriseUrl", encoded = true) String enterpriseId,
                                                                               @Query("package_name") String packageName);

  @GET("{url}")
    Call<DeviceTemplate> getTemplate(@Header("Authorization") String authHeader,
                                                      @Path(value = "url", encoded = true) String templateUrl);

  @GET("{appUrl}")
    Call<ApplicationVersion> getApplicationVersionByUrl(@Header("Authorization") String authHeader, @Path(value = "appUrl", encoded = true) String applicationUrl);

  /**
   * get the  wallpaper details
   *
   * @param enterpriseId enterprise id of the current enterprise
   * @param wallpaperId  wallpaper id of the wallpaper set for the device
   */
  @GET("/api/v1/enterprise/{enterpriseId}/wallpaper/{wallpaperId}/")
    Call<WallpaperInfo> getWallpaper(@Header("Authorization") String authHeader,
                                     @Path(value = "enterpriseId", encoded = true) String enterpriseId,
                                     @Path(value = "wallpaperId", encoded = true) String wallpaperId);

  /**
   * deviceModel is escaped by Retrofit, unlike the encoded path values above.
   */
  @GET("/api/secrets/csdk")
  Call<CsdkSecretsOuterModel> getCsdkSecrets(@Header("Authorization") String authHeader, @Query("deviceModel") String deviceModel);

}
