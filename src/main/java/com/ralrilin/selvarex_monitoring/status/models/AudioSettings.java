/*
 * Gson model that pairs an audio stream name with its volume level; volumeLevel stays 0 when the
 * key is absent.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioSettings {

    @SerializedName("audioStream")
    @Expose
    public String audioStream;
    @SerializedName("volumeLevel")
    @Expose
    public int volumeLevel;

}
