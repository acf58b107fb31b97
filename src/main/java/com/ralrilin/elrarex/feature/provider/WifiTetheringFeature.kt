/*
 * Describes the WifiTethering feature at version 1, a child of WifiFeature and the only provider
 * here whose requirement joins its leaves with OR; support comes from
 * PolicyChecks.isPreOreoOrSupervisorSupported.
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

internal class WifiTetheringFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "WifiTethering"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        val requirementList = mutableListOf<RequirementModel>().apply {
            // The API range is capped with RangeFormatter.upTo at Build.VERSION_CODES.N_MR1.
            add(
                RequirementModel(
                    FeatureGroup.API_LEVEL_RANGE.code,
                    RangeFormatter.upTo(Build.VERSION_CODES.N_MR1),
                ),
            )

            // Second alternative: supervisor access, with no value.
            add(RequirementModel(FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code, null))
        }
        // The OR conjunction groups the two leaves as alternatives, unlike the AND used by
        // RemoteViewer and Wifi.StateManagement.
        return RequirementModel(LogicalOperator.OR.name, requirementList)
    }

    override fun getChildIds(): List<String>? = null

    override fun isSupported(): Boolean {
        return PolicyChecks.isPreOreoOrSupervisorSupported(context)
    }
}
