/*
 * Describes the RemoteViewer feature: its version depends on the installed version code of the
 * RESMGR package, its requirement is an AND of an API-level range and a launcher-less mode leaf
 * with value false, and support is decided by PolicyChecks.isLollipopOrLaterContext.
 */
package com.ralrilin.elrarex.feature.provider

import android.content.Context
import com.ralrilin.elrarex.feature.contract.FeatureDefinition
import com.ralrilin.elrarex.feature.model.RequirementModel
import com.ralrilin.elrarex.featureflags.FeatureGroup
import com.ralrilin.elrarex.featureflags.LogicalOperator
import com.ralrilin.elrarex.range.RangeFormatter
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.PolicyChecks

internal class RemoteViewerFeature(private val context: Context) : FeatureDefinition {

    override val id: String
        get() = "RemoteViewer"

    /**
     * Recomputed on each read: a version code of 20,000,000 or more gives 2, while 19,999,999
     * gives 1.
     */
    override val version: Int
        get() = if (AppUtils.getAppVersionCode(context, RESMGR) >= 20_000_000) 2 else 1

    override fun getRequirement(): RequirementModel {
        // The leaf value is the string "false", produced by false.toString().
        val launcherlessRequirement =
            RequirementModel(FeatureGroup.LAUNCHER_LESS_MODE.code, false.toString())

        val apiLevelRequirement =
            RequirementModel(FeatureGroup.API_LEVEL_RANGE.code, RangeFormatter.openEnded(21))

        val requirementList = mutableListOf<RequirementModel>().apply {
            add(apiLevelRequirement)
            add(launcherlessRequirement)
        }

        return RequirementModel(
            LogicalOperator.AND.name,
            requirementList,
        )
    }

    override fun isSupported(): Boolean {
        return PolicyChecks.isLollipopOrLaterContext(context)
    }

    /**
     * No sub-features, so null is returned.
     */
    override fun getChildIds(): List<String>? = null

    private companion object {
        const val RESMGR = "io.esper.remoteviewer"
    }
}
