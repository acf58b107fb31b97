/*
 * Gson model of a settings snapshot: radio toggles, rotation and GPS state, screen timeout,
 * brightness, per-stream audio levels and ADB options.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceSettings {

    /**
     * Primitive fields such as this one read as false or 0 when the JSON omits their key, so an
     * absent value and an off value look the same.
     */
    @SerializedName("bluetoothState")
    @Expose
    public boolean bluetoothState;
    @SerializedName("wifiState")
    @Expose
    public boolean wifiState;
    @SerializedName("rotationState")
    @Expose
    public String rotationState;
    @SerializedName("gpsState")
    @Expose
    public String gpsState;
    @SerializedName("screenOffTimeout")
    @Expose
    public long screenOffTimeout;
    @SerializedName("brightnessScale")
    @Expose
    public int brightnessScale;
    @SerializedName("audioSettings")
    @Expose
    public ArrayList<AudioSettings> audioSettings;
    @SerializedName("adbEnabled")
    @Expose
    public boolean adbEnabled;
    @SerializedName("remoteAdbEnabled")
    @Expose
    public boolean remoteAdbEnabled;
    @SerializedName("useOnlySavedAp")
    @Expose
    public boolean useOnlySavedAp;
    @SerializedName("remoteAdbIp")
    @Expose
    public String remoteAdbIp;
    @SerializedName("remoteAdbPort")
    @Expose
    public int remoteAdbPort;
    /**
     * A boxed Long, unlike the other numeric fields, so it can be null when the key is missing.
     */
    @SerializedName("adbTimeout")
    @Expose
    public Long adbTimeout;

}
