/*
 * Decides whether remote control is available by checking the manufacturer name, an installed
 * event injection service and the device's MX version. The verdict is cached under
 * "zebraRCSupported" in the zebraPrefs preferences: isRemoteControlSupported reads it and, only
 * when it is -1, calls updateRemoteControlSupport, which compares the MX version and writes 1, 0
 * or -1 back. Separately, the first signing certificate of a fixed remote viewer package is
 * returned Base64-encoded.
 */
package manufacturer

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import app.logging2.Logger
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.math.max

object ZebraUtils {

    @JvmStatic
    fun isPackageInstalled(targetPackage: String, context: Context): Boolean {
        val packageManager = context.packageManager
        // True when the package manager resolves the package; a NameNotFoundException is logged
        // and gives false.
        try {
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(
                "ZebraUtils",
                "doesZebraPackageExist: package $targetPackage not found in this device\nError: ${e.message}"
            )
            return false
        }
    }

    @JvmStatic
    fun getMxVersion(context: Context): String {
        val manager = ZebraEmdkManager.getInstance(context)
        // A null MX version from the manager becomes an empty string, which
        // updateRemoteControlSupport treats as unknown.
        return manager.getZebraMxVersion() ?: ""
    }


    @JvmStatic
    fun isRemoteControlSupported(context: Context): Boolean {
        // Devices that fail the manufacturer check or lack the event injection service return
        // false without reading or writing the cache.
        val isZebraDevice = isZebraDevice(CommonsUtils.getManufacturer())
        var isRCSupported = false

        if (isZebraDevice) {
            val isPackage = isPackageInstalled("com.zebra.eventinjectionservice", context)

            if (isPackage) {
                Logger.debug("ZebraUtils", "isRemoteControlSupported: Zebra device package com.zebra.eventinjectionservice is present in this Zebra device")

                val status = getZebraPrefs(context).getIntOrDefault("zebraRCSupported", -1)
                Logger.debug("ZebraUtils", "isRemoteControlSupported: status value = $status")
                // -1 means not yet decided, so the MX version is checked now; 1 is a cached yes; 0
                // or any other value leaves the result false.
                when (status) {
                    -1 -> {
                        isRCSupported = updateRemoteControlSupport(context)
                    }

                    1 -> {
                        isRCSupported = true
                    }

                    else -> {}
                }
            } else {
                Logger.debug("ZebraUtils", "isRemoteControlSupported: Zebra device package com.zebra.eventinjectionservice is not present in this Zebra device. Acme Remote control through Zebra EMDK is not supported here")
            }

        }

        return isRCSupported
    }

    @JvmStatic
    fun isZebraDevice(manufacturerName: String?): Boolean {
        if (manufacturerName.isNullOrEmpty()) {
            Logger.debug(
                "ZebraUtils",
                "isZebraDevice: Device manufacturer name = $manufacturerName"
            )
            Logger.debug("ZebraUtils", "isZebraDevice: Result = ${false}")
            return false
        }

        // Case-insensitive substring match in the English locale, so extra words before or after
        // either name still match.
        val toReturn = manufacturerName.lowercase(Locale.ENGLISH).contains("zebra technologies")
                ||
                manufacturerName.lowercase(Locale.ENGLISH).contains("motorola solutions")

        Logger.debug("ZebraUtils", "isZebraDevice: Result = $toReturn")
        return toReturn
    }

    fun updateRemoteControlSupport(context: Context): Boolean {
        val mxVersion = getMxVersion(context)

        // Supported when 8.3 is at or below the MX version: "10.1" gives true, "8.2" gives false.
        val isRemoteControlSupported =
            isVersionLessOrEqual("8.3", mxVersion)

        Logger.debug(
            "ZebraUtils",
            "checkZebraMxVersionForRemoteControl: isRemoteControlSupported value = $isRemoteControlSupported"
        )


        // -1 keeps the support state unknown so it is checked again next time
        var status = when {
            mxVersion.isNotEmpty() -> {
                if (isRemoteControlSupported) 1 else 0
            }

            else -> {
                -1
            }
        }

        // Writes the status through the wrapper's editor; isRemoteControlSupported reads this same
        // key back.
        getZebraPrefs(context).edit().putInt("zebraRCSupported", status)
        return isRemoteControlSupported
    }

    // Returns true when version1 is lower than or equal to version2
    fun isVersionLessOrEqual(version1: String?, version2: String?): Boolean {
        if (version1.isNullOrEmpty() || version2.isNullOrEmpty()) return false

        // Parts are compared as integers from left to right, and a missing part counts as 0: "8.3"
        // against "8.3.0" ends equal and gives true, and "8.3" against "8.10" gives true since 3 <
        // 10. Null or empty input on either side gives false.
        val v1Parts = version1.split("\\.".toRegex()).toTypedArray()
        val v2Parts = version2.split("\\.".toRegex()).toTypedArray()
        val maxLength = max(v1Parts.size, v2Parts.size)
        var v1n = 0
        var v2n = 0
        for (i in 0 until maxLength) {
            try {
                v1n = if (i < v1Parts.size) v1Parts[i].toInt() else 0
                v2n = if (i < v2Parts.size) v2Parts[i].toInt() else 0
                if (v1n < v2n) return true
                if (v1n > v2n) return false
            } catch (e: NumberFormatException) {
                Logger.error("ZebraUtils", "compareZebraMxVersions: Error in variable maxLength => " + e.message)
                break
            }
        }
        return (v1n == v2n)
    }

    fun getRemoteViewerSignature(context: Context): String {
        var packageInfo: PackageInfo
        var signatures : Array<Signature>? = null
        val packageName = "io.esper.remoteviewer"

        // Up to API 27 the signatures come from GET_SIGNATURES; from API 28 the signing info's
        // apkContentsSigners is used, and a missing package leaves signatures null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                signatures = packageInfo.signatures
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error("ZebraUtils", "getRemoteViewerAppSignature: ${e.message}")
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                signatures = packageInfo.signingInfo?.apkContentsSigners
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error("ZebraUtils", "getRemoteViewerAppSignature: ${e.message}")
            }

        }

        // Encodes the first signer's bytes as Base64 without line breaks; a null signatures array
        // gives an empty string.
        return if (signatures != null && signatures[0] != null) {
            String(Base64.encode(signatures[0].toByteArray(), Base64.NO_WRAP), StandardCharsets.ISO_8859_1)
        } else {
            ""
        }
    }

    /**
     * Private preferences file holding the cached zebraRCSupported status.
     */
    fun getZebraPrefs(context: Context): SharedDataWrapper {
        return PrefsHelper.getPreferences(context, "zebraPrefs", Context.MODE_PRIVATE)
    }


}
