/*
 * Reads device and firmware facts from system properties, secure settings and shared preferences,
 * and parses four-part version strings into comparable objects. Every property read goes through
 * getSystemProperty. Most helpers treat an empty result from it as absent and return null.
 * parseVersion turns a dotted string into a FoundationVersion, whose isOlderThan compares fields
 * in major, minor, patch, build order. The device model flag is read and written through
 * PrefsHelper under one preferences file and key.
 */
package io.selvarex.commons

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.util.Locale

class FoundationInfo {

    class FoundationVersion(private val major: Int, val minor: Int, val patch: Int, val build: Int) {

        fun isOlderThan(version: FoundationVersion): Boolean {
            if (version.major > major) {
                return true
            }
            if (version.major == major) {
                if (version.minor > minor) {
                    return true
                }
                if (version.minor == minor) {
                    if (version.patch > patch) {
                        return true
                    } else if (version.patch == patch) {
                        if (version.build > build || (version.build == build && version.build == 0)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Produces the same four dot-separated fields that parseVersion accepts.
         */
        override fun toString(): String {
            return "$major.$minor.$patch.$build"
        }
    }

    companion object FoundationProperties {

        /**
         * Uses -1 as the single marker for an unusable part: "abc" and "-5" both give -1, while
         * "07" gives 7.
         */
        private fun parseVersionPart(value: String): Int {
            try {
                val intValue = value.toInt()
                return if (intValue >= 0) {
                    intValue
                } else {
                    -1
                }
            } catch (_: NumberFormatException) {
                return -1
            }
        }

        /** Returns the build variant of the device, or null if it is not set */
        @JvmStatic
        fun getBuildVariant(): String? {
            // An empty property becomes null.
            return getSystemProperty("ro.eea.build.variant").ifEmpty { null }
        }

        /** Gets the device model id, or an empty string if it is not set */
        @JvmStatic
        fun getDeviceModelId(context: Context): String {
            // Settings.Secure.getString yields null for an unset key; that case is turned into "".
            val id = Settings.Secure.getString(context.contentResolver, "foundation.device.model.id")
            return id ?: ""
        }

        /** Gets the stored device model id flag */
        @JvmStatic
        fun getDeviceModelFlag(context: Context, defaultValue: Boolean): Boolean {
            // Uses the same preferences file and key that setDeviceModelFlag writes.
            val sharedPrefs =
                PrefsHelper.getPreferences(context, "foundationPrefs", Context.MODE_PRIVATE)
            return sharedPrefs.getBooleanOrDefault("foundationDeviceModelId", defaultValue)
        }

        /** Gets the project name, falling back to the target name */
        @JvmStatic
        fun getProjectName(): String? {
            // Tries the project property first, then the target property; if both are empty the
            // result is null.
            return getSystemProperty("ro.eea.project").ifEmpty {
                getSystemProperty(
                    "ro.eea.target"
                ).ifEmpty { null }
            }
        }

        /**
         * Every property lookup in this class routes through here.
         */
        fun getSystemProperty(key: String): String {
            return SystemProperties.getInstance().getProperty(key)
        }

        /** Returns the name of the device in lowercase */
        @JvmStatic
        fun getDeviceName(): String? {
            // Each ifEmpty block returns from getDeviceName itself, so either property being empty
            // gives null.
            val vendorDevice =
                getSystemProperty("ro.product.vendor.device").ifEmpty { return null }

            val vendorManufacturer =
                getSystemProperty("ro.product.vendor.manufacturer").ifEmpty { return null }
            // For example, manufacturer "Big Maker" with device "Tab 7" becomes "big-maker_tab-7".
            // Locale.ENGLISH keeps the lowercasing independent of the device locale.
            return "${vendorManufacturer}_$vendorDevice".replace(" ", "-").lowercase(Locale.ENGLISH)
        }

        @JvmStatic
        fun parseVersion(eeaVersionStr: String?): FoundationVersion? {
            if (eeaVersionStr.isNullOrEmpty()) {
                return null
            }
            val versions = eeaVersionStr.split("\\.".toRegex()).toTypedArray()

            if (versions.size != 4) {
                return null
            }
            val parts = IntArray(versions.size)
            // The array is walked only for its indices. The return null inside this inline lambda
            // leaves parseVersion, so "1.2.x.4" gives null at the third part.
            parts.forEachIndexed { index, _ ->
                parts[index] = parseVersionPart(versions[index])
                if (parts[index] == -1) {
                    return null
                }
            }
            return FoundationVersion(parts[0], parts[1], parts[2], parts[3])
        }

        /**
         * Gets the version name, falling back to the build release version
         * when no Eea version number is set.
         */
        @JvmStatic
        fun getVersionString(): String? {
            val eeaVersionNumber = getEeaVersionNumber()
            // TextUtils.isEmpty covers both null and "", and either falls back to the
            // release-based string.
            return if (!TextUtils.isEmpty(eeaVersionNumber)) eeaVersionNumber else getBuildReleaseVersion()
        }

        /**
         * Gets the Eea version.
         */
        @JvmStatic
        fun getEeaVersion(): String {
            return getSystemProperty("ro.eea.version")
        }

        /**
         * Gets the Eea version number.
         */
        fun getEeaVersionNumber(): String {
            return getSystemProperty("ro.eea.version.number")
        }

        /**
         * Gets the Android release version appended with the Eea version information.
         */
        fun getBuildReleaseVersion(): String? {
            var androidVersion =
                getSystemProperty("ro.build.version.release").ifEmpty { return null }
            val eeaVersion = getEeaVersion().ifEmpty { return null }
            val eeaVersions = eeaVersion.split("-")

            // At least four dash-separated fields are required, though only the first is used.
            if (eeaVersions.size < 4)
                return null

            val versions = eeaVersions[0].split(".")

            if (versions.size != 2)
                return null

            // A non-numeric segment is skipped rather than failing: "x.4" with release "12" and
            // jenkins "57" gives "12.4.57".
            val major = parseVersionPart(versions[0])
            if (major != -1) {
                androidVersion += ".$major"
            }
            val minor = parseVersionPart(versions[1])
            if (minor != -1) {
                androidVersion += ".$minor"
            }

            val jenkins = getSystemProperty("ro.eea.build.jenkins.number")
            androidVersion += ".${jenkins.ifEmpty { "0" }}"

            return androidVersion
        }

        fun hasEeaVersion(): Boolean {
            return getEeaVersion().isNotEmpty()
        }

        /**
         * Sets the device model id flag
         */
        @JvmStatic
        fun setDeviceModelFlag(context: Context, modelFlag: Boolean) {
            // Uses the same preferences file and key that getDeviceModelFlag reads.
            val sharedPrefs =
                PrefsHelper.getPreferences(context, "foundationPrefs", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putBoolean("foundationDeviceModelId", modelFlag)
        }
    }
}
