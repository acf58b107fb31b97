/*
 * Gson-mapped result of a device lookup. Six JSON keys are bound to private fields, each with a
 * getter and a setter. The IMEI and state are held as Number, so callers pick the numeric width
 * when they read them, for example with intValue or longValue.
 */
package com.ralrilin.selvarex_monitoring.models.devicelookup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceLookupResult {

    @Expose
    @SerializedName("api_level")
    private Integer apiLevel;

    @Expose
    @SerializedName("fcm_id")
    private String fcmId;

    @Expose
    @SerializedName("imei")
    private Number imei;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("state")
    private Number state;

    @Expose
    @SerializedName("url")
    private String url;

    public Integer getApiLevel() {
        return apiLevel;
    }

    public String getFcmId() {
        return fcmId;
    }

    public Number getImei() {
        return imei;
    }

    public String getName() {
        return name;
    }

    public Number getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setApiLevel(Integer apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    public void setImei(Number imei) {
        this.imei = imei;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes an Integer although the field and getter use Number. A value set here reads back as an
     * Integer, while a deserialized value may be another Number type.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
