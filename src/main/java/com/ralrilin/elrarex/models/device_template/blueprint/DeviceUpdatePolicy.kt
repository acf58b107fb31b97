/*
 * Holds a system update policy for Gson: a policy type string plus the start and end of a
 * maintenance window. The companion converts the system update settings of a BlueprintV2 into this
 * shape. It translates the v2 policy label into a Constants.SYSTEM_UPDATE_POLICY type string and
 * locks the result.
 */
package com.ralrilin.elrarex.models.device_template.blueprint

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ralrilin.elrarex.models.Constants
import com.ralrilin.elrarex.models.device_template.blueprint_v2.BlueprintV2

data class DeviceUpdatePolicy(
        @Expose
        @SerializedName("type")
        var type: String? = null,
        @Expose
        @SerializedName("maintenanceStart")
        val maintenanceWindowStart: Int? = null,
        @Expose
        @SerializedName("maintenanceEnd")
        val maintenanceWindowEnd: Int? = null,
        @Expose
        @SerializedName("locked")
        val locked:Boolean? = false
) {
        companion object{
                // Maps the blueprint v2 policy labels to system update policy types
                private val systemUpdateMap = mapOf(
                        "UPDATE AUTOMATICALLY" to Constants.SYSTEM_UPDATE_POLICY.TYPE_INSTALL_AUTOMATIC.toString(),
                        "POSTPONE INSTALLATION" to Constants.SYSTEM_UPDATE_POLICY.TYPE_POSTPONE.toString(),
                        "WINDOWED INSTALLATION" to Constants.SYSTEM_UPDATE_POLICY.TYPE_INSTALL_WINDOWED.toString(),
                        "DISABLE UPDATE" to Constants.SYSTEM_UPDATE_POLICY.TYPE_INSTALL_DISABLED.toString()
                )

                fun getDeviceUpdatePolicyFromBlueprintV2(blueprintV2: BlueprintV2): DeviceUpdatePolicy {
                        // The lookup needs an exact match, so a label in other case or an unknown
                        // one gives a null type rather than an error; a missing settings block
                        // gives null too.
                        var type = blueprintV2.settings?.systemUpdatesSettings?.systemUpdatePolicyType
                                ?.let { systemUpdateMap[it] }
                        // Start and end are converted separately, so either can be null on its
                        // own.
                        val maintenanceStart = blueprintV2.settings?.systemUpdatesSettings?.maintenanceStart?.toInt()
                        val maintenanceEnd = blueprintV2.settings?.systemUpdatesSettings?.maintenanceEnd?.toInt()
                        // The result is always locked, while the constructor default is false.
                        return DeviceUpdatePolicy(type,maintenanceStart,maintenanceEnd,true)
                }
        }
}
