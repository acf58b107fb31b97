/*
 * Gson payload that collects one status report: shutdown, power, memory, network, USB, CPU,
 * Bluetooth, data usage, settings, geofence, location, security, socket and OTA sections, plus an
 * update reason. Each section is a public field that callers fill before serialization. Gson omits
 * null sections unless it was built with serializeNulls.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.selvarex_monitoring.SecurityInfo;
import com.ralrilin.elrarex.models.telemetry_models.SocketList;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusInfoData {

    @SerializedName("shutdownEvent")
    @Expose
    public ShutDownEvent shutdownEvent;

    @SerializedName("powerManagementEvent")
    @Expose
    public PowerManagementEvent powerManagementEvent;

    @SerializedName("memoryEvents")
    @Expose
    public ArrayList<MemoryEvent> memoryEvents;

    @SerializedName("networkEvent")
    @Expose
    public NetworkEvent networkEvent;

    @SerializedName("attachedUSBDevices")
    public AttachedUSBDevices attachedUSBDevices;

    @SerializedName("cpuStats")
    public CPUStats cpuStats;

    @SerializedName("bluetoothStats")
    @Expose
    public BluetoothStats bluetoothStats;

    @SerializedName("dataUsageStats")
    @Expose
    public DataUsageInfo dataUsageStats;

    @SerializedName("deviceSettings")
    @Expose
    public DeviceSettings deviceSettings;

    @SerializedName("geoFenceEvent")
    @Expose
    public ArrayList<GeofenceEvent> geoFenceEvent;

    @SerializedName("locationEvent")
    @Expose
    public LocationEvent locationEvent;

    @SerializedName("securityStatus")
    @Expose
    public SecurityInfo securityStatus;

    /**
     * Starts as null explicitly; the copy constructor of DeviceStatusInfoDataNew does not carry it
     * over.
     */
    @SerializedName("blueprintDetails")
    @Expose
    public BlueprintDetails blueprintDetails = null;

    @SerializedName("sockets")
    @Expose
    public List<SocketList.Socket> sockets;

    @SerializedName("updateReason")
    @Expose
    public String updateReason;

    @SerializedName("foundationOtaEvents")
    @Expose
    public List<FoundationOtaEventModel> foundationOtaEvents;

    public ShutDownEvent getShutdownEvent() {
        return shutdownEvent;
    }
}
