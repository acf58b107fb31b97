/*
 * Groups option types and display labels for device settings: launcher and app types, install
 * timing, system update policy, app mode, permission policy, screen orientation, password quality,
 * location mode, app state and power button mode. Nested enums name the options as types, while
 * the companion object holds the readable strings. Nothing here maps a label to an enum value.
 */
package com.ralrilin.elrarex.models

/**
 * Holds no instance state: every member is a nested enum or a companion constant, so each is
 * reached through the class name.
 */
class Constants {

//    Application launcher type
    enum class LAUNCHER_TYPE { ESPER, DEFAULT }

    /*APP TYPES*/
    enum class APP_TYPE { PRELOADED, ENTERPRISE, PLAYSTORE }

    /*INSTALLATION RULE*/
    enum class INSTALLATION_RULE { DURING, POST }

    /**
     * Declaration order sets the ordinals, so TYPE_INSTALL_AUTOMATIC is 0 and
     * TYPE_INSTALL_DISABLED is 3.
     */
    enum class SYSTEM_UPDATE_POLICY {
        TYPE_INSTALL_AUTOMATIC, // Install as soon as possible.
        TYPE_POSTPONE, // Postpone an install until policy change.
        TYPE_INSTALL_WINDOWED, // Install within a daily maintenance window.
        TYPE_INSTALL_DISABLED, // Disable installs.
    }

    enum class APP_MODE_TYPE { KIOSK, MULTI_APP }

    /**
     * The names mirror DevicePolicyManager's permission policy constants, but this is a separate
     * Kotlin enum, not those integers.
     */
    enum class PERMISSION_POLICY {
        PERMISSION_POLICY_PROMPT, PERMISSION_POLICY_AUTO_GRANT, PERMISSION_POLICY_AUTO_DENY
    }

//    Screen orientation
    enum class SCREEN_ORIENTATION{
        PORTRAIT_ONLY,
        LANDSCAPE_ONLY,
        INVERTED_PORTRAIT_ONLY,
        INVERTED_LANDSCAPE_ONLY,
        AUTO,

    }

//    Password Options
    enum class PASSWORD_QUALITY {
        /**
         * Values are listed alphabetically, so ordinal order does not rank password strength; for
         * example, NUMERIC comes after COMPLEX.
         */
        PASSWORD_QUALITY_ALPHABETIC,
        PASSWORD_QUALITY_ALPHANUMERIC,
        PASSWORD_QUALITY_BIOMETRIC_WEAK,
        PASSWORD_QUALITY_COMPLEX,
        PASSWORD_QUALITY_NUMERIC,
        PASSWORD_QUALITY_NUMERIC_COMPLEX,
        PASSWORD_QUALITY_SOMETHING,
        PASSWORD_QUALITY_UNSPECIFIED
    }

    /**
     * Most labels use spaces where the matching enum names use underscores, as in "DURING
     * PROVISIONING".
     */
    companion object {

        const val DURING_PROVISIONING = "DURING PROVISIONING"
        const val POST_PROVISIONING = "POST PROVISIONING"

        //    system update policy
        const val UPDATE_AUTOMATICALLY = "UPDATE AUTOMATICALLY"
        const val POSTPONE_INSTALLATION = "POSTPONE INSTALLATION"
        const val WINDOWED_INSTALLATION = "WINDOWED INSTALLATION"
        const val DISABLE_UPDATE = "DISABLE UPDATE"

//    app mode

        const val APP_MODE_KIOSK = "KIOSK"
        const val APP_MODE_MULTI_APP = "MULTI APP"

//    Permission types
        const val ALLOW_AUTOMATICALLY = "ALLOW AUTOMATICALLY"
        const val ASK_USER = "ASK USER"
        /**
         * Unlike the other two permission labels, this text drops the AUTOMATICALLY part of its
         * constant's name.
         */
        const val DENY_AUTOMATICALLY = "DENY"

//    Screen orientation
        const val PORTRAIT_ORIENTATION = "PORTRAIT"
        const val LANDSCAPE_ORIENTATION = "LANDSCAPE"
        const val INVERTED_PORTRAIT_ORIENTATION = "INVERTED PORTRAIT"
        const val INVERTED_LANDSCAPE_ORIENTATION = "INVERTED LANDSCAPE"
        const val AUTO_ORIENTATION = "AUTO"

//    Password Options
        const val NUMERIC = "NUMERIC"
        /**
         * These labels cover five of the eight PASSWORD_QUALITY values, and BIOMETRIC_WEAK keeps
         * its underscore.
         */
        const val ALPHABETIC = "ALPHABETIC"
        const val ALPHANUMERIC = "ALPHANUMERIC"
        const val COMPLEX = "COMPLEX"
        const val BIOMETRIC_WEAK = "BIOMETRIC_WEAK"

//    Location mode

        const val LOCATION_HIGH_ACCURACY = "LOCATION_MODE_HIGH_ACCURACY"
        /**
         * Both location labels carry the full LOCATION_MODE_ prefix, even though the high-accuracy
         * constant's name omits MODE.
         */
        const val LOCATION_MODE_BATTERY_SAVING = "LOCATION_MODE_BATTERY_SAVING"

//    App State
        const val APP_STATE_SHOW = "SHOW"
        const val APP_STATE_DISABLE = "DISABLE"

//    Power button mode
        const val HOMESCREEN = "HOMESCREEN"
        const val LOCKSCREEN = "LOCKSCREEN"
        const val NONE = "NONE"
    }

}
