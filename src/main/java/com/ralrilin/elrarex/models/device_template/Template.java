/*
 * Aggregates everything a device template carries: device settings, security and phone policies,
 * branding, application, device group, device policy and custom settings, each a nested object
 * that Gson fills under its own JSON key. The accessors are plain field reads and writes with no
 * validation, so any nested part may be null when the payload omits it, and callers must check
 * before descending into it. The template's own scalar data is limited to an id and the
 * launcherLessDpc flag.
 */
package com.ralrilin.elrarex.models.device_template;

import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Template {

    /**
     * Stored under the JSON key "settings"; the matching setter is setSettings, while the getter
     * is getDeviceSettings.
     */
    @Expose
    @SerializedName("settings")
    private DeviceSettings deviceSettings;

    @Expose
    @SerializedName("securityPolicy")
    private SecurityPolicy securityPolicy;

    @Expose
    @SerializedName("phonePolicy")
    private PhonePolicy phonePolicy;

    @Expose
    @SerializedName("application")
    private Application application;

    @Expose
    @SerializedName("brand")
    private Brand brand;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Primitive boolean: when the key is absent it reads as false, never null.
     */
    @Expose
    @SerializedName("launcherLessDpc")
    private boolean launcherLessDpc;

    @Expose
    @SerializedName("deviceGroup")
    private DeviceGroup deviceGroup;

    @Expose
    @SerializedName("devicePolicy")
    private DevicePolicy devicePolicy;

    @Expose
    @SerializedName("customSettingsConfig")
    private CustomSettings customSettingsConfig;

    public Application getApplication() {
        return application;
    }

    public Brand getBrand() {
        return brand;
    }

    public CustomSettings getCustomSettingsConfig() {
        return customSettingsConfig;
    }

    public DeviceGroup getDeviceGroup() {
        return deviceGroup;
    }

    public DevicePolicy getDevicePolicy() {
        return devicePolicy;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * DeviceSettings, SecurityPolicy, PhonePolicy and Brand each carry their own id, which is
     * separate from this one.
     */
    public String getId() {
        return id;
    }

    public PhonePolicy getPhonePolicy() {
        return phonePolicy;
    }

    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }

    public boolean isLauncherLessDpc() {
        return launcherLessDpc;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setCustomSettingsConfig(CustomSettings customSettingsConfig) {
        this.customSettingsConfig = customSettingsConfig;
    }

    public void setDeviceGroup(DeviceGroup deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public void setDevicePolicy(DevicePolicy devicePolicy) {
        this.devicePolicy = devicePolicy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLauncherLessDpc(boolean launcherLessDpc) {
        this.launcherLessDpc = launcherLessDpc;
    }

    public void setPhonePolicy(PhonePolicy phonePolicy) {
        this.phonePolicy = phonePolicy;
    }

    public void setSecurityPolicy(SecurityPolicy securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public void setSettings(DeviceSettings settings) {
        this.deviceSettings = settings;
    }
}
