package com.ralrilin.elrarex.models.telemetry_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelvarexAPIMetrics {

    @Expose
    @SerializedName("device_name")
    private String deviceName;

    /** The url that was hit for the given timestamp. */
    @Expose
    @SerializedName("endpoint_url")
    private String endPointURL;

    private int id;

    /** The http method for the given url. */
    @Expose
    @SerializedName("method")
    private String method;

    /** The http response code for the given url for the given timestamp */
    @Expose
    @SerializedName("response_code")
    private int responseCode;

    /** Response time for the given url for the given timestamp */
    @Expose
    @SerializedName("response_time")
    private double responseTime;

    /** The tenant name */
    @Expose
    @SerializedName("tenant_name")
    private String tenantName;

    /** The timestamp of the API call */
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    public String getDeviceName() {
        return deviceName;
    }

    public String getEndPointURL() {
        return endPointURL;
    }

    public int getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public double getResponseTime() {
        return responseTime;
    }

    public String getTenantName() {
        return tenantName;
    }

    /**
     * Kept as a long, so a millisecond epoch value does not overflow.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setEndPointURL(String endPointURL) {
        this.endPointURL = endPointURL;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseTime(double responseTime) {
        this.responseTime = responseTime;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
