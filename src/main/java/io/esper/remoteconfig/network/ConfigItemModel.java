package io.esper.remoteconfig.network;

import com.google.gson.annotations.SerializedName;

/**
 * One remote config entry of a sync response; DatabaseHelper stores it as a key/value row.
 */
public class ConfigItemModel {
    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
