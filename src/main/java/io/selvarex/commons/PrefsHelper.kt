/*
 * Keeps telemetry and debug flags as in-memory object state that resets on process restart, builds
 * SharedDataWrapper objects, and clears preferences from both the shared_prefs directory and the
 * shared data helper.
 */
package io.selvarex.commons

import android.content.Context

import java.io.File

/**
 * Provides preferences handling capabilities.
 *
 */
object PrefsHelper {
    /**
     * Telemetry defaults to enabled until setTelemetryEnabled(false) is called.
     */
    private var telemetryEnabled = true
    private var debugMode = false

    @JvmStatic
    fun getPreferences(
        context: Context,
        prefName: String,
        mode: Int
    ): SharedDataWrapper = SharedDataWrapper(context, prefName, mode)

    @JvmStatic
    fun clearPreferences(context: Context) {
        val filesDir: File? = context.filesDir
        // Resolves the shared_prefs folder beside filesDir, so a filesDir of /a/files maps to
        // /a/shared_prefs.
        val prefsDir = "${filesDir?.parentFile?.absolutePath}${File.separator}shared_prefs"
        FileUtils2.deleteFileRecursively(File(prefsDir))
        //Performing clear shared preferences in Esper Shared Data Provider.
        EsperSharedDataHelper(context).deleteAllSharedData {}
    }

    @JvmStatic
    fun isTelemetryEnabled(): Boolean {
        return telemetryEnabled
    }

    @JvmStatic
    fun setTelemetryEnabled(telemetryEnabled: Boolean) {
        this.telemetryEnabled = telemetryEnabled
    }

    @JvmStatic
    fun isDebugMode(): Boolean {
        return debugMode
    }

    @JvmStatic
    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }
}
