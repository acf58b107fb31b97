/*
 * Gson-mapped entry for one preloaded app: package name, state and managed configuration, each
 * nullable.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.SerializedName

data class PreloadedApps(
    @SerializedName("package_name") val package_name: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("managed_config") val managed_config: Map<String,Any>?
)
