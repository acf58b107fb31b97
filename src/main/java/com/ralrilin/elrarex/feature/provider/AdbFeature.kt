/*
 * Describes the Adb feature through the FeatureDefinition contract by pairing a declared
 * requirement tree with a live check. getRequirement builds an AND node over two leaves: a
 * policy-support leaf and an API-level range leaf. isSupported passes the stored context to
 * PolicyChecks for the runtime answer.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class AdbFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "Adb"

    override val version: Int
        get() = 1

    /**
     * Both leaves are RequirementModel values; the policy leaf passes null because it carries no
     * range. The parent node uses LogicalOperator.AND.name as its code and holds the two leaves as
     * its children.
     */
    override fun getRequirement(): RequirementModel {
        val policyRequirement = RequirementModel(FeatureGroup.POLICY_SUPPORT.code, null)
        val apiLevelRequirement = RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(21))
        val requirements = mutableListOf(policyRequirement, apiLevelRequirement)
        return RequirementModel(LogicalOperator.AND.name, requirements)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isAdbSupported(context)
    }

    /**
     * Returning null, not an empty list, reports that this feature has no child features.
     */
    override fun getChildIds(): List<String>? {
        return null
    }


}
