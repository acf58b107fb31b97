/*
 * Gson-mapped application entry from application management, with id, name, package name, content
 * rating, enterprise, active flag, timestamps and a list of Version entries. Developer,
 * compatibility and category are untyped, so their contents depend on the JSON. Every field has a
 * getter and a setter.
 */
package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("application_name")
    @Expose
    private String applicationName;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    /**
     * Developer, compatibility and category are Object fields, so Gson fills each with null, a
     * String, a number, a List or a map, and a caller must check the type.
     */
    @SerializedName("developer")
    @Expose
    private Object developer;
    @SerializedName("compatibility")
    @Expose
    private Object compatibility;
    @SerializedName("category")
    @Expose
    private Object category;
    @SerializedName("content_rating")
    @Expose
    private String contentRating;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    /**
     * A Boolean, so it is null when the key is missing.
     */
    @SerializedName("is_active")
    @Expose
    private Boolean isActive;
    @SerializedName("created_on")
    @Expose
    private String createdOn;
    @SerializedName("updated_on")
    @Expose
    private String updatedOn;
    /**
     * Null unless the JSON has a versions array or setVersions is called, so getVersions can
     * return null.
     */
    @SerializedName("versions")
    @Expose
    private List<Version> versions = null;

    public String getApplicationName() {
        return applicationName;
    }

    public Object getCategory() {
        return category;
    }

    public Object getCompatibility() {
        return compatibility;
    }

    public String getContentRating() {
        return contentRating;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Object getDeveloper() {
        return developer;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public List<Version> getVersions() {
        return versions;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setCategory(Object category) {
        this.category = category;
    }

    public void setCompatibility(Object compatibility) {
        this.compatibility = compatibility;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setDeveloper(Object developer) {
        this.developer = developer;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

}
