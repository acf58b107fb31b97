/*
 * Gson model of one memory reading: event type, time, a size in megabytes and a binaryPrefix flag.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemoryEvent {

    @SerializedName("eventType")
    @Expose
    public String eventType;
    @SerializedName("createTime")
    @Expose
    public String createTime;
    @SerializedName("countInMb")
    @Expose
    public Number countInMb;
    /**
     * Reads as false when the key is absent.
     */
    @SerializedName("binaryPrefix")
    @Expose
    public boolean binaryPrefix;

}
