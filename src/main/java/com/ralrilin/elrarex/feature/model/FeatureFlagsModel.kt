/*
 * Gson-serialisable holder of the feature list under the "features" key, with equality defined
 * through its JSON form.
 */
package com.ralrilin.elrarex.feature.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.utils.DpcBaseUtils

class FeatureFlagsModel(@Expose @SerializedName("features") private val featureFlags: List<FeatureModel>) {
    // Two models are equal when their JSON forms match
    override fun equals(other: Any?): Boolean {
        // Null gives false; otherwise both sides go through DpcBaseUtils.toJson, so other need not
        // be a FeatureFlagsModel to compare equal.
        return other?.let { DpcBaseUtils.toJson(this).equals(DpcBaseUtils.toJson(other)) } ?: false
    }

    override fun hashCode(): Int {
        return featureFlags.hashCode()
    }

    override fun toString(): String {
        return "FeatureFlagsModel(featureFlags=$featureFlags)"
    }
}
