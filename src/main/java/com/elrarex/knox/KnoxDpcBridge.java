package com.elrarex.knox;

import android.content.Context;

/**
 * This interface serves as a bridge between the DPCs and the Knox SDK's.
 */
public interface KnoxDpcBridge {
    String getFlavorName();

    String getServerUrl();

    String getSignature();

    String getLicenseKey();

    String getAuthToken();

    String getVersion();

    String getRegion();

    String getDeviceId();

    String getActivationKey();

    String getPackageName();

    String getCertificate();

    String getBuildFlavor();

    String getLicenseType();

    /**
     * After a successful license, the receiver calls this before reading isFeatureFlagsApplied and
     * before finishActivation.
     */
    void applyFeatureFlags(Context context);

    String getUserLocale(Context context);

    boolean isFeatureFlagsApplied(Context context);

    boolean hasFactoryResetRestriction(Context context);

    void resetLicenseState(Context context);

    void finishActivation(Context context);

    /**
     * A null or empty result makes the receiver skip setting the system locale.
     */
    String getSavedLocale(Context context);
}
