/*
 * Describes the Reboot feature with one API-level leaf from RangeFormatter.openEnded(24) and no
 * child features. Its runtime check, PolicyChecks.isNougatOrSettingsAllowed, receives the context
 * the constructor keeps.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class RebootFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "Reboot"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(24))
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isNougatOrSettingsAllowed(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
