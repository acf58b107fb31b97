/*
 * Gson model of the adapter's own MAC address plus lists of connected and paired BTDevice entries,
 * which compare by MAC alone.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BluetoothStats {

    @SerializedName("bluetoothMac")
    @Expose
    public String bluetoothMac;
    @SerializedName("connectedDevices")
    @Expose
    public List<BTDevice> connectedDevices;
    @SerializedName("pairedDevices")
    @Expose
    public List<BTDevice> pairedDevices;

}
