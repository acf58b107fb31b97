/*
 * Gson model for an install record: the nested Application, plus ids for the device, the
 * enterprise and the record itself, an install state, an active flag and created and updated
 * times. The times are kept as raw strings and are never parsed here, so any date handling belongs
 * to the caller. Every field is an object reference, so a key missing from the JSON leaves its
 * field null.
 */
package com.ralrilin.elrarex.models.install_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallResponse {
    @SerializedName("application")
    @Expose
    private Application application;
    @SerializedName("created_on")
    @Expose
    private String createdOn;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Kept as free text; no set of allowed states is enforced here.
     */
    @SerializedName("install_state")
    @Expose
    private String installState;
    @SerializedName("is_active")
    @Expose
    private Boolean isActive;
    @SerializedName("updated_on")
    @Expose
    private String updatedOn;

    public Application getApplication() {
        return application;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getDevice() {
        return device;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getId() {
        return id;
    }

    public String getInstallState() {
        return installState;
    }

    /**
     * Can return null, and unboxing that into a boolean throws a NullPointerException when the
     * is_active key was missing.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstallState(String installState) {
        this.installState = installState;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }
}
