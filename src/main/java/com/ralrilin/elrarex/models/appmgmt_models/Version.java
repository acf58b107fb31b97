/*
 * Gson-mapped version entry used in the versions list of Result: download URL, hash, version code,
 * build number and minimum and target SDK levels. Every value is a string, and each one has a
 * getter and a setter.
 */
package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    /**
     * The download_url key fills this field, while ApplicationVersion takes its download URL from
     * app_file instead.
     */
    @SerializedName("download_url")
    @Expose
    private String downloadUrl;
    @SerializedName("hash_string")
    @Expose
    private String hashString;
    /**
     * Version code, build number and SDK levels are strings, so any numeric comparison needs
     * parsing first; comparing "9" and "10" as strings puts "10" first.
     */
    @SerializedName("version_code")
    @Expose
    private String versionCode;
    @SerializedName("build_number")
    @Expose
    private String buildNumber;
    @SerializedName("min_sdk_version")
    @Expose
    private String minSdkVersion;
    @SerializedName("target_sdk_version")
    @Expose
    private String targetSdkVersion;

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getHashString() {
        return hashString;
    }

    public String getMinSdkVersion() {
        return minSdkVersion;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setHashString(String hashString) {
        this.hashString = hashString;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

}
