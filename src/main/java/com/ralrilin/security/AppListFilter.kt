/*
 * Two list helpers for ApplicationInfo records. One keeps the entries whose GPlay flag matches a
 * wanted value. The other marks entries already installed at an equal or newer version, then
 * returns only those still flagged as not installed.
 */
@file:JvmName("AppListFilter")

package com.ralrilin.security

import android.content.Context
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.AppBaseUtils
import com.ralrilin.elrarex.utils.AppUtils
import app.logging2.Logger

fun filterGPlayApps(list: ArrayList<ApplicationInfo>?, isGPlay: Boolean): ArrayList<ApplicationInfo> =
        ArrayList<ApplicationInfo>().apply {
            // A null isGPlay counts as false, so with isGPlay=false an entry whose flag is null is
            // kept; a null list gives an empty result.
            list?.forEach { if (isGPlay == (it.isGPlay == true)) add(it) }
        }

fun syncAppsWithInstalled(context: Context, appList: List<ApplicationInfo>, tag: String): List<ApplicationInfo> {
    val installedPackages = AppBaseUtils.getInstalledPackageNames(context)
    val finalAppsList = ArrayList<ApplicationInfo>()

    // Only entries whose package name is currently installed are checked; isAppInstalled is set on
    // the caller's own objects.
    val appsOnDb = appList.filter { installedPackages.contains(it.packageName) }

    appsOnDb.forEach { appOnDb ->
        if (appOnDb.versionCode == null) {
            appOnDb.isAppInstalled = true
            Logger.debug(tag, "syncGivenAppListAndExtractAppsToBeInstalled: " +
                    "Skipping iteration for app with package: ${appOnDb.packageName} " +
                    "and version code: ${appOnDb.versionCode}")
            return@forEach
        }

        val appVersion = AppUtils.getAppVersionCode(context, appOnDb.packageName).toLong()
        // Installed version 12 against required 10 marks the entry installed; installed 9 leaves
        // the flag as it was.
        if (appVersion == appOnDb.versionCode || appVersion > appOnDb.versionCode!!) {
            appOnDb.isAppInstalled = true
        }
    }

    // `?.not() == true` holds only when isAppInstalled is exactly false, so entries whose flag is
    // true or null are left out.
    finalAppsList.addAll(appList.filter { it.isAppInstalled?.not() == true })
    return finalAppsList
}
