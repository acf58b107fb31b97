/*
 * Envelope that pairs a device identifier string with its DeviceStatusInfoData payload and prints
 * itself as JSON.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.elrarex.utils.DpcBaseUtils;

public class DeviceStatusInfo {

    @SerializedName("data")
    @Expose
    public DeviceStatusInfoData data;

    @SerializedName("device")
    @Expose
    public String device;

    public DeviceStatusInfoData getData() {
        return data;
    }

    @Override
    public String toString() {
        // If DpcBaseUtils.toJson gives null, Object.toString is used instead, so this method does
        // not return null.
        String ret = DpcBaseUtils.toJson(this);
        if (ret == null) {
            ret = super.toString();
        }

        return ret;
    }
}
