/*
 * Gson wrapper holding the required managedAppConfigurations map, the same shape as the
 * CustomSettings field.
 */
package com.ralrilin.elrarex.models.device_template.custom_settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ManagedAppConfigurations(
    @Expose @SerializedName("managedAppConfigurations") val managedAppConfigurations: Map<String, Map<String,@JvmSuppressWildcards Any>>
)
