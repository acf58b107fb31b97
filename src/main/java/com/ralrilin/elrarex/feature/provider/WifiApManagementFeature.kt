/*
 * Describes the Wifi.ApManagement feature at version 1, one of the child ids listed by
 * WifiFeature; it requires FeatureGroup.WIFI with no value and defers support to
 * PolicyChecks.isWifiSupported.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.utils.PolicyChecks

internal class WifiApManagementFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "Wifi.ApManagement"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.WIFI.code, null)
    }

    /**
     * No further nesting below this child.
     */
    override fun getChildIds(): List<String>? = null

    override fun isSupported(): Boolean {
        return PolicyChecks.isWifiSupported(context)
    }
}
