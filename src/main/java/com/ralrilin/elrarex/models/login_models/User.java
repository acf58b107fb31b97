/*
 * Gson model for a user: a username, a nested Profile and a provisioning flag. The flag is a
 * primitive boolean, so a JSON without is_device_provisioned reads as false instead of null.
 */
package com.ralrilin.elrarex.models.login_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("is_device_provisioned")
    @Expose
    private boolean isDeviceProvisioned;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("profile")
    @Expose
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public String getUsername() {
        return username;
    }

    public boolean isDeviceProvisioned() {
        return isDeviceProvisioned;
    }

    /**
     * The setter drops the is prefix while the getter keeps it. Gson maps the field directly, so
     * neither accessor name affects the JSON key.
     */
    public void setDeviceProvisioned(boolean deviceProvisioned) {
        isDeviceProvisioned = deviceProvisioned;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
