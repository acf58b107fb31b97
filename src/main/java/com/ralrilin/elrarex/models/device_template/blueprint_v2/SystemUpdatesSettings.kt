/*
 * Maps the update policy and maintenance window as raw strings; neither their format nor
 * start-before-end ordering is checked here.
 */
package com.ralrilin.elrarex.models.device_template.blueprint_v2

import com.google.gson.annotations.SerializedName

data class SystemUpdatesSettings(
    @SerializedName("system_update_policy_type")
    val systemUpdatePolicyType: String? = null,

    @SerializedName("maintenance_start")
    val maintenanceStart: String? = null,

    @SerializedName("maintenance_end")
    val maintenanceEnd: String? = null
)
