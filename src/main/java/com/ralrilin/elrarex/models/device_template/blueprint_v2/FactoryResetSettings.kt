/*
 * Carries one nullable JSON flag on whether factory reset is allowed.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class FactoryResetSettings(
    @SerializedName("allow_factory_reset") val allowFactoryReset: Boolean? = null
)
