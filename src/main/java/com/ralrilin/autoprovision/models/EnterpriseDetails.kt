/*
 * Holds one enterprise record that Gson deserializes, mapping JSON keys such as id, endpoint and
 * onboardingEnabled to Kotlin properties. Only the blueprint and device template ids are declared
 * nullable.
 */
package com.ralrilin.autoprovision.models

import com.google.gson.annotations.SerializedName

data class EnterpriseDetails(
    @SerializedName("id") val uniqueId: String,
    @SerializedName("endpoint") val endpointUrl: String,
    @SerializedName("enterpriseId") val enterpriseId: String,
    @SerializedName("onboardingEnabled") val isOnboardingEnabled: Boolean,
    @SerializedName("assignedBlueprintId") val blueprintId: String? = null,
    @SerializedName("provisionWith") val provisionWith: String,
    @SerializedName("deviceTemplateId") val deviceTemplateId: String? = null
)
