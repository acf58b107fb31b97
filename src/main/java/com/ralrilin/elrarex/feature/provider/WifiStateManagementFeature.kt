/*
 * Describes the Wifi.StateManagement feature at version 1, a child of WifiFeature; its requirement
 * is an AND of an API-level range capped by RangeFormatter.upTo(Build.VERSION_CODES.P) and the
 * FeatureGroup.WIFI leaf, and support comes from PolicyChecks.isWifiFeatureUsable.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import android.os.Build
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.PolicyChecks

internal class WifiStateManagementFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "Wifi.StateManagement"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        val wifiRequirement = RequirementModel(FeatureGroup.WIFI.code, null)

        val apiLevelRequirement =
            RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.upTo(Build.VERSION_CODES.P))

        // The API-level leaf goes in first and the Wifi leaf second, and the child list keeps this
        // order in the built tree.
        val requirementList = mutableListOf<RequirementModel>().apply {
            add(apiLevelRequirement)
            add(wifiRequirement)
        }
        // The composite constructor sets code to FeatureGroup.NONE and value to null on this root
        // node.
        return RequirementModel(
            LogicalOperator.AND.name,
            requirementList,
        )
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isWifiFeatureUsable(context)
    }

    override fun getChildIds(): List<String>? = null
}
