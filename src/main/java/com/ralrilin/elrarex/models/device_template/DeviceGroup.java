package com.ralrilin.elrarex.models.device_template;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device group a template belongs to, named by its server url.
 */
public class DeviceGroup {
    @Expose
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
