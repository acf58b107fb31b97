/*
 * Builds two ordinal-indexed tables that give each ProvisioningState a small case number for
 * branching, filled once in the static initializer when the class loads. Both arrays are sized
 * from ProvisioningState.values(), so every constant has a slot, and slots that are not assigned
 * keep 0. The two tables number overlapping but different sets of states in different orders. The
 * same state can therefore carry a different number in each, as APPS_WHITELISTED does with 8 and
 * 1.
 */
package com.ralrilin.provisioning2;

import io.selvarex.commons.provisioning.ProvisioningState;

public final class ProvisioningStateSwitchMap {
    /**
     * Numbers twenty-four states 1 to 24, including FAILED at 23 and ACTIVE at 24.
     * BRANDING_PROCESSED and CONTENT_PROCESSING_INITIATED are not assigned here and read 0.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState = new int[ProvisioningState.values().length];
    /**
     * Assigned once in the static block rather than at declaration; it numbers twenty-one states 1
     * to 21.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$;

    static {
        // Each number is bound to a constant through ordinal() at load time, so reordering the
        // enum keeps these pairs. Each value in a table is distinct, so no two states select the
        // same case.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.PROVISIONING_BEGIN.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.GOOGLE_PLAY_CONFIGURATION.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.SECURITY_ANALYSIS_COMPLETE.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.TOKEN_GENERATED.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.AFW_ACCOUNT_ADDED.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.AFW_SKIPPED.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.POLICY_APPLICATION_IN_PROGRESS.ordinal()] = 7;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.APPS_WHITELISTED.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.LAUNCHER_SET.ordinal()] = 9;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.APPS_INSTALLED.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.PERMISSION_POLICY_PROCESSED.ordinal()] = 11;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.DEVICE_POLICY_PROCESSED.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.DEVICE_SETTINGS_PROCESSED.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.SECURITY_POLICY_PROCESSED.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.PHONE_POLICY_PROCESSED.ordinal()] = 15;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.CUSTOM_SETTINGS_PROCESSED.ordinal()] = 16;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.WIFI_SYNC.ordinal()] = 17;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.KIOSK_APP_SET.ordinal()] = 18;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.STATES_UPDATED.ordinal()] = 19;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.POST_PROVISIONING_STARTED.ordinal()] = 20;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.FOREGROUND_SERVICE_STARTED.ordinal()] = 21;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.NETWORK_PROCESSED.ordinal()] = 22;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.FAILED.ordinal()] = 23;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.ACTIVE.ordinal()] = 24;
        // Of the states in the first table, PROVISIONING_BEGIN, POLICY_APPLICATION_IN_PROGRESS,
        // WIFI_SYNC, FAILED and ACTIVE are left at 0 here, so a lookup of any of them finds no
        // case in this table.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$ = new int[ProvisioningState.values().length];
        // APPS_WHITELISTED reads 1 here but 8 in the first table, so a number is only meaningful
        // against the table it came from.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.APPS_WHITELISTED.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.AFW_SKIPPED.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.LAUNCHER_SET.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.APPS_INSTALLED.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.BRANDING_PROCESSED.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.DEVICE_POLICY_PROCESSED.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.KIOSK_APP_SET.ordinal()] = 7;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.POST_PROVISIONING_STARTED.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.GOOGLE_PLAY_CONFIGURATION.ordinal()] = 9;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.AFW_ACCOUNT_ADDED.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.TOKEN_GENERATED.ordinal()] = 11;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.PERMISSION_POLICY_PROCESSED.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.SECURITY_POLICY_PROCESSED.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.SECURITY_ANALYSIS_COMPLETE.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.DEVICE_SETTINGS_PROCESSED.ordinal()] = 15;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.STATES_UPDATED.ordinal()] = 16;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.FOREGROUND_SERVICE_STARTED.ordinal()] = 17;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.NETWORK_PROCESSED.ordinal()] = 18;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.PHONE_POLICY_PROCESSED.ordinal()] = 19;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.CUSTOM_SETTINGS_PROCESSED.ordinal()] = 20;
        // CONTENT_PROCESSING_INITIATED gets the highest number, 21, and is absent from the first
        // table.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.CONTENT_PROCESSING_INITIATED.ordinal()] = 21;
    }
}
