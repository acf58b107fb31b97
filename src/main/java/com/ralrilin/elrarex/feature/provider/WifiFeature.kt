/*
 * Describes the parent Wifi feature at version 2: a value-less FeatureGroup.WIFI requirement,
 * support from PolicyChecks.hasWifiHardware, and four child feature ids.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.utils.PolicyChecks

internal class WifiFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "Wifi"

    override val version: Int
        get() = 2

    override fun getRequirement(): RequirementModel {
        return RequirementModel(FeatureGroup.WIFI.code, null)
    }

    /**
     * These ids match the id getters of WifiApManagementFeature, WifiStateManagementFeature,
     * WifiTetheringFeature and WifiEapFeature; renaming any of those ids requires editing this
     * list as well.
     */
    override fun getChildIds(): List<String>? {
        return mutableListOf<String>().apply {
            add("Wifi.ApManagement")
            add("Wifi.StateManagement")
            add("WifiTethering")
            add("Wifi.EAP")
        }
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.hasWifiHardware(context)
    }
}
