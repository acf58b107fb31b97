/*
 * Describes the BugReport feature. Its requirement is an OR node over two leaves: an API-level
 * leaf from RangeFormatter.openEnded(24) and a supervisor-shell leaf. Either one is offered as
 * enough. The runtime answer comes from PolicyChecks.isSupportedOnNougatOrLater with the stored
 * context.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class BugReportFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "BugReport"

    override val version: Int
        get() = 1

    /**
     * The leaves are listed as API level first, then shell. The parent's code is the OR enum
     * constant's name, not a FeatureGroup code, and the shell leaf passes null because it has no
     * range.
     */
    override fun getRequirement(): RequirementModel {
        val apiLevelRequirement = RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(24))
        val systemAppSupportRequirement = RequirementModel(FeatureGroup.SUPERVISOR_SHELL_NEEDED.code, null)
        val requirements = mutableListOf(apiLevelRequirement, systemAppSupportRequirement)
        return RequirementModel(LogicalOperator.OR.name, requirements)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isSupportedOnNougatOrLater(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
