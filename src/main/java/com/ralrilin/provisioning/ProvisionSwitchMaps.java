/*
 * Lookup tables that turn enum constants into small case numbers. Each array is sized by
 * values().length of its enum and indexed by ordinal(). It holds 1, 2, 3 and so on for the
 * constants it lists and 0 for every other constant. Three tables cover different subsets of
 * ProvisioningState, and the fourth covers ProvisionConstants.ProvisionWith. All four are filled
 * once when the class initializes, and this class never writes them afterwards.
 */
package com.ralrilin.provisioning;

import com.ralrilin.elrarex.models.provisioning_models.ProvisionConstants;

import io.selvarex.commons.provisioning.ProvisioningState;

public final class ProvisionSwitchMaps {
    /**
     * Holds six states, numbered 1 to 6 from STARTED to ONBOARDING_FAILED; for example,
     * REBOOTING_DEVICE gives 5 and BINDING_HELPER gives 0.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$onboarding$OnboardingState = new int[ProvisioningState.values().length];
    /**
     * Declared without a value and assigned exactly once in the static block, as a final field
     * must be.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$;
    /**
     * Third ProvisioningState table, also assigned in the static block; it shares many states with
     * the second but numbers several of them differently.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$;
    /**
     * Indexed by ProvisionConstants.ProvisionWith ordinals, not ProvisioningState.
     */
    public static final int[] $SwitchMap$com$ralrilin$elrarex$models$provisioning_models$ProvisionConstants$ProvisionWith;

    static {
        // Ordinals are read at run time, so reordering ProvisioningState constants keeps these
        // tables correct. A newly added constant maps to 0, and renaming or removing a constant
        // referenced here makes class initialization fail with an error.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.STARTED.ordinal()] = 1;
        // The admin states, REBOOTING_DEVICE and ONBOARDING_FAILED appear only in this first
        // table.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.REQUESTING_ADMIN.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.WAITING_FOR_ADMIN_GRANT.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.WAITING_FOR_ADMIN_REGRANT.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.REBOOTING_DEVICE.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState[ProvisioningState.ONBOARDING_FAILED.ordinal()] = 6;
        // Holds twenty states, numbered 1 to 20 in the order assigned below.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$ = new int[ProvisioningState.values().length];
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.BINDING_HELPER.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.ONBOARDING_INITIATED.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.GRANTING_PERMISSIONS.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.WAITING_FOR_INTERNET.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.FETCH_PERSISTED_CONFIG.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.LOCATING_ENDPOINT.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.VALIDATE_CONFIG.ordinal()] = 7;
        // LAUNCH_QR_SCANNER appears only in this table, which shifts the states after it; for
        // example, SAVE_CONFIG is 9 here but 8 in the third table.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.LAUNCH_QR_SCANNER.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.SAVE_CONFIG.ordinal()] = 9;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.REROUTE_OR_DECIDE_BP_VERSION.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.REGISTERING_DEVICE.ordinal()] = 11;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.FIXING_DATE_TIME.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.UPDATING_HELPER.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.UPDATING_DPC.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.ONBOARDING_IN_PROGRESS.ordinal()] = 15;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.PUSHING_DEVICE_PROPERTIES.ordinal()] = 16;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.DEVICE_PROPERTIES_FAILED.ordinal()] = 17;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.CONNECTING_TO_MQTT.ordinal()] = 18;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.SETTING_DPC_AS_LAUNCHER.ordinal()] = 19;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$[ProvisioningState.ONBOARDED.ordinal()] = 20;
        // Holds twenty-four states; the first seven, BINDING_HELPER to VALIDATE_CONFIG, get the
        // same numbers as in the second table.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$ = new int[ProvisioningState.values().length];
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.BINDING_HELPER.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.ONBOARDING_INITIATED.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.GRANTING_PERMISSIONS.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.WAITING_FOR_INTERNET.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.FETCH_PERSISTED_CONFIG.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.LOCATING_ENDPOINT.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.VALIDATE_CONFIG.ordinal()] = 7;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.SAVE_CONFIG.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.REROUTE_OR_DECIDE_BP_VERSION.ordinal()] = 9;
        // REROUTE_PROVISIONING appears only in this table.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.REROUTE_PROVISIONING.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.REGISTERING_DEVICE.ordinal()] = 11;
        // WAITING_FOR_APPROVAL, REJECTED, BLOCKED and APPROVED take 12 to 15 and appear only here.
        // This pushes FIXING_DATE_TIME to 16, against 12 in the second table, and ONBOARDED to 24,
        // against 20.
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.WAITING_FOR_APPROVAL.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.REJECTED.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.BLOCKED.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.APPROVED.ordinal()] = 15;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.FIXING_DATE_TIME.ordinal()] = 16;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.UPDATING_HELPER.ordinal()] = 17;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.UPDATING_DPC.ordinal()] = 18;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.ONBOARDING_IN_PROGRESS.ordinal()] = 19;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.PUSHING_DEVICE_PROPERTIES.ordinal()] = 20;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.DEVICE_PROPERTIES_FAILED.ordinal()] = 21;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.CONNECTING_TO_MQTT.ordinal()] = 22;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.SETTING_DPC_AS_LAUNCHER.ordinal()] = 23;
        $SwitchMap$io$selvarex$commons$onboarding$OnboardingState$$[ProvisioningState.ONBOARDED.ordinal()] = 24;
        // Sized by ProvisionWith.values().length, so every ProvisionWith ordinal is in range.
        $SwitchMap$com$ralrilin$elrarex$models$provisioning_models$ProvisionConstants$ProvisionWith = new int[ProvisionConstants.ProvisionWith.values().length];
        // T gives 1, BPv1 gives 2 and BPv2 gives 3; any other ProvisionWith constant stays 0.
        $SwitchMap$com$ralrilin$elrarex$models$provisioning_models$ProvisionConstants$ProvisionWith[ProvisionConstants.ProvisionWith.T.ordinal()] = 1;
        $SwitchMap$com$ralrilin$elrarex$models$provisioning_models$ProvisionConstants$ProvisionWith[ProvisionConstants.ProvisionWith.BPv1.ordinal()] = 2;
        $SwitchMap$com$ralrilin$elrarex$models$provisioning_models$ProvisionConstants$ProvisionWith[ProvisionConstants.ProvisionWith.BPv2.ordinal()] = 3;
    }
}
