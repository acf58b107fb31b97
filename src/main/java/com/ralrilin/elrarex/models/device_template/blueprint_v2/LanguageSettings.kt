/*
 * Holds the device locale string read from the template JSON.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class LanguageSettings(
    @SerializedName("device_locale") val deviceLocale: String? = null
)
