/*
 * Answers whether a package is installed and what version it has, for callers that may pass a null
 * Context or package name. Each method returns a fixed fallback for a null or empty package name.
 * Otherwise it asks the registered Installer for install state and app details, then hands off to
 * the shared base utilities. The installer lookups use !!, so on API 21 and above
 * InstallerHolder.setInstaller must have run first.
 */
package com.alviza.installer

import android.content.Context
import android.os.Build
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.AppBaseUtils
import com.ralrilin.elrarex.utils.DpcBaseUtils
import remoteconfig.RemoteManager

object AppUtils {
    @JvmStatic
    fun doesPackageExist(context: Context?, targetPackage: String?): Boolean {
        // The remote config value is read before the empty-name check, so this lookup happens even
        // when the method then returns false.
        val defaultAppsProcessor = RemoteManager.getInstance(context)
            .getStringWithDefault("esper.dpc.manufacturers.defaultAppsReplacing", "samsung")
        if (targetPackage.isNullOrEmpty()) {
            Logger.debug(
                "Utils",
                "doesPackageExistInDevice: targetPackage is null or Empty: $targetPackage"
            )
            return false
        }
        // A non-null answer from the base utility wins. Only a null result falls back to asking
        // the installer, and below API 21 that fallback leaves the answer false.
        val doesPackageExist = DpcBaseUtils.doesPackageExistInDevice(targetPackage, context, defaultAppsProcessor)
        return if (doesPackageExist != null) {
            doesPackageExist
        } else {
            var isInstalled = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isInstalled = InstallerHolder.getInstaller()!!.isInstalled(targetPackage)
            }
            isInstalled
        }
    }
    @JvmStatic
    fun getAppVersionCode(context: Context, packageName: String?): String {
        var isInstalled = false;
        if (packageName.isNullOrEmpty()) {
            Logger.debug("Utils", "getAppVersionCodeAsLong: Package Name is null / Empty: " + packageName)
            // An empty name yields the string "0", whereas the Long variant below returns -1 for
            // the same input.
            return "0"
        }
        var applicationInfo: ApplicationInfo? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Application info is fetched only for installed packages, so for a missing app or a
            // device below API 21 the base utility receives null together with isInstalled false.
            isInstalled = InstallerHolder.getInstaller()!!.isInstalled(packageName)
            if (isInstalled) {
                applicationInfo = InstallerHolder.getInstaller()!!.getApplicationInfo(context, packageName)
            }
        }
        return AppBaseUtils.getVersionString(context, packageName, isInstalled, applicationInfo)
    }
    @JvmStatic
    fun getAppVersionCodeAsLong(context: Context, packageName: String?): Long {
        var isInstalled = false;
        if (packageName.isNullOrEmpty()) {
            Logger.debug("Utils", "getAppVersionCodeAsLong: Package Name is null / Empty: " + packageName)
            return -1
        }
        var applicationInfo: ApplicationInfo? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isInstalled = InstallerHolder.getInstaller()!!.isInstalled(packageName)
            if (isInstalled) {
                applicationInfo = InstallerHolder.getInstaller()!!.getApplicationInfo(context, packageName)
            }
        }
        return AppBaseUtils.getVersionCode(context, packageName, isInstalled, applicationInfo);
    }
}
