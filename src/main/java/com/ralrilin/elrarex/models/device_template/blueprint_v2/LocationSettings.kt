/*
 * Holds the allow_location flag from JSON; it is null when the key is absent.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class LocationSettings(
        @SerializedName("allow_location")
        val allowLocation: Boolean? = null
)
