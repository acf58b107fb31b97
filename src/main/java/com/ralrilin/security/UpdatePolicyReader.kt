/*
 * Looks up the "system_updates" blueprint entry and casts it. The result is null when the lookup
 * returns null, and a ClassCastException is thrown if the entry has another type.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy

object UpdatePolicyReader {
    fun getUpdatePolicy(context: Context): DeviceUpdatePolicy? {
        return BlueprintRepository.getInstance(context).getObjectByName("system_updates") as DeviceUpdatePolicy?
    }
}
