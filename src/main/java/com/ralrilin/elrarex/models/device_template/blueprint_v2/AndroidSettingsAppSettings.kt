/*
 * Gson model for the allow_android_settings_app JSON flag; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AndroidSettingsAppSettings(@SerializedName("allow_android_settings_app") val allowAndroidSettingsApp: Boolean? = null)
