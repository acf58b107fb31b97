/*
 * Gson-mapped response entry; resourceId reads JSON "id", defaulting to 0.
 */
package com.ralrilin.elrarex.feature.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FeatureFlagsResponse(@Expose @SerializedName("id") var resourceId: Int = 0)
