/*
 * Gson model of one Bluetooth device whose identity, for equals and hashCode, is its MAC address
 * alone.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTDevice {

    public BTDevice() {
    }

    public BTDevice(String mac) {
        super();
        this.macAddress = mac;
    }

    @SerializedName("macAddress")
    @Expose
    public String macAddress;
    @SerializedName("deviceName")
    @Expose
    public String deviceName;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BTDevice)) {
            return false;
        }

        BTDevice obj = (BTDevice) o;

        // The name is ignored, so the same MAC with a different deviceName still counts as equal;
        // a null macAddress on the receiver throws NullPointerException here.
        return this.macAddress.equals(obj.macAddress);
    }

    @Override
    public int hashCode() {
        return this.macAddress.hashCode();
    }
}
