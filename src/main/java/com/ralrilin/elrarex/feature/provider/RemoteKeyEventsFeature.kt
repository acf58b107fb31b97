/*
 * Describes RemoteControl.KeyEvents, a child id listed by RemoteControlFeature, with a single
 * supervisor-access leaf as its requirement. isSupported delegates to
 * PolicyChecks.isKnoxSupported, the same check RemoteControlFeature's version getter uses to
 * select version 3.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.utils.PolicyChecks

class RemoteKeyEventsFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "RemoteControl.KeyEvents"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isKnoxSupported(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
