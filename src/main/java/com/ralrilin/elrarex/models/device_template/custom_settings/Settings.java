/*
 * Gson model for a settings object that holds three lists of KeyPair entries, one for each of the
 * JSON keys global, secure and system. A list stays null when its key is absent from the JSON, so
 * callers must check it before iterating.
 */
package com.ralrilin.elrarex.models.device_template.custom_settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Settings {
    @SerializedName("global")
    @Expose
    private List<KeyPair> global = null;
    @SerializedName("secure")
    @Expose
    private List<KeyPair> secure = null;
    @SerializedName("system")
    @Expose
    private List<KeyPair> system = null;

    public List<KeyPair> getGlobal() {
        return global;
    }

    public List<KeyPair> getSecure() {
        return secure;
    }

    public List<KeyPair> getSystem() {
        return system;
    }

    public void setGlobal(List<KeyPair> global) {
        this.global = global;
    }

    public void setSecure(List<KeyPair> secure) {
        this.secure = secure;
    }

    public void setSystem(List<KeyPair> system) {
        this.system = system;
    }
}
