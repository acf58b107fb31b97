package com.samsung.android.knox.restriction;

/** Stand-in for the Knox restriction policy: keeps the allowed flags. */
public class RestrictionPolicy {
    private boolean factoryResetAllowed = true;
    private boolean otaUpgradeAllowed = true;
    private boolean settingsChangesAllowed = true;
    private boolean usbDebuggingEnabled = false;

    public boolean allowFactoryReset(boolean allow) {
        factoryResetAllowed = allow;
        return true;
    }

    public boolean isFactoryResetAllowed() {
        return factoryResetAllowed;
    }

    public boolean allowOTAUpgrade(boolean allow) {
        otaUpgradeAllowed = allow;
        return true;
    }

    public boolean allowSettingsChanges(boolean allow) {
        settingsChangesAllowed = allow;
        return true;
    }

    public boolean setUsbDebuggingEnabled(boolean enable) {
        usbDebuggingEnabled = enable;
        return true;
    }
}
