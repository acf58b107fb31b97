/*
 * Reads settings-app values. Visibility comes from policy utilities and the settings-app object
 * from stored blueprint data, while the access level and custom settings are fixed values returned
 * without reading anything.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsApp
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings
import com.ralrilin.elrarex.utils.PolicyUtils

/**
 * Reads raw values used to populate the SettingsApp policy section of a Blueprint.
 */
object SettingsAppReader {

    fun isAndroidSettingsVisible(context: Context): Boolean =
            PolicyUtils.isAndroidSettingsVisible(context)

    /**
     * The cast gives null when nothing is stored, and throws if the stored object is of another
     * type.
     */
    fun getEsperSettingsApp(context: Context): EsperSettingsApp? =
            BlueprintRepository.getInstance(context).getObjectByName("esper_settings_app") as EsperSettingsApp?

    fun getSettingsAccessLevel(context: Context): String? =
            null

    /**
     * Each call ignores the context and returns a new default CustomSettings instance.
     */
    fun getCustomSettings(context: Context): CustomSettings =
            CustomSettings()
}
