/*
 * Describes the Bluetooth feature with a single BLUETOOTH group leaf and a runtime check that
 * passes the stored context to PolicyChecks.isBluetoothSupported.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.utils.PolicyChecks

class BluetoothFeature(private val context: Context): FeatureDefinition {

    override val id: String
        get() = "Bluetooth"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        // The null second argument means this leaf carries no range value.
        return RequirementModel(FeatureGroup.BLUETOOTH.code, null)
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isBluetoothSupported(context)
    }

    /**
     * Null here means the feature exposes no child features.
     */
    override fun getChildIds(): List<String>? {
        return null
    }


}
