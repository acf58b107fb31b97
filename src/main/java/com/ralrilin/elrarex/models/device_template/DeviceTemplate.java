package com.ralrilin.elrarex.models.device_template;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device template the server sends: its id, name and template body.
 */
public class DeviceTemplate {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("template")
    private Template template;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Template getTemplate() {
        return template;
    }
}
