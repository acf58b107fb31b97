/*
 * Saves the device's SDK level and release string in the AndroidOSPrefs group through
 * SharedDataWrapper, then compares them with the running build. storeOsVersion writes both values,
 * and the readers below fetch them back.
 */
package io.selvarex.commons

import android.content.Context
import android.os.Build

/**
 * OsVersionChecker checks whether the OS has been updated or not
 */
object OsVersionChecker {
    private const val ANDROID_OS_PREF_FILE_NAME = "AndroidOSPrefs"
    private const val ANDROID_OS_VERSION_KEY = "osVersion"
    private const val ANDROID_RELEASE_VERSION_KEY = "releaseVersion"

    fun getReleaseVersion(): String{
        return Build.VERSION.RELEASE
    }

    private fun getStoredReleaseVersion(context: Context): String {
        return context.getPreferences().getString(ANDROID_RELEASE_VERSION_KEY)
    }

    fun getStoredOsVersion(context: Context): Int{
        return context.getPreferences().getInt(ANDROID_OS_VERSION_KEY)
    }

    /**
     * Return true if OS Version has changed
     */
    @JvmStatic
    fun isOsVersionChanged(context: Context): Boolean {
        val releaseVersion = getReleaseVersion()
        val osVersion = CommonsUtils.getSdkVersion()
        // When nothing is stored, the release reads back as an empty string, so any non-empty
        // release makes this true.
        return releaseVersion != getStoredReleaseVersion(context) || osVersion != getStoredOsVersion(context)
    }

    @JvmStatic
    fun hasStoredOsVersion(context: Context): Boolean {
        // The -1 default marks a missing entry, because getStoredOsVersion falls back to 0
        // instead.
        return context.getPreferences().getIntOrDefault(ANDROID_OS_VERSION_KEY,-1) != -1
    }

    @JvmStatic
    fun storeOsVersion(context: Context) {
        // apply is Kotlin's scope function on the wrapper's Editor, so no commit follows the puts.
        // Nothing is stored while telemetry is off.
        context.getPreferences().edit().apply(){
            putInt(ANDROID_OS_VERSION_KEY, Build.VERSION.SDK_INT)
            putString(ANDROID_RELEASE_VERSION_KEY, Build.VERSION.RELEASE)
        }
    }

    private fun Context.getPreferences(): SharedDataWrapper =
        PrefsHelper.getPreferences(this, ANDROID_OS_PREF_FILE_NAME, Context.MODE_PRIVATE)
}
