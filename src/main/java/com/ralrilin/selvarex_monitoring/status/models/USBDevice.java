/*
 * Gson model of one USB device: path, numeric device, vendor and product ids, class and subclass,
 * plus manufacturer, product, version and serial strings.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class USBDevice {

    @SerializedName("devicePath")
    @Expose
    public String devicePath;
    /**
     * These int fields read as 0 when their key is absent, so a 0 cannot be told apart from a
     * missing value.
     */
    @SerializedName("deviceId")
    @Expose
    public int deviceId;
    @SerializedName("vendorId")
    @Expose
    public int vendorId;
    @SerializedName("productId")
    @Expose
    public int productId;
    @SerializedName("deviceClass")
    @Expose
    public int deviceClass;
    @SerializedName("deviceSubclass")
    @Expose
    public int deviceSubclass;
    @SerializedName("manufacturerName")
    @Expose
    public String manufacturerName;
    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("deviceVersion")
    @Expose
    public String deviceVersion;
    @SerializedName("serialNumber")
    @Expose
    public String serialNumber;

}
