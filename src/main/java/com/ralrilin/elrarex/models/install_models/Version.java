/*
 * Gson model for an application version: a build number, a version code and a hash string, all
 * held as strings. Because the version code is a String, comparing two versions needs an explicit
 * numeric parse, since string order puts "10" before "9".
 */
package com.ralrilin.elrarex.models.install_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("build_number")
    @Expose
    private String buildNumber;
    @SerializedName("version_code")
    @Expose
    private String versionCode;
    @SerializedName("hash_string")
    @Expose
    private String hashString;

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getHashString() {
        return hashString;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setHashString(String hashString) {
        this.hashString = hashString;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
