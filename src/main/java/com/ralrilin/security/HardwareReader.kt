/*
 * Reads hardware settings: camera state from the device policy manager, GPS state from location
 * utilities, and three user-restriction flags for tethering, physical media and USB file transfer.
 */
package com.ralrilin.security

import android.content.Context
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.LocationTimeZoneUtils

/**
 * Reads raw values used to populate the HardwareSettings policy section of a Blueprint.
 */
object HardwareReader {

    /**
     * Null when no DevicePolicyManager is available; otherwise the camera flag is queried for this
     * app's admin component.
     */
    fun isCameraDisabled(context: Context): Boolean? {
        val component = DpcUtils.getAdminComponent(context)
        return DpcUtils.getDevicePolicyManager(context)?.let {
            it.getCameraDisabled(component)
        }
    }

    fun getGpsState(context: Context): String? =
            LocationTimeZoneUtils.getCurrentGpsState(context)

    /**
     * The key strings used here are Android UserManager restriction keys; each result is true only
     * when that restriction is set for the user.
     */
    fun isTetheringConfigBlocked(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_config_tethering", false)

    fun isPhysicalMediaBlocked(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_physical_media", false)

    fun isUsbFileTransferBlocked(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_usb_file_transfer", false)
}
