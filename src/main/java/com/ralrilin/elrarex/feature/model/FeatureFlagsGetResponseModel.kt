/*
 * Gson-mapped wrapper holding the "results" list; results is null when absent.
 */
package com.ralrilin.elrarex.feature.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FeatureFlagsGetResponse(@Expose @SerializedName("results") var results: ArrayList<FeatureFlagsResponse>? = null)
