/*
 * Gson model for the parameters of a launch step: a component name, a launch type, an intent
 * action and intent data, a service type, a map of extras and an integer flags value. The strings
 * have no defaults and no checks, so any of them can be null after parsing. Extras and flags start
 * with defaults that apply whenever their keys are missing.
 */
package com.ralrilin.elrarex.models.device_template.script_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

public class LaunchParams {
    @SerializedName("componentName")
    @Expose
    private String componentName;
    @SerializedName("launchType")
    @Expose
    private String launchType;
    @SerializedName("intentAction")
    @Expose
    private String intentAction;
    @SerializedName("intentData")
    @Expose
    private String intentData;
    @SerializedName("serviceType")
    @Expose
    private String serviceType;
    /**
     * Starts as an empty map, so a JSON with no extras key leaves no null here. That default is
     * immutable, so callers must install a new map through setExtras rather than put entries into
     * it.
     */
    @SerializedName("extras")
    @Expose
    private Map<String, Object> extras = Collections.emptyMap();
    /**
     * Stays -1 when the JSON has no flags key, which keeps a missing value apart from an explicit
     * 0.
     */
    @SerializedName("flags")
    @Expose
    private int flags = -1;

    public String getComponentName() {
        return componentName;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public String getIntentData() {
        return intentData;
    }

    public String getLaunchType() {
        return launchType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /**
     * Accepts null, which replaces the empty-map default.
     */
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public void setIntentData(String intentData) {
        this.intentData = intentData;
    }

    public void setLaunchType(String launchType) {
        this.launchType = launchType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
