/*
 * Gson model of the current Wi-Fi link: SSID and BSSID strings, with frequency, link speed and
 * signal strength as Number values that stay null when omitted.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiNetworkInfo {

    @SerializedName("wifiSSID")
    @Expose
    public String wifiSSID;
    @SerializedName("frequency")
    @Expose
    public Number frequency;
    @SerializedName("linkSpeed")
    @Expose
    public Number linkSpeed;
    @SerializedName("signalStrength")
    @Expose
    public Number signalStrength;
    @SerializedName("bssid")
    @Expose
    public String bssid;

}
