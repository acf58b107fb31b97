/*
 * Reads display settings: screen-capture and status-bar state, rotation and brightness from the
 * live device, and wallpapers from stored blueprint data.
 */
package com.ralrilin.security

import android.content.Context
import android.provider.Settings
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.elrarex.models.device_template.blueprint.Wallpaper
import com.ralrilin.elrarex.utils.DisplayUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import app.logging2.Logger

/**
 * Reads raw values used to populate the DisplayBrand policy section of a Blueprint.
 */
object DisplayReader {

    /**
     * Null when no DevicePolicyManager is available; otherwise the flag is queried for this app's
     * admin component.
     */
    fun isScreenCaptureDisabled(context: Context): Boolean? {
        val component = DpcUtils.getAdminComponent(context)
        return DpcUtils.getDevicePolicyManager(context)?.let {
            it.getScreenCaptureDisabled(component)
        }
    }

    /**
     * A missing rotation setting is logged and returned as an empty string, not null, so callers
     * see "" and never null from this path.
     */
    fun getRotationState(context: Context): String? =
            try {
                DisplayUtils.getRotationState(context)
            } catch (e: Settings.SettingNotFoundException) {
                Logger.errorWithThrowable("DisplayBrandingSnapshotUtils", "getRotationState: ", e)
                ""
            }

    /**
     * Returned as a plain Int with no null case; the range depends on DisplayUtils.
     */
    fun getBrightnessPercent(context: Context): Int =
            DisplayUtils.getBrightnessPercent(context)

    fun isStatusBarDisabled(context: Context): Boolean =
            PolicyUtils.isStatusBarDisabled(context)

    /**
     * Null when no wallpapers list is stored under "wallpapers".
     */
    fun getWallpapers(context: Context): List<Wallpaper>? =
            BlueprintRepository.getInstance(context).getListByName("wallpapers")
}
