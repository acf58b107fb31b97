/*
 * Describes the RemoteControl.Touch feature at version 1: a single value-less
 * SUPERVISOR_ACCESS_NEEDED leaf requirement, no children, and support taken from
 * PolicyChecks.isAccessibilityAllowed.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.utils.PolicyChecks

internal class TouchFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "RemoteControl.Touch"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        // Built fresh on each call, so every call returns a new RequirementModel instance.
        return RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
    }

    override fun getChildIds(): List<String>? = null

    override fun isSupported(): Boolean {
        return PolicyChecks.isAccessibilityAllowed(context)
    }
}
