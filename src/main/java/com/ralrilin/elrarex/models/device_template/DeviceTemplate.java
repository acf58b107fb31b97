package com.ralrilin.elrarex.models.device_template;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device template the server sends: its template body.
 */
public class DeviceTemplate {
    @Expose
    @SerializedName("template")
    private Template template;

    public Template getTemplate() {
        return template;
    }
}
