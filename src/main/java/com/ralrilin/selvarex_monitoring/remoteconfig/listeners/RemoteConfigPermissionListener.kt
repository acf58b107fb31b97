/*
 * Grants the runtime permissions named in remote config whenever that config differs from the last
 * one seen. hasChanged compares a freshly read RemoteConfigPermission with a value kept in the
 * companion object and stores the new one. dispatchIfChanged then calls onChanged, which on M and
 * later walks the list and grants each missing permission to this package. The stored value is
 * shared by every instance and is recorded before any grant is tried, so a failed grant is not
 * retried until the config changes again.
 */
package com.ralrilin.selvarex_monitoring.remoteconfig.listeners

import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import app.logging2.Logger
import com.ralrilin.selvarex_monitoring.models.RemoteConfigPermission
import com.ralrilin.elrarex.manager.PermissionsManager
import com.ralrilin.elrarex.utils.getRemoteConfigPermission

class RemoteConfigPermissionListener(private val context: Context) : RemoteConfigListener() {

    /**
     * Any exception is caught and logged here, such as an entry whose part after the colon is not
     * a number, and it stops the remaining entries from being processed.
     */
    private fun grantRuntimePermissions() {
        try {
            permission?.let { permission ->
                val runtimePermissions = permission.getRunTimePermissions()
                // entries have the form "<permission>:<minimum sdk>"
                val runtimePermissionIndices : List<Pair<String, Int>> =
                    runtimePermissions.map {
                        // For "android.permission.CAMERA:23" this gives
                        // ("android.permission.CAMERA", 23). An entry with no colon yields the
                        // whole string for both halves, so toInt throws.
                        Pair(
                            it.substringBefore(":"),
                            it.substringAfter(":").toInt()
                        )
                    }

                for( i in runtimePermissionIndices) {
                    val permission = i.first
                    val minimumSdk = i.second
                    // Entries whose minimum sdk is above the running version are skipped without a
                    // log line.
                    if (SDK_INT >= minimumSdk) {
                        val isGranted = PermissionsManager.isPermissionGranted(
                            context,
                            permission)
                        if (!isGranted) {
                            val granted = PermissionsManager.grantPermission(
                                context,
                                permission,
                                context.getPackageName())
                            Logger.debug(
                                "RemoteConfigPermissionListener",
                                "grantRuntimePermissions: " +
                                        "permission: $permission, granted: $granted")

                        } else {
                            Logger.debug(
                                "RemoteConfigPermissionListener",
                                "grantRuntimePermissions: Device already has: $permission")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                    "RemoteConfigPermissionListener",
                    "grantRuntimePermissions: Exception while trying to grant runtime permissions: ",
                    e)
        }
    }

    override fun hasChanged(): Boolean {
        val newPermission = getRemoteConfigPermission(context, "RemoteConfigPermissionListener")
        // The comparison uses RemoteConfigPermission's equality. On the first call the stored
        // value is null, so any non-null config counts as a change.
        val changed = newPermission != permission
        if (changed) {
            permission = newPermission
            return true
        }

        Logger.debug(
            "RemoteConfigPermissionListener",
            "hasChanged: No change for permissions: $permission")

        return false
    }

    override fun onChanged() {
        // The grant path runs only on M or later; below that only a log line is written, though
        // the new config is already stored.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(
                    "RemoteConfigPermissionListener",
                    "onChanged: Granting runtime permissions: $permission")
            grantRuntimePermissions()
        } else {
            Logger.debug(
                    "RemoteConfigPermissionListener",
                    "onChanged: " +
                            "Android version less than M not able to grant runtime permissions using DPC")
        }
    }

    companion object {
        private var currentPermission: RemoteConfigPermission? = null

        /**
         * Reads and writes lock the companion, which is a separate lock from the per-instance one
         * taken by dispatchIfChanged.
         */
        private var permission: RemoteConfigPermission?
            get() {
                synchronized(this@Companion) {
                    return currentPermission
                }
            }
            set(permission) {
                synchronized(this@Companion) {
                    currentPermission = permission
                }
            }
    }
}
