/*
 * Holds the security settings of a device blueprint and hands them out one at a time as typed
 * BlueprintField entries. Gson fills the properties from snake_case keys. getAllFields names the
 * settings that getField can return, and getField gives null for a name it does not know or a
 * setting that is unset. The companion builds a Security from a BlueprintV2 by turning its allow
 * flags into disabled flags and renaming password qualities. Every field produced carries the same
 * locked flag.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.Constants
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.INT
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

/**
 * Each setting is nullable, so a key missing from the JSON stays null and getField skips it;
 * locked defaults to false when built directly in Kotlin.
 */
data class Security(
    @SerializedName("adb_disabled") val adb_disabled: Boolean? = null,
    @SerializedName("factory_reset_disabled") val factory_reset_disabled: Boolean? = null,
    @SerializedName("keyguard_disabled") val keyguard_disabled: Boolean? = null,
    @SerializedName("password_quality") val password_quality: String? = null,
    @SerializedName("minimum_password_length") val minimum_password_length: Int? = null,
    @SerializedName("screen_off_timeout") val screen_off_timeout: Int? = null,
    @SerializedName("safe_boot_disabled") val safe_boot_disabled: Boolean? = null,
    @SerializedName("locked") val locked: Boolean? = false
) : IBlueprintFields {
    /**
     * Each name here has a branch in getField, so calling getField for every entry covers all
     * settings; locked is not listed because it only travels as a flag on each field.
     */
    override fun getAllFields(): List<String> {
        return listOf(
            "adb_disabled",
            "factory_reset_disabled",
            "screen_off_timeout",
            "password_quality",
            "minimum_password_length",
            "keyguard_disabled",
            "safe_boot_disabled"
        )
    }

    /**
     * The processor and locked values are passed through unchanged into each result; the category
     * string decides the group a field is filed under.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        when (field) {
            "adb_disabled" -> {
                if (adb_disabled != null) {
                    return BlueprintField(
                        field,
                        adb_disabled.toString(),
                        BOOLEAN,
                        "security",
                        processor,
                        locked
                    )
                }
            }
            "keyguard_disabled" -> {
                if (keyguard_disabled != null) {
                    return BlueprintField(
                        field,
                        keyguard_disabled.toString(),
                        BOOLEAN,
                        "security",
                        processor,
                        locked
                    )
                }
            }
            "password_quality" -> {
                // password_quality is already a String, so it goes in without toString, unlike the
                // Boolean and Int settings.
                if (password_quality != null) {
                    return BlueprintField(
                        field,
                        password_quality,
                        STRING,
                        "security",
                        processor,
                        locked
                    )
                }
            }
            "factory_reset_disabled" -> {
                if (factory_reset_disabled != null) {
                    return BlueprintField(
                        field,
                        factory_reset_disabled.toString(),
                        BOOLEAN,
                        "security",
                        processor,
                        locked
                    )
                }
            }
            "safe_boot_disabled" -> {
                // Unlike every other branch, this setting is filed under "hardware_settings"
                // rather than "security".
                if (safe_boot_disabled != null) {
                    return BlueprintField(
                        field,
                        safe_boot_disabled.toString(),
                        BOOLEAN,
                        "hardware_settings",
                        processor,
                        locked
                    )
                }
            }
            "screen_off_timeout" -> {
                if (screen_off_timeout != null) {
                    // Integer settings are stringified here and carry type code INT, so consumers
                    // must parse them back.
                    return BlueprintField(
                        field,
                        screen_off_timeout.toString(),
                        INT,
                        "security",
                        processor,
                        locked
                    )
                }
            }
            "minimum_password_length" -> {
                if (minimum_password_length != null) {
                    return BlueprintField(
                        field,
                        minimum_password_length.toString(),
                        INT,
                        "security",
                        processor,
                        locked
                    )
                }
            }
        }
        // Reached when the name matches no branch, or when it matches a branch whose value is
        // null.
        return null
    }

    companion object{
        /**
         * Translates BlueprintV2 password quality names into the names of the
         * Constants.PASSWORD_QUALITY entries, for example "NONE" becomes the name of
         * PASSWORD_QUALITY_UNSPECIFIED. A name missing from this map looks up to null, so
         * password_quality stays unset.
         */
        private val password_quality_map = mapOf(
            "NONE" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_UNSPECIFIED.name,
            "ALPHABETIC" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_ALPHABETIC.name,
            "NUMERIC" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_NUMERIC.name,
            "ALPHANUMERIC" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_ALPHANUMERIC.name,
            "COMPLEX" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_COMPLEX.name,
            "BIOMETRIC_WEAK" to Constants.PASSWORD_QUALITY.PASSWORD_QUALITY_BIOMETRIC_WEAK.name
        )

        /**
         * Arguments are positional and must follow the constructor order. Allow flags are negated,
         * so allowADB = true gives adb_disabled = false. A null anywhere in a settings chain gives
         * null rather than a default value. Blueprints converted this way always come out with
         * locked set to true.
         */
        fun getSecurityFromBlueprintV2(blueprintV2: BlueprintV2) =

            Security(
                blueprintV2.settings?.adbSettings?.allowADB?.not(),
                blueprintV2.settings?.factoryResetSettings?.allowFactoryReset?.not(),
                blueprintV2.settings?.lockScreenSettings?.allowKeyguard?.not(),
                blueprintV2.settings?.lockScreenSettings?.passwordQuality?.let { password_quality_map[it] },
                blueprintV2.settings?.lockScreenSettings?.minimumPasswordLength,
                blueprintV2.settings?.screenTimeoutSettings?.screenTimeoutValue,
                blueprintV2.settings?.safeBootSettings?.allowSafeBoot?.not(),
                true
            )
    }
}
