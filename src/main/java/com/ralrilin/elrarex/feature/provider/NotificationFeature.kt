/*
 * Describes the NotificationManagement feature with a single supervisor-access leaf that carries
 * no range value. Its runtime check hands the stored context to
 * PolicyChecks.isSecureSettingsAllowed. getChildIds returns null, so the feature exposes no child
 * features.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.utils.PolicyChecks

class NotificationFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "NotificationManagement"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isSecureSettingsAllowed(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
