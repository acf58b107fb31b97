package com.ralrilin.elrarex.models.device_template.custom_settings

import h.a.d.x.a
import h.a.d.x.c

/**
 * Same map shape as CustomSettings.managedAppConfigurations, but it is non-null and has no
 * default.
 */
data class ManagedAppConfigurations(
    @a @c("managedAppConfigurations") val managedAppConfigurations: Map<String, Map<String,@JvmSuppressWildcards Any>>
)
