package com.ralrilin.elrarex.api;

import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface StatusReportApi {

  /**
   * The path has no leading slash, so Retrofit resolves it under the base URL's path.
   */
  @Headers("Content-Type: application/json; charset=utf-8")
  @POST("status-report/")
  Call<JSONArray> postStatusReport(@Body RequestBody requestBody);
}
