/*
 * Describes the LocationGps feature. Its requirement is an AND node needing both the LOCATION
 * group and an API range from RangeFormatter.openEnded(21). The live check goes to
 * CommonsUtils.isLocationSupported. Unlike most providers here, its version depends on the running
 * platform.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import android.os.Build
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.range.RangeFormatter
import io.selvarex.commons.CommonsUtils

class LocationGpsFeature(private val context: Context): FeatureDefinition {


    override val id: String
        get() = "LocationGps"

    /**
     * This is computed on each read rather than stored. Any device below API 28 (P) reports 1: an
     * API 27 device gives 1, and API 28 or newer gives 2.
     */
    override val version: Int
        get(): Int {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 1 else  2
        }

    override fun getRequirement(): RequirementModel {
        val locationSupportRequirement = RequirementModel(FeatureGroup.LOCATION.code, null)
        val apiLevelRequirement = RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(21))
        val requirements = mutableListOf(locationSupportRequirement, apiLevelRequirement)
        return RequirementModel(LogicalOperator.AND.name, requirements)
    }

    override fun isSupported(): Boolean {
        return CommonsUtils.isLocationSupported(context)
    }

    override fun getChildIds(): List<String>? {
        return null
    }


}
