/*
 * Saves selected Settings.System values into the SPN_PERSIST_SYSTEM_SETTINGS store and writes them
 * back later. persistRotationSettings hands RotationSettingsRunnable to ExecutorUtils.runDefault,
 * which stores values through persistSystemSetting, and applySavedSettings replays every stored
 * entry into Settings.System.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import app.logging2.Logger
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper

object PersistDeviceSettings {
    fun persistRotationSettings(context: Context) {
        ExecutorUtils.runDefault(RotationSettingsRunnable(context))
    }

    fun applySavedSettings(context: Context) {
        applySystemSettings(context)
    }

    fun persistSystemSetting(context: Context?, key: String?, value: String?) {
        // A null context or a null or empty key or value is rejected with a log, so key can be
        // asserted non-null below.
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            Logger.debug("PersistDeviceSettings", "persistSystemSettings: Invalid arguments")
            return
        }
        val editor =
                getSettingsStore(context, "SPN_PERSIST_SYSTEM_SETTINGS").edit()
        editor.putString(key!!, value)
    }

    private fun applySystemSettings(context: Context) {
        for ((key, value) in getSettingsStore(context, "SPN_PERSIST_SYSTEM_SETTINGS").getAll()) {
            try {
                // Each entry is tried on its own: a failed write, or a stored value that is not a
                // String and fails the cast, is logged and the loop goes on.
                Settings.System.putString(context.contentResolver, key, value as String?)
            } catch (error: Exception) {
                Logger.errorWithThrowable(
                        "PersistDeviceSettings",
                        "applySystemSettings: failed to set $key to $value", error
                )
            }
        }
    }

    private fun getSettingsStore(context: Context, store: String): SharedDataWrapper {
        return PrefsHelper.getPreferences(context, store, Context.MODE_PRIVATE)
    }
}
