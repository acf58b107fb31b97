package com.ralrilin.autoprovision.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The endpoint the lookup service names for a device: the environment name that the enterprise
 * API is built from, and the token to call it with (absent until a PIN or login provides one).
 */
public class Endpoint {

  @SerializedName("name")
  @Expose
  private String name;
  @SerializedName("authToken")
  @Expose
  private String authToken;

  public String getName() {
    return name;
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }
}
