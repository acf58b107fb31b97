/*
 * Describes the Wifi.EAP feature at version 1, listed as a child of WifiFeature and requiring
 * FeatureGroup.WIFI with no value.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.utils.PolicyChecks

internal class WifiEapFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "Wifi.EAP"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.WIFI.code, null)
    }

    /**
     * Support follows PolicyChecks.isWifiEnabledAllowed, not the hasWifiHardware check that
     * WifiFeature uses.
     */
    override fun isSupported(): Boolean {
        return PolicyChecks.isWifiEnabledAllowed(context)
    }

    /**
     * Leaf feature without child ids.
     */
    override fun getChildIds(): List<String>? = null
}
