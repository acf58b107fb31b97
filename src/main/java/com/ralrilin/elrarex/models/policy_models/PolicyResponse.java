/*
 * Gson model for a policy record: name, description, the nested DevicePolicy under the policy key,
 * an active flag, a url, a uuid, the owning enterprise, created and updated times, and an external
 * policy id. All fields are object references, so any key absent from the JSON leaves its field
 * null. The times stay as raw strings and are never parsed.
 */
package com.ralrilin.elrarex.models.policy_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;

public class PolicyResponse {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The Java field name differs from its JSON key, policy. Renaming the field is harmless, but
     * changing the SerializedName value would stop this field from being filled.
     */
    @SerializedName("policy")
    @Expose
    private DevicePolicy devicePolicy;
    @SerializedName("is_active")
    @Expose
    private Boolean isActive;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    @SerializedName("created_on")
    @Expose
    private String createdOn;
    @SerializedName("updated_on")
    @Expose
    private String updatedOn;
    @SerializedName("google_policy_id")
    @Expose
    private String googlePolicyId;

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDescription() {
        return description;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGooglePolicyId() {
        return googlePolicyId;
    }

    /**
     * Boxed Boolean, so this returns null, not false, when is_active was missing.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public String getName() {
        return name;
    }

    /**
     * The accessor is named after the JSON key, not the field, so getPolicy and setPolicy are the
     * only accessors for devicePolicy.
     */
    public DevicePolicy getPolicy() {
        return devicePolicy;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGooglePolicyId(String googlePolicyId) {
        this.googlePolicyId = googlePolicyId;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicy(DevicePolicy devicePolicy) {
        this.devicePolicy = devicePolicy;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
