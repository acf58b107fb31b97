/*
 * Holds a template's app settings: the list of App entries plus two preload sources, a plain
 * package-name whitelist and PreLoadedApp entries that carry a state. getPreloadApps and
 * getAppsToDisable build fresh package-name sets from these sources and treat null lists as empty.
 */
package com.ralrilin.elrarex.models.device_template;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Application {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("appMode")
    private String appMode;

    @Expose
    @SerializedName("launchOnStart")
    private String launchOnStart;

    @Expose
    @SerializedName("startOnBoot")
    private String startOnBoot;

    @Expose
    @SerializedName("managedGooglePlayDisabled")
    private boolean managedGooglePlayDisabled;

    @Expose
    @SerializedName("apps")
    private List<App> apps = null;
    
    @Expose
    @SerializedName("whitelistPreload")
    private List<String> whitelistPreload = Collections
            .emptyList();

    @Expose
    @SerializedName("preloadApps")
    private List<PreLoadedApp> preloadApps = Collections
            .emptyList();

    public String getAppMode() {
        return appMode;
    }

    public List<App> getApps() {
        return apps;
    }

    /**
     * Collects package names whose state is exactly "DISABLE"; putting the constant first skips
     * null states. Example: states SHOW for a, DISABLE for b and null for c give {b}.
     */
    public HashSet<String> getAppsToDisable() {
        HashSet<String> disabledApps = new HashSet<>();
        if (preloadApps != null && !preloadApps.isEmpty()) {
            for (PreLoadedApp app : preloadApps) {
                if ("DISABLE".equals(app.getState())) {
                    disabledApps.add(app.getPackageName());
                }
            }
        }

        return disabledApps;
    }

    public String getId() {
        return id;
    }

    public String getLaunchOnStart() {
        return launchOnStart;
    }

    /**
     * Unions the whitelist with packages in state SHOW, and duplicates collapse: a whitelist of
     * [a, b] with b SHOW, c SHOW and d DISABLE gives {a, b, c}.
     */
    public HashSet<String> getPreloadApps() {
        HashSet<String> preloadAppSet = whitelistPreload == null ? new HashSet<>()
                : new HashSet<>(whitelistPreload);
        if (preloadApps != null && !preloadApps.isEmpty()) {
            for (PreLoadedApp app : preloadApps) {
                if ("SHOW".equals(app.getState())) {
                    preloadAppSet.add(app.getPackageName());
                }
            }
        }

        return preloadAppSet;
    }

    /**
     * Returns the stored list itself when present, so a caller's changes reach this object; a null
     * list yields a new empty one.
     */
    public List<PreLoadedApp> getPreloadAppsWithState() {
        return preloadApps == null ? new ArrayList<>() : preloadApps;
    }

    public String getStartOnBoot() {
        return startOnBoot;
    }

    public boolean isManagedGooglePlayDisabled() {
        return managedGooglePlayDisabled;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManagedGooglePlayDisabled(boolean managedGooglePlayDisabled) {
        this.managedGooglePlayDisabled = managedGooglePlayDisabled;
    }

    @Deprecated
    public HashSet<String> getWhiteListPreloadApps() {
        return new HashSet<>(whitelistPreload == null ? Collections.emptySet() : whitelistPreload);
    }


    /**
     * Replaces only the plain whitelist; entries that carry a state are set through
     * setPreloadAppsWithState.
     */
    public void setPreloadApps(List<String> whitelistPreload) {
        this.whitelistPreload = whitelistPreload;
    }

    public void setPreloadAppsWithState(List<PreLoadedApp> preloadApps) {
        this.preloadApps = preloadApps;
    }

    public void setStartOnBoot(String startOnBoot) {
        this.startOnBoot = startOnBoot;
    }

}
