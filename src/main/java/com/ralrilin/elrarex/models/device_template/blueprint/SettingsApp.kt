/*
 * Holds the settings-app part of a device template as Gson-mapped nullable fields and turns each
 * set field into a BlueprintField under category "settings_app". Callers take names from
 * getAllFields and pass each one to getField, which emits a field only when its value is non-null.
 * The shared locked flag is attached to every emitted field but is never listed as a field itself.
 * The companion builds an instance from a BlueprintV2, copying the Android settings-app, Esper
 * settings-app and custom JSON values while leaving settings_access_level and locked at their
 * defaults.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.IBlueprintFields
import com.ralrilin.elrarex.models.device_template.getClassName
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings
import com.ralrilin.elrarex.models.device_template.blueprint.constants.BOOLEAN
import com.ralrilin.elrarex.models.device_template.blueprint.constants.JSON
import com.ralrilin.elrarex.models.device_template.blueprint.constants.STRING

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SettingsApp(
        @SerializedName("enable_android_settings_app")
        val enable_android_settings_app: Boolean? = null,
        @SerializedName("esper_settings_app")
        val esperSettingsApp: EsperSettingsApp? = null,
        @SerializedName("settings_access_level")
        val settings_access_level: String? = null,
        @SerializedName("config_json")
        val config_json: CustomSettings? = null,
        @SerializedName("locked")
        val locked: Boolean? = false
) : IBlueprintFields {

    /**
     * The four names match the branches of getField one for one, so iterating this list reaches
     * every emittable field.
     */
    override fun getAllFields(): List<String> {
        return listOf("enable_android_settings_app", "esper_settings_app", "settings_access_level", "config_json")
    }

    /**
     * Returns null both for a name outside the four and for a known name whose value is null, so
     * the result alone cannot tell those cases apart.
     */
    override fun getField(field: String, processor: String?, gson: Gson): BlueprintField? {
        return when (field) {
            "enable_android_settings_app" -> {
                // A Boolean becomes the text "true" or "false".
                enable_android_settings_app?.let { BlueprintField(field, it.toString(), BOOLEAN, "settings_app", processor, locked) }
            }
            "esper_settings_app" -> {
                // Code JSON pairs a Gson JSON string with the serialized type's class name. Codes
                // BOOLEAN and STRING carry plain toString text.
                esperSettingsApp?.let { BlueprintField(field, gson.toJson(it), JSON, "settings_app", processor, locked, EsperSettingsApp::class.java.getClassName()) }
            }
            "settings_access_level" -> {
                settings_access_level?.let { BlueprintField(field, it, STRING, "settings_app", processor, locked) }
            }
            "config_json" -> {
                // gson.toJson(config_json) serializes the same non-null value that let receives.
                config_json?.let { BlueprintField(field, gson.toJson(config_json), JSON, "settings_app", processor, locked, CustomSettings::class.java.getClassName()) }
            }
            else -> null
        }
    }

    companion object {
        /**
         * Every lookup uses safe calls, so a BlueprintV2 without settings yields all-null fields
         * except locked, which stays false.
         */
        fun getSettingsAppFromBlueprintV2(blueprintV2: BlueprintV2): SettingsApp {
            return SettingsApp(
                    enable_android_settings_app = blueprintV2.settings?.androidSettingsAppSettings?.allowAndroidSettingsApp,
                    esperSettingsApp =
                        blueprintV2.settings?.esperSettingsAppsSettings.let { esperSettingsAppsSettings ->
                            if (esperSettingsAppsSettings?.allowEsperSettingsApp == true) {
                                // When allowEsperSettingsApp is true, the dock, password and
                                // policy values are copied into a new EsperSettingsApp.
                                EsperSettingsApp(
                                        onlyDockAccessible = esperSettingsAppsSettings.allowDock,
                                        adminModePassword = esperSettingsAppsSettings.adminModePassword,
                                        esperSettingsAppPolicy = esperSettingsAppsSettings.settings
                                )
                            } else if (esperSettingsAppsSettings?.allowEsperSettingsApp == false) {
                                // When it is false, a non-null object with all-null parts is still
                                // built, so getField emits a JSON field for it.
                                EsperSettingsApp(null, null, null)
                            } else {
                                // When the flag or its settings are missing, esperSettingsApp
                                // stays null and getField skips the field.
                                null
                            }
                        },
                    config_json = blueprintV2.settings?.customDeviceLevelJsonSettings?.customJson
            )
        }
    }
}
