/*
 * Gson-mapped record of one application to manage: its name, download URL, boot flag, package
 * name, version code, checksum, file path and permissions. Only fields marked with Expose and
 * named through SerializedName take part, and several JSON keys differ from the field names. It
 * implements Serializable so whole instances can be serialized, and plain getters and setters let
 * code fill or change fields after parsing.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Application implements Serializable {

    /**
     * The JSON key applicationName fills appName, just as hashString fills packageChecksum and
     * app_file_path fills filePath below.
     */
    @SerializedName("applicationName")
    @Expose
    private String appName;
    @SerializedName("downloadUrl")
    @Expose
    private String downloadUrl;
    @SerializedName("startOnBoot")
    @Expose
    private Boolean startOnBoot;
    /**
     * Declared as a Boolean, so the JSON value under this key must be true, false or null for
     * parsing to succeed.
     */
    @SerializedName("productId")
    @Expose
    private Boolean productId;
    @SerializedName("packageName")
    @Expose
    private String packageName;
    @SerializedName("versionCode")
    @Expose
    private String versionCode;
    @SerializedName("hashString")
    @Expose
    private String packageChecksum;
    @SerializedName("app_file_path")
    @Expose
    private String filePath;
    /**
     * Stays null unless the JSON has a permissions array or setPermissions is called, so
     * getPermissions can return null.
     */
    @SerializedName("permissions")
    @Expose
    private List<String> permissions = null;

    /**
     * Sets only the package name; every other field stays null until set.
     */
    public Application(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The no-argument constructor lets Gson create an instance before it fills the fields from
     * JSON.
     */
    public Application() {
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPackageChecksum() {
        return packageChecksum;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public Boolean getProductId() {
        return productId;
    }

    public Boolean getStartOnBoot() {
        return startOnBoot;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPackageChecksum(String packageChecksum) {
        this.packageChecksum = packageChecksum;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setProductId(Boolean productId) {
        this.productId = productId;
    }

    public void setStartOnBoot(Boolean startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

}
