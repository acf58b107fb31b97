/*
 * Requirement tree node: either a composite that joins child requirements under a LogicalOperator
 * name, or a leaf that carries a FeatureGroup code and an optional value.
 */
package com.ralrilin.elrarex.feature.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator

data class RequirementModel(
    @Expose @SerializedName("conjunction") val conjunction: String,
    @Expose @SerializedName("code") val code: Int,
    @Expose @SerializedName("value") val value: String?,
    @Expose @SerializedName("requirementsList") val requirementsList: List<RequirementModel>?,
) {
    /**
     * Composite node: code is FeatureGroup.NONE and value is null, so only the conjunction and the
     * children carry meaning.
     */
    constructor(conjunction: String, requirementsList: List<RequirementModel>) : this(
        conjunction = conjunction,
        code = FeatureGroup.NONE.code,
        value = null,
        requirementsList = requirementsList,
    )

    /**
     * Leaf node: conjunction is the name of LogicalOperator.NONE and requirementsList is null.
     */
    constructor(code: Int, value: String?) : this(
        conjunction = LogicalOperator.NONE.name,
        code = code,
        value = value,
        requirementsList = null,
    )
}
