/*
 * Gson model of one network snapshot: the active connection, Ethernet state, nested Wi-Fi and
 * cellular details, interface name, time, DNS and IP lists, up and down speeds, and saved Wi-Fi
 * networks.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.selvarex.commons.models.ConfiguredWifiNetwork;

import java.util.ArrayList;
import java.util.List;

public class NetworkEvent {

    @SerializedName("currentActiveConnection")
    @Expose
    public String currentActiveConnection;
    @SerializedName("ethernetState")
    @Expose
    public String ethernetState;
    @SerializedName("wifiNetworkInfo")
    @Expose
    public WifiNetworkInfo wifiNetworkInfo;
    @SerializedName("cellularNetworkInfo")
    @Expose
    public CellularNetworkInfo cellularNetworkInfo;
    @SerializedName("interfaceName")
    @Expose
    public String interfaceName;
    @SerializedName("createTime")
    @Expose
    public String createTime;
    @SerializedName("dns")
    @Expose
    public ArrayList<String> dns;
    @SerializedName("ipAddress")
    @Expose
    public ArrayList<String> ipAddress;
    /**
     * Primitive longs, so a missing key reads as 0.
     */
    @SerializedName("dataSpeedDown")
    @Expose
    public long dataSpeedDown;
    @SerializedName("dataSpeedUp")
    @Expose
    public long dataSpeedUp;
    /**
     * Saved networks as plain strings; configuredWifiNetworksV2 below uses ConfiguredWifiNetwork
     * objects under a separate key, and Gson writes whichever of the two is non-null.
     */
    @SerializedName("configuredWifiNetworks")
    @Expose
    public List<String> configuredWifiNetworks;

    @SerializedName("ipv4Addresses")
    @Expose
    public List<String> ipv4Addresses;
    @SerializedName("ipv6Addresses")
    @Expose
    public List<String> ipv6Addresses;
    @SerializedName("configuredWifiNetworksV2")
    @Expose
    public List<ConfiguredWifiNetwork> configuredWifiNetworksV2;

}
