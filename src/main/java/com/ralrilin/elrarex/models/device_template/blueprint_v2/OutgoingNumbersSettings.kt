/*
 * Gson fills outgoing call rules from JSON: a flag that allows all numbers, a list of
 * PhonePolicy.CallNumbers entries and a USSD code flag; each may be null.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy

import com.google.gson.annotations.SerializedName

data class OutgoingNumbersSettings(
        @SerializedName("allow_all_numbers")
        val allowAllNumbers: Boolean? = null,
        @SerializedName("allowed_numbers")
        val allowedNumbers: List<PhonePolicy.CallNumbers>? = null,
        @SerializedName("allow_ussd_codes")
        val allowUssdCodes: Boolean? = null
)
