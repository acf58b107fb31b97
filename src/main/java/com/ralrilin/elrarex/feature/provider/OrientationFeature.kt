/*
 * Describes the Display.Orientation feature with an OR node over three leaves: supervisor access,
 * permission to write system settings, or an API level within RangeFormatter.upTo(22). The runtime
 * answer is PolicyChecks.canWriteSettings on the stored context.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class OrientationFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "Display.Orientation"

    override val version: Int
        get() = 1

    /**
     * The leaves are listed as supervisor, settings-write, then API range. The two group leaves
     * pass null because only the API leaf carries a range value.
     */
    override fun getRequirement(): RequirementModel {
        val supervisorAccessRequirement = RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
        val settingsRequirement = RequirementModel(FeatureGroup.SYSTEM_SETTINGS_WRITE.code, null)
        val sdkApiRequirement = RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.upTo(22))
        val requirements = mutableListOf(supervisorAccessRequirement, settingsRequirement, sdkApiRequirement)
        return RequirementModel(LogicalOperator.OR.name, requirements)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.canWriteSettings(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
