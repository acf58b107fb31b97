/*
 * Reads the accelerometer rotation and user rotation settings through CommonsUtils and stores
 * each, as a string, under its Settings.System key through
 * PersistDeviceSettings.persistSystemSetting.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.provider.Settings
import app.logging2.Logger
import io.selvarex.commons.CommonsUtils

class RotationSettingsRunnable(private val context: Context) : Runnable {
    override fun run() {
        try {
            // Both values are read before anything is stored, so a SettingNotFoundException from
            // either read stores neither and is only logged.
            val accelerometerRotationState = CommonsUtils.getAccelerometerRotation(context)
            val userRotationState = CommonsUtils.getRotationSetting(context)
            Logger.debug(
                    "PersistDeviceSettings",
                    "persistRotationSetting accelerometerRotationState: $accelerometerRotationState userRotationState: $userRotationState"
            )
            // Storing under the Settings.System names lets applySavedSettings write the values
            // straight back.
            PersistDeviceSettings.persistSystemSetting(
                    context,
                    Settings.System.ACCELEROMETER_ROTATION,
                    accelerometerRotationState.toString()
            )
            PersistDeviceSettings.persistSystemSetting(
                    context, Settings.System.USER_ROTATION, userRotationState.toString()
            )
        } catch (error: Settings.SettingNotFoundException) {
            Logger.errorWithThrowable("PersistDeviceSettings", "persistRotationSetting: error ", error)
        }
    }
}
