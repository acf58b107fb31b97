/*
 * Gson model for the allow_app_uninstallation JSON flag; a missing key leaves null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class AppUninstallSettings(@SerializedName("allow_app_uninstallation") val allowAppUninstallation: Boolean? = null)
