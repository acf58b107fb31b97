/*
 * Gson model for the settings app section: dock and app flags, an admin mode password string, and
 * a nested EsperSettingsAppPolicy under its own settings key. Each property stays null when its
 * key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsAppPolicy

import com.google.gson.annotations.SerializedName

data class EsperSettingsAppsSettings(
    @SerializedName("allow_dock") val allowDock: Boolean? = null,
    @SerializedName("admin_mode_password") val adminModePassword: String? = null,
    @SerializedName("allow_esper_settings_app") val allowEsperSettingsApp: Boolean? = null,
    @SerializedName("settings") val settings: EsperSettingsAppPolicy? = null
)
