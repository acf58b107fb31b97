/*
 * Gson model for an application as an install record reports it: package name, display name, a
 * nested Version and an enabled flag. The flag is a boxed Boolean, so it is null rather than false
 * when the JSON omits it. getIsEnabled must therefore be null-checked before it is unboxed.
 */
package com.ralrilin.elrarex.models.install_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Application {
    @SerializedName("package_name")
    @Expose
    private String packageName;
    @SerializedName("application_name")
    @Expose
    private String applicationName;
    @SerializedName("version")
    @Expose
    private Version version;
    @SerializedName("is_enabled")
    @Expose
    private Boolean isEnabled;

    public String getApplicationName() {
        return applicationName;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public Version getVersion() {
        return version;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
