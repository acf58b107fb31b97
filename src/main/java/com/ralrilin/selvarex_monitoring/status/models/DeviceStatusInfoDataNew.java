/*
 * Extends the status payload with five free-form maps of extra security, system, application, call
 * restriction and custom settings data; Gson serializes these alongside every inherited section.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DeviceStatusInfoDataNew extends DeviceStatusInfoData {

    /**
     * By default Gson reads nested JSON objects into these maps as maps and reads JSON numbers as
     * Double.
     */
    @SerializedName("additionalSecurityInfo")
    @Expose
    public Map<String, Object> additionalSecurityInfo;

    @SerializedName("additionalSystemInfo")
    @Expose
    public Map<String, Object> additionalSystemInfo;

    @SerializedName("additionalApplicationInfo")
    @Expose
    public Map<String, Object> additionalApplicationInfo;

    @SerializedName("callRestrictionsInfo")
    @Expose
    public Map<String, Object> callRestrictionsInfo;

    @SerializedName("customSettingsInfo")
    @Expose
    public Map<String, Object> customSettingsInfo;

    public DeviceStatusInfoDataNew() {

    }

    /**
     * Shallow copy: the new object shares the original's lists and objects, so a change to one
     * list shows in both. blueprintDetails, foundationOtaEvents and the five maps are not copied
     * and start as null.
     */
    public DeviceStatusInfoDataNew(DeviceStatusInfoData original) {
        this.powerManagementEvent = original.powerManagementEvent;
        this.memoryEvents = original.memoryEvents;
        this.networkEvent = original.networkEvent;
        this.attachedUSBDevices = original.attachedUSBDevices;
        this.cpuStats = original.cpuStats;
        this.bluetoothStats = original.bluetoothStats;
        this.dataUsageStats = original.dataUsageStats;
        this.deviceSettings = original.deviceSettings;
        this.geoFenceEvent = original.geoFenceEvent;
        this.locationEvent = original.locationEvent;
        this.securityStatus = original.securityStatus;
        this.shutdownEvent = original.shutdownEvent;
        this.sockets = original.sockets;
        this.updateReason = original.updateReason;
    }
}
