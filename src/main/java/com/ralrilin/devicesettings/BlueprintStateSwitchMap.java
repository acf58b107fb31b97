/*
 * Holds two lookup tables that turn a ProvisioningState into a small case number that a switch can
 * branch on, one table per group of states. Each array has one slot per enum constant, indexed by
 * ordinal and filled once in the static initializer when the class loads. Slots for constants that
 * are not assigned keep Java's default 0. A lookup with any valid state therefore never throws,
 * and 0 means that state has no case in that table.
 */
package com.ralrilin.devicesettings;

import io.selvarex.commons.provisioning.ProvisioningState;

public final class BlueprintStateSwitchMap {
    /**
     * Numbers fifteen states 1 to 15. For example, WIFI_SYNC reads 11, while BLUEPRINT_FETCHED,
     * which appears only in the second table, reads 0 here.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState = new int[ProvisioningState.values().length];
    /**
     * Left blank at declaration and assigned in the static block, which the final modifier allows
     * exactly once; it numbers twenty states 1 to 20.
     */
    public static final int[] $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$;

    static {
        // Entries are keyed by ordinal() at load time rather than by fixed positions, so
        // reordering or adding ProvisioningState constants keeps each name on its number. Only
        // changing a number here changes which case a state selects.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.BLUEPRINT_APPLIED.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.APPS_INSTALLED.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.APPS_WHITELISTED.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.LAUNCHER_SET.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.BRANDING_PROCESSED.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.DEVICE_POLICY_PROCESSED.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.KIOSK_APP_SET.ordinal()] = 7;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.PERMISSION_POLICY_PROCESSED.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.SECURITY_POLICY_PROCESSED.ordinal()] = 9;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.DEVICE_SETTINGS_PROCESSED.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.WIFI_SYNC.ordinal()] = 11;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.NETWORK_PROCESSED.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.PHONE_POLICY_PROCESSED.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.CUSTOM_SETTINGS_PROCESSED.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState[ProvisioningState.CONTENT_PROCESSING_INITIATED.ordinal()] = 15;
        // Sized from values() like the first table. The same state can carry a different number
        // here: BLUEPRINT_APPLIED reads 1 in the first table and 4 in this one.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$ = new int[ProvisioningState.values().length];
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.BLUEPRINT_FETCHED.ordinal()] = 1;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.BLUEPRINT_RESTORED.ordinal()] = 2;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.POLICY_APPLICATION_IN_PROGRESS.ordinal()] = 3;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.BLUEPRINT_APPLIED.ordinal()] = 4;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.WIFI_SYNC.ordinal()] = 5;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.APPS_INSTALLED.ordinal()] = 6;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.APPS_INSTALLED_FAILED.ordinal()] = 7;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.APPS_WHITELISTED.ordinal()] = 8;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.LAUNCHER_SET.ordinal()] = 9;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.BRANDING_PROCESSED.ordinal()] = 10;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.PERMISSION_POLICY_PROCESSED.ordinal()] = 11;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.DEVICE_POLICY_PROCESSED.ordinal()] = 12;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.DEVICE_SETTINGS_PROCESSED.ordinal()] = 13;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.SECURITY_POLICY_PROCESSED.ordinal()] = 14;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.PHONE_POLICY_PROCESSED.ordinal()] = 15;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.CONTENT_PROCESSING_INITIATED.ordinal()] = 16;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.CUSTOM_SETTINGS_PROCESSED.ordinal()] = 17;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.KIOSK_APP_SET.ordinal()] = 18;
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.NETWORK_PROCESSED.ordinal()] = 19;
        // FAILED is numbered only in this table and reads 0 in the first.
        $SwitchMap$io$selvarex$commons$provisioning$ProvisioningState$[ProvisioningState.FAILED.ordinal()] = 20;
    }
}
