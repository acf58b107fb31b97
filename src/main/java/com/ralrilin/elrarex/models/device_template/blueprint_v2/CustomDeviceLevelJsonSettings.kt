/*
 * Gson model that wraps the CustomSettings object read from the custom_json key, and stays null
 * when that key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings

import com.google.gson.annotations.SerializedName

data class CustomDeviceLevelJsonSettings(
    @SerializedName("custom_json") val customJson: CustomSettings? = null
)
