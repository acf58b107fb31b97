/*
 * Gson model that nests a list of USBDevice entries under the JSON key devices.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AttachedUSBDevices {

    @SerializedName("devices")
    @Expose

    public ArrayList<USBDevice> devices;

}
