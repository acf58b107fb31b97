/*
 * Describes the AppManagement.Permissions feature. Its requirement is a single API-level leaf from
 * RangeFormatter.openEnded(23). isSupported asks PolicyChecks.isMarshmallowOrLater, which needs no
 * context, so the constructor's context is not kept. getChildIds returns null, so the feature has
 * no children.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

class AppPermissionsFeature(context: Context): FeatureDefinition {

    override val id: String
        get() = "AppManagement.Permissions"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(23))
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isMarshmallowOrLater()
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
