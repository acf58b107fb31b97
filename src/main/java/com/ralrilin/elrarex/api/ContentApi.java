package com.ralrilin.elrarex.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ContentApi {

  /**
   * The leading slash makes this path absolute from the host, ignoring any path in the base URL.
   */
  @GET("/api/v0/enterprise/{enterpriseId}/content/{contentId}")
  Call<ResponseBody> getContent(@Header("Authorization") String authHeader, @Path(value = "enterpriseId", encoded = true) String enterpriseId,
                   @Path(value = "contentId", encoded = true) String contentId);

  /**
   * With encoded = true the value is inserted unescaped, so a whole relative path with slashes can
   * be passed.
   */
  @GET("{url}")
  Call<ResponseBody> getContentFromUrl(@Header("Authorization") String authHeader, @Path(value = "url", encoded = true) String downloadUrl);

  /***
   * Initiate the download of a file
   * @param fileUrl String - full url of the file
   * @return retrofit2.Call
   */
  @GET("{fileUrl}")
  Call<ResponseBody> downloadFile(@Path(value = "fileUrl", encoded = true) String fileUrl);

}
