/*
 * Holds device identifiers and a passcode for a request body that Gson serializes under the
 * SerializedName names, and offers asMap as a reduced string-map view of the same data.
 */
package com.ralrilin.autoprovision.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ElsRequest {

  @SerializedName("imei1")
  @Expose
  private String imei1;

  @SerializedName("imei2")
  @Expose
  private String imei2;

  @SerializedName("serialNumber")
  @Expose
  private String serialNumber;

  @SerializedName("passcode")
  @Expose
  private String passcode;

  public ElsRequest() {
  }

  /**
   * super() only calls Object's constructor; the four values are stored as given, with no checks.
   */
  public ElsRequest(String imei1, String imei2, String serialNumber, String passcode) {
    super();
    this.imei1 = imei1;
    this.imei2 = imei2;
    this.serialNumber = serialNumber;
    this.passcode = passcode;
  }

  /**
   * Builds a new map holding only the identifiers that are non-null and non-empty, and never the
   * passcode; for example imei1 "A", imei2 null and serialNumber "S" give {imei1=A,
   * serialNumber=S}, and all three unset give an empty map.
   */
  public Map<String, String> asMap() {
    Map<String, String> map = new HashMap<>();
    if (!TextUtils.isEmpty(imei1)) {
      map.put("imei1", imei1);
    }
    if (!TextUtils.isEmpty(imei2)) {
      map.put("imei2", imei2);
    }
    if (!TextUtils.isEmpty(serialNumber)) {
      map.put("serialNumber", serialNumber);
    }
    return map;
  }
  public String getImei1() {
    return imei1;
  }

  public String getImei2() {
    return imei2;
  }

  public String getPasscode() {
    return passcode;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setImei1(String imei1) {
    this.imei1 = imei1;
  }

  public void setImei2(String imei2) {
    this.imei2 = imei2;
  }

  public void setPasscode(String passcode) {
    this.passcode = passcode;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

}
