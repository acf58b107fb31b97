package com.elrarex.knox;

import android.content.Context;

/**
 * This interface serves as a bridge between the DPCs and the Knox SDK's.
 */
public interface KnoxDpcBridge {
    String getShutdownDeviceStateKey();

    String getQuickPanelItemsKey();

    String getBootDeviceOnChargerDisabledKey();

    String getLicenseKey();

    String getHideLockscreenShortcutsKey();

    String getWhitelistUsbDeviceKey();

    String getClearWhitelistUsbDevicePackageKey();

    String getWhitelistUsbDevicePackageKey();

    String getActivationKey();

    String getAllowPowerOffKey();

    String getPowerOffKey();

    String getAllowEdgeScreenKey();

    String getHideSettingsItemsKey();

    /**
     * After a successful license, the receiver calls this before reading shouldHideNavigationBar and
     * before finishActivation.
     */
    void applyFeatureFlags(Context context);

    String getDataRoamingSetting(Context context);

    boolean shouldHideNavigationBar(Context context);

    boolean isFactoryResetAllowed(Context context);

    void resetLicenseState(Context context);

    void finishActivation(Context context);

    /**
     * A null or empty result makes the receiver skip setting the system locale.
     */
    String getSavedLocale(Context context);
}
