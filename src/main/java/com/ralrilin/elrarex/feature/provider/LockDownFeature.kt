/*
 * Describes the LockDown feature with one API-level leaf from RangeFormatter.openEnded(21) and no
 * children. isSupported calls PolicyChecks.isLollipopAvailable, which takes no argument, so the
 * constructor's context parameter is left unused.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class LockDownFeature(context: Context): FeatureDefinition {

    override val id: String
        get() = "LockDown"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(21))
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isLollipopAvailable()
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
