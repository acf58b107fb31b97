/*
 * Read-only accessors that each fetch one value for the Application section from user
 * restrictions, policy and DPC helpers, or the stored app records. They share no state and can be
 * called in any order; BlueprintBuilder.buildApplication calls them one after another.
 */
package com.ralrilin.security

import android.content.Context
import android.os.Build
import com.ralrilin.devicesettings.SecurityPolicyUtility
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.models.device_template.blueprint.Application
import com.ralrilin.elrarex.models.device_template.blueprint.Apps
import com.ralrilin.elrarex.models.Constants.APP_MODE_TYPE
import com.ralrilin.elrarex.models.device_template.blueprint.PreloadedApps
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyUtils

/**
 * Reads raw values used to populate the Application policy section of a Blueprint.
 */
object AppPolicyReader {

    /**
     * Returns the enum constant's name, not the enum: KIOSK when a kiosk app is installed,
     * otherwise MULTI_APP.
     */
    fun getKioskOrMultiAppMode(context: Context): String =
            if (PolicyUtils.isKioskAppInstalled(context)) APP_MODE_TYPE.KIOSK.name else APP_MODE_TYPE.MULTI_APP.name

    /**
     * The key string is Android's UserManager restriction key for blocking app uninstalls.
     */
    fun isUninstallAppsRestricted(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_uninstall_apps", false)

    /**
     * Null when the DAO returns null; otherwise each stored record is converted through
     * Application.getApp in the same order.
     */
    fun getInstalledApps(context: Context): List<Apps>? =
            ApplicationInfoDaoWrapper.getInstance(context).getAllApps()
                    ?.map { Application.getApp(it) }

    fun isUnknownSourcesRestricted(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(
                    context, "no_install_unknown_sources", false)

    fun isLauncherLess(context: Context): Boolean =
            DpcUtils.isLauncherLess(context)

    fun getLaunchOnStart(context: Context): String? =
            PolicyUtils.getLaunchOnStartPackage(context)

    /**
     * Device-owner runtime permission policy exists only from API 23 (M), so older devices report
     * null.
     */
    fun getPermissionPolicy(context: Context): String? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                SecurityPolicyUtility.getPermissionPolicy(context)
            else null

    /**
     * Each preloaded record keeps only its package name and app state; the third field is always
     * passed as null.
     */
    fun getPreloadedApps(context: Context): List<PreloadedApps> =
            ApplicationInfoDaoWrapper.getInstance(context).getPreloadedApps()
                    .map { PreloadedApps(it.packageName, it.appState, null) }

    fun getKioskAppPackageName(context: Context): String? =
            PolicyUtils.getKioskAppPackageName(context)
}
