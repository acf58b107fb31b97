package com.ralrilin.blueprint.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.AppUtils

object AppInstallUtils {

    /**
     * Keeps the apps that have a package name and are not installed, or are installed at another
     * version code than the one given.
     */
    @JvmStatic
    fun getAppsValidForInstallation(context: Context, apps: List<ApplicationInfo>?, tag: String): List<ApplicationInfo> =
        apps.orEmpty().filter { app ->
            val packageName = app.packageName
            val valid = !packageName.isNullOrEmpty() && (!AppUtils.isPackageInstalled(context, packageName)
                    || (app.versionCode != null && app.versionCode != com.alviza.installer.AppUtils.getAppVersionCodeAsLong(context, packageName)))
            if (!valid) {
                Logger.debug(tag, "getAppsValidForInstallation: skipping $packageName")
            }
            valid
        }
}
