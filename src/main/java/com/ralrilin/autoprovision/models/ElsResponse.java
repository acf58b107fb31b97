/*
 * Holds a Gson-parsed response carrying a device template id, an enterprise id and an Endpoint,
 * with two checks callers can run before relying on the parsed fields.
 */
package com.ralrilin.autoprovision.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ElsResponse {

  @SerializedName("deviceTemplateId")
  @Expose
  private String deviceTemplateId;
  @SerializedName("endpoint")
  @Expose
  private Endpoint endpoint;
  @SerializedName("enterpriseId")
  @Expose
  private String enterpriseId;


  public String getDeviceTemplateId() {
    return deviceTemplateId;
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }

  public String getEnterpriseId() {
    return enterpriseId;
  }

  /**
   * True only when an endpoint is present and its auth token is non-null and non-empty.
   */
  public boolean hasAuthToken() {
    return endpoint != null && !TextUtils.isEmpty(endpoint.getAuthToken());
  }

  /**
   * Checks only for null, so empty strings pass, and it does not look at the auth token.
   */
  public boolean hasCompleteInfo() {
    return endpoint != null
        && enterpriseId != null
        && deviceTemplateId != null;
  }

  public void setDeviceTemplateId(String deviceTemplateId) {
    this.deviceTemplateId = deviceTemplateId;
  }

  public void setEndpoint(Endpoint endpoint) {
    this.endpoint = endpoint;
  }

  public void setEnterpriseId(String enterpriseId) {
    this.enterpriseId = enterpriseId;
  }
}
