/*
 * Gson model for a device template's custom settings: settings, DPC key pairs, per-app managed
 * configurations, commands and scripts, all optional.
 */
package com.ralrilin.elrarex.models.device_template.custom_settings

import com.ralrilin.elrarex.models.device_template.script_models.Script
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * commands and scripts default to empty lists, the others to null; settings alone is reassignable.
 */
data class CustomSettings(
    @Expose @SerializedName("settings")
    var settings: Settings? = null,

    @Expose  @SerializedName("dpcParams")
     val dpcParams: List<KeyPair>? = null,

    @Expose @SerializedName("managedAppConfigurations")
    val managedAppConfigurations: Map<String, Map<String, @JvmSuppressWildcards Any>>? = null,

    @Expose @SerializedName("commands")
    val commands: List<Map<String, String>>? = emptyList(),

    @Expose @SerializedName("scripts")
    val scripts: List<Script>? = emptyList()
)
