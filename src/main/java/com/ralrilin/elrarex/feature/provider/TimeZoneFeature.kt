/*
 * Describes the TimeZone feature at version 1, with a single leaf requirement on
 * FeatureGroup.SUPERVISOR_ACCESS_NEEDED and no value; support comes from
 * PolicyChecks.isPrivilegedSupported.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.utils.PolicyChecks

internal class TimeZoneFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "TimeZone"

    override val version: Int
        get() = 1

    override fun getRequirement(): RequirementModel {
        return RequirementModel(
            FeatureGroup.SUPERVISOR_ACCESS_NEEDED.code,
            null,
        )
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isPrivilegedSupported(context)
    }

    /**
     * Returns null, not an empty list, so callers see no child ids.
     */
    override fun getChildIds(): List<String>? = null
}
