/*
 * Describes RemoteControl.Gesture, one of the child ids that RemoteControlFeature lists. Its
 * requirement is an AND node needing both supervisor access and supervisor gesture support. Its
 * runtime check is PolicyChecks.isRemoteControlSupported on the stored context.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.utils.PolicyChecks

class RemoteGestureFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "RemoteControl.Gesture"

    override val version: Int
        get() = 1

    /**
     * Both leaves pass null because neither carries a range. The AND name becomes the parent
     * node's code, with the access leaf listed first.
     */
    override fun getRequirement(): RequirementModel {
        val accessRequirement = RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
        val gestureSupport = RequirementModel(FeatureGroup.SUPERVISOR_GESTURE_SUPPORT.code, null)
        val requirements = mutableListOf(accessRequirement, gestureSupport)
        return RequirementModel(LogicalOperator.AND.name, requirements)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isRemoteControlSupported(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
