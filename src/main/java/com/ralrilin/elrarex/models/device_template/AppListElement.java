/*
 * Maps one app record, keyed in snake_case JSON, into nullable fields with plain getters and
 * setters. Equality and hashing both go through getPackageName, which trims the stored name.
 * Records whose package names differ only in surrounding whitespace therefore match, and a null
 * package name gives false or 0 instead of throwing.
 */
package com.ralrilin.elrarex.models.device_template;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppListElement {
    @SerializedName("isLaunchable")
    private Boolean isLaunchable;
    @SerializedName("isInternal")
    private Boolean isInternal;
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("device")
    private String device;
    @Expose
    @SerializedName("installer_package")
    private String installerPackage;
    @Expose
    @SerializedName("version_name")
    private String versionName;
    @Expose
    @SerializedName("version_code")
    private String version_code;
    @Expose
    @SerializedName("whitelisted")
    private Boolean isWhitelisted;
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("product_id")
    private String product_id = null;

    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("is_cache_clearable")
    private Boolean isCacheClearable;
    @Expose
    @SerializedName("is_data_clearable")
    private Boolean isDataClearable;
    @Expose
    @SerializedName("is_uninstallable")
    private Boolean isUninstallable;
    /**
     * getPermissions and setPermissions pass this array reference through unchanged.
     */
    @Expose
    @SerializedName("permissions")
    private Permission[] permissions;
    @Expose
    @SerializedName("identityHash")
    private String identityHash;

    public AppListElement() {
    }

    /**
     * Sets only the package name, which is all that equals and hashCode read, so this form works
     * as a lookup key in sets and maps.
     */
    public AppListElement(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns false whenever the argument's package name is null, so two elements with null names
     * are not equal even though both hash to 0. Names compare after trimming, so " com.a " equals
     * "com.a".
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof AppListElement) && ((AppListElement) obj).getPackageName() != null)
            return ((AppListElement) obj).getPackageName().equals(getPackageName());
        return false;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean getCacheClearable() {
        return isCacheClearable;
    }

    public Boolean getDataClearable() {
        return isDataClearable;
    }

    public String getDevice() {
        return device;
    }

    public String getIdentityHash() { return identityHash; }

    public String getInstallerPackage() {
        return installerPackage;
    }

    public Boolean getIsInternal() {
        return isInternal;
    }

    public Boolean getIsLaunchable() {
        return isLaunchable;
    }

    public Boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public String getPackageName() {
        // TextUtils.isEmpty is true for null and the empty string, and both come back unchanged.
        // Any other name is trimmed: " com.a " gives "com.a", and a name made only of spaces gives
        // the empty string.
        return TextUtils.isEmpty(packageName) ? packageName : packageName.trim();
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public String getProductId() {
        return product_id;
    }

    public String getState() {
        return state;
    }

    public Boolean getUninstallable() {
        return isUninstallable;
    }

    public String getVersionCode() {
        return version_code;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Hashes the same trimmed name that equals compares, so equal elements land in one bucket; a
     * null name gives 0.
     */
    @Override
    public int hashCode() {
        if (getPackageName() != null)
            return getPackageName().hashCode();
        return 0;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCacheClearable(Boolean cacheClearable) {
        isCacheClearable = cacheClearable;
    }

    public void setDataClearable(Boolean dataClearable) {
        isDataClearable = dataClearable;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIdentityHash(String identityHash) { this.identityHash = identityHash; }

    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public void setIsInternal(Boolean isInternal) {
        this.isInternal = isInternal;
    }

    public void setIsLaunchable(Boolean launchable) {
        isLaunchable = launchable;
    }

    public void setIsWhitelisted(Boolean whitelisted) {
        isWhitelisted = whitelisted;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUninstallable(Boolean uninstallable) {
        isUninstallable = uninstallable;
    }

    public void setVersionCode(String version_code) {
        this.version_code = version_code;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
