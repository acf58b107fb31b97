/*
 * Describes the EnableMobileData feature with an OR node over two leaves. The first is an
 * API-level leaf bounded by RangeFormatter.upTo(19), an upper bound rather than the openEnded
 * lower bounds used elsewhere. The second is a supervisor-access leaf. The live check is
 * PolicyChecks.isProfileActive on the stored context.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class MobileDataFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "EnableMobileData"

    override val version: Int
        get() = 1

    /**
     * The API leaf comes first in the list. The supervisor leaf passes null because it carries no
     * range value.
     */
    override fun getRequirement(): RequirementModel {
        val apiLevelRequirement = RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.upTo(19))
        val supervisorAccessRequirement = RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
        val requirements = mutableListOf(apiLevelRequirement, supervisorAccessRequirement)
        return RequirementModel(LogicalOperator.OR.name, requirements)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isProfileActive(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
