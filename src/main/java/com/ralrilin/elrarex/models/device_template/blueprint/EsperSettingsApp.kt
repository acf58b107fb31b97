/*
 * Carries the settings app options read by Gson, which accepts either the camelCase or the
 * snake_case key for each option. A key missing from the input leaves its property null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EsperSettingsApp(
    @Expose
    @SerializedName(value = "onlyDockAccessible", alternate = ["only_dock_accessible"])
    val onlyDockAccessible: Boolean?,
    @Expose
    @SerializedName(value = "adminModePassword", alternate = ["admin_mode_password"])
    val adminModePassword: String?,
    @Expose
    @SerializedName(value = "esperSettingsAppPolicy", alternate = ["esper_settings_app_policy"])
    val esperSettingsAppPolicy: EsperSettingsAppPolicy?
)
