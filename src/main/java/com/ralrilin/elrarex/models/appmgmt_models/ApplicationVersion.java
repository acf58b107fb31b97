/*
 * Gson-mapped details of one application version, such as its file, icon, hash, build number,
 * version code, release track and SDK levels, size and timestamps. All fields are filled only by
 * parsing. The class exposes just five of them through getters, one under a different name.
 */
package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Version details of an application
 */
public class ApplicationVersion {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("application")
    @Expose
    private String application;
    /**
     * An Integer, so it is null when the key is missing, unlike isEnabled below, which reads
     * false.
     */
    @SerializedName("installed_count")
    @Expose
    private Integer installedCount;
    @SerializedName("app_file")
    @Expose
    private String appFile;
    @SerializedName("app_icon")
    @Expose
    private String appIcon;
    @SerializedName("hash_string")
    @Expose
    private String hashString;
    @SerializedName("build_number")
    @Expose
    private String buildNumber;
    @SerializedName("version_code")
    @Expose
    private String versionCode;
    @SerializedName("release_name")
    @Expose
    private String releaseName;
    @SerializedName("release_track")
    @Expose
    private String releaseTrack;
    @SerializedName("release_comments")
    @Expose
    private String releaseComments;
    @SerializedName("min_sdk_version")
    @Expose
    private String minSdkVersion;
    @SerializedName("target_sdk_version")
    @Expose
    private String targetSdkVersion;
    /**
     * Size in megabytes as a Float, null when the key is missing.
     */
    @SerializedName("size_in_mb")
    @Expose
    private Float sizeInMB;
    @SerializedName("enterprise")
    @Expose
    private String enterprise;
    @SerializedName("is_enabled")
    @Expose
    private boolean isEnabled;
    @SerializedName("created_on")
    @Expose
    private String createdOn;
    @SerializedName("updated_on")
    @Expose
    private String updatedOn;

    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns the value parsed from the app_file key, since this class has no separate download
     * URL field.
     */
    public String getDownloadUrl() {
        return appFile;
    }

    public String getHashString() {
        return hashString;
    }

    public String getId() {
        return id;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

}
