/*
 * Gson model of power state: status, source, screen state, time and a BatteryStatus object.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.selvarex.commons.models.BatteryStatus;

public class PowerManagementEvent {

    @SerializedName("powerStatus")
    @Expose
    public String powerStatus;
    @SerializedName("powerSource")
    @Expose
    public String powerSource;
    @SerializedName("screenState")
    @Expose
    public String screenState;
    @SerializedName("createTime")
    @Expose
    public String createTime;
    @SerializedName("batteryStatus")
    public BatteryStatus batteryStatus;

}
