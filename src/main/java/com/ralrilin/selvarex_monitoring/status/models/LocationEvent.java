/*
 * Gson model of a location event whose time, type, latitude, altitude and longitude are all kept
 * as strings rather than numbers.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationEvent {

    @SerializedName("createTime")
    @Expose
    public String createTime;
    @SerializedName("eventType")
    @Expose
    public String eventType;
    @SerializedName("locationLats")
    @Expose
    public String locationLats;
    @SerializedName("locationAlts")
    @Expose
    public String locationAlts;
    @SerializedName("locationLongs")
    @Expose
    public String locationLongs;

}
