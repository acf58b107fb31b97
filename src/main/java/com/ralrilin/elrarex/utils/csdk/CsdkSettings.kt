package com.ralrilin.elrarex.utils.csdk

import android.content.Context

/**
 * In CsdkAdapter a null context makes the setters no-ops and the queries and animation setters
 * return false. The animation setters also return false for a null path or a failed copy.
 */
interface CsdkSettings {

    /**
     * This is a hidden API.
     * This API is used to disable the hard key reset on the CSDK devices.
     * @param context valid context
     * @param value boolean to indicate whether to enable or disable the hard reset key
     */
    fun setHardKeyResetEnabled(context: Context?, value: Boolean)

    /**
     * This is a hidden API.
     * This API is used to enable the custom boot logo animation
     * @param context valid context
     * @param filePath filePath to enable the bootlogo animation
     */
    fun setBootLogo(context: Context?, filePath: String?): Boolean

    /**
     * This is a hidden API.
     * This API is used to enable the custom shutdown animation
     * @param context valid context
     * @param filePath filePath to enable the shutdown animation
     */
    fun setShutdownAnimation(context: Context?, filePath: String?): Boolean

    /**
     * This API is used to check whether the provided license key is appropriate or not
     * @param context valid context
     * @param appLicenseKey license key to be checked
     */
    fun isLicenseKeyEnabled(context: Context?, appLicenseKey: String?): Boolean

    /**
     * This is a hidden API.
     * This API is used to get whether the custom hard key reset is enabled or disabled
     * @param context valid context
     */
    fun isHardKeyResetEnabled(context: Context?): Boolean

    /**
     * This is a hidden API.
     * This API is used to get whether the boot device on charger is enabled or disabled
     * @param context valid context
     */
    fun isBootDeviceOnChargerDisabled(context: Context?): Boolean

    /**
     * This is a hidden API.
     * This API is used to apply the new custom boot animation
     * @param context valid context
     * @param filePath boot animation file path to be applied
     */
    fun setBootAnimation(context: Context?, filePath: String?): Boolean

    /**
     * This is a hidden API.
     * This API is used to disable booting the device when it is put on charger
     * on the CSDK devices.
     * @param context valid context
     * @param value boolean to indicate whether booting on charger is disabled
     */
    fun setBootDeviceOnChargerDisabled(context: Context?, value: Boolean)
}
