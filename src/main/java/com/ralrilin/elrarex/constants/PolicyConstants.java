/*
 * Groups policy constants: enums for device state, compliance, manufacturer, provisioning method,
 * permission grant state, access level, launcher mode, management provider and device-owner type,
 * plus a fifteen-minute check interval. Only DeviceState2 and PermissionGrantState convert to and
 * from integers.
 */
package com.ralrilin.elrarex.constants;

import io.selvarex.commons.CommonConstants;

import java.util.concurrent.TimeUnit;

public class PolicyConstants extends CommonConstants {
    public enum DeviceState2 {
        DEVICE_STATE_UNSPECIFIED(0),
        ACTIVE(1),
        DISABLED(20),
        PROVISIONING_BEGIN(30),
        GOOGLE_PLAY_CONFIGURATION(40),
        POLICY_APPLICATION_IN_PROGRESS(50),
        INACTIVE(60);

        int val;

        /**
         * The numeric values are explicit and not contiguous, so getValue must be used rather than
         * ordinal; DISABLED is 20 while its ordinal is 2.
         */
        DeviceState2(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Fifteen minutes, which is 900000 milliseconds.
     */
    public static final long checkIntervalMillis = TimeUnit.MINUTES.toMillis(15);

    public enum ComplianceState {
        DEVICE_LOCKED,            // The device is locked
        PASSWORD_INCOMPLIANT,     // The device password is not compliant
        SYSTEM_SETTINGS_INACCESSIBLE, // The device's system settings are inaccessible
        POLICY_COMPLIANT,          // The device policies are compliant
        ACCESSIBILITY_SETTINGS_INACCESSIBLE,
        SYSTEM_ALERT_WINDOW_INACCESSIBLE,
        RESET_PASSWORD_TOKEN_NOT_ACTIVATED,
    }

    // OEM identifiers
    public enum Manufacturer {
        SAMSUNG,
        Xiaomi,
        OPPO
    }

    public enum ProvisioningMethod {
        DPC_IDENTIFIER,
        CONFIG,
        QR_CODE,
        NFC
    }

    public enum PermissionGrantState {
        PERMISSION_GRANT_STATE_DEFAULT,
        PERMISSION_GRANT_STATE_GRANTED,
        PERMISSION_GRANT_STATE_DENIED;

        /**
         * Maps by ordinal, so 0, 1 and 2 follow declaration order, and any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PermissionGrantState get(int val) {
            return values()[val];
        }
    }

    public enum AccessLevel {
        USER,
        ADMIN,
        BOTH,
        NONE,
        UNDEFINED
    }

    public enum LauncherMode {
        KIOSK,
        MULTI_APP
    }

    public enum ManagementProvider {
        esper,
        esper_local,
        none
    }

    public enum DeviceOwnerType {
        NONE,
        SELVAREX,
        SYSTEM
    }
}
