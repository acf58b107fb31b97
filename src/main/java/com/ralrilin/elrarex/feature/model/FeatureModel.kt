/*
 * Serialised form of one feature, where subFeatures nests further FeatureModel entries, so a whole
 * feature tree serialises recursively under the shown JSON keys.
 */
package com.ralrilin.elrarex.feature.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FeatureModel(
    @Expose @SerializedName("id") val id: String,
    @Expose @SerializedName("version") val version: Int,
    @Expose @SerializedName("supported") val supported: Boolean,
    @Expose @SerializedName("requirements") val requirementsList: RequirementModel?,
    @Expose @SerializedName("subFeatures") val subFeatures: List<FeatureModel>?,
)
