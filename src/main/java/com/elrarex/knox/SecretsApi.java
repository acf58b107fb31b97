/*
 * Retrofit GET for Knox secrets that sends the token unchanged as the Authorization header.
 */
package com.elrarex.knox;

import com.elrarex.knox.model.SecretsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface SecretsApi {
    @GET("/api/secrets/knox/")
    Call<SecretsResponse> fetchSecrets(@Header("Authorization") String token);
}
