/*
 * Gson-mapped configuration holding a helper version and download URL and, for two packages, a
 * version plus download URLs chosen by the device's preferred ABI.
 */
package com.alviza.installer;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class HelperConfig {
    @Expose
    @SerializedName("io.selvarex.elrarex")
    private Map<String, String> elraRexUrls;

    @Expose
    @SerializedName("helperVersion")
    private int helperVersion;

    @Expose
    @SerializedName("helperDownloadUrl")
    private String helperDownloadUrl;

    @Expose
    @SerializedName("io.esper.remoteviewer")
    private Map<String, String> remoteViewerUrls;

    public String getUrlForPackage(String packageName) {
        switch (packageName) {
            case "io.selvarex.elrarex":
                // Build.SUPPORTED_ABIS[0] is the device's most preferred ABI, so a map without
                // that key yields null.
                return elraRexUrls.get(Build.SUPPORTED_ABIS[0]);
            case "io.esper.remoteviewer":
                return remoteViewerUrls.get(Build.SUPPORTED_ABIS[0]);
            default:
                // Only DPC & Remote Viewer are supported
                return null;
        }
    }

    public String getHelperDownloadUrl() {
        return helperDownloadUrl;
    }

    public int getHelperVersion() {
        return helperVersion;
    }

    public int getVersionForPackage(String packageName) {
        switch (packageName) {
            case "io.selvarex.elrarex":
                // The version is stored as a string; a missing key makes Integer.parseInt throw
                // NumberFormatException.
                return Integer.parseInt(elraRexUrls.get("version"));
            case "io.esper.remoteviewer":
                return Integer.parseInt(remoteViewerUrls.get("version"));
            default:
                // Only DPC & Remote Viewer are supported
                return 0;
        }
    }
}
