/*
 * Contract for feature providers: identity, version, requirement tree, child ids and device
 * support.
 */
package com.ralrilin.elrarex.feature.contract

import com.ralrilin.elrarex.feature.model.RequirementModel

interface FeatureDefinition {

    val id: String
    val version: Int
    fun getRequirement(): RequirementModel
    fun getChildIds(): List<String>?
    fun isSupported(): Boolean
}
