/*
 * Holds the permissions map that Gson reads from the "permissions" key. Each getter returns the
 * list stored under the name of one PermissionLevel constant.
 */
package com.ralrilin.selvarex_monitoring.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RemoteConfigPermission(
    @Expose @SerializedName("permissions") val remoteConfigPermissionMap: Map<String, List<String>>?
) {
    /**
     * Returns an empty list when the map is null or has no "APPOPS" entry. The other two getters
     * do the same for their keys.
     */
    fun getAppOpsLevelPermissions(): List<String> {
        return remoteConfigPermissionMap?.get(PermissionLevel.APPOPS.name) ?: listOf()
    }

    fun getRunTimePermissions(): List<String> {
        return remoteConfigPermissionMap?.get(PermissionLevel.RUNTIME.name) ?: listOf()
    }

    fun getSupervisorLevelPermissions(): List<String> {
        return remoteConfigPermissionMap?.get(PermissionLevel.SUPERVISOR.name) ?: listOf()
    }
}
