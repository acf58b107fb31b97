/*
 * Gson model of the mobile network state: status, type, operator and SIM operator lists, IPv4 and
 * IPv6 addresses, SIM count and signal strength, mostly as strings.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CellularNetworkInfo {

    @SerializedName("mobileNetworkStatus")
    @Expose
    public String mobileNetworkStatus;
    @SerializedName("networkType")
    @Expose
    public String networkType;
    @SerializedName("networkOperator")
    @Expose
    public ArrayList<String> networkOperator;
    @SerializedName("mobileIPv4")
    @Expose
    public String mobileIPv4;
    @SerializedName("mobileIPv6")
    @Expose
    public String mobileIPv6;
    /**
     * Declared as Number rather than as a primitive, so a missing key leaves it null instead of 0.
     */
    @SerializedName("numberOfSim")
    @Expose
    public Number numberOfSim;
    @SerializedName("signalStrength")
    @Expose
    public String signalStrength;
    @SerializedName("simOperator")
    @Expose
    public ArrayList<String> simOperator;

}
