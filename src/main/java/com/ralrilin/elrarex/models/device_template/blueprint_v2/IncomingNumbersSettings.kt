/*
 * Describes which incoming calls are allowed: a flag for all numbers plus a list of allowed
 * numbers, each null when absent from JSON.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy

data class IncomingNumbersSettings(
    @SerializedName("allow_all_numbers") val allowAllNumbers: Boolean? = null,
    @SerializedName("allowed_numbers") val allowedNumbers: List<PhonePolicy.CallNumbers>? = null
)
