/*
 * Declares data access for stored application rows, with default methods that turn single save
 * calls into an upsert keyed on package name. Each save helper asks getAppId, directly or through
 * findAppId, whether a row exists for the package. If one does, it calls one of several
 * column-specific update methods, each taking a different set of values; if not, it falls back to
 * insertAppInfo with the whole object. The abstract members carry no logic here; the defaults only
 * choose between them and map object properties onto parameters, turning versionCode into a string
 * on the way.
 */
package com.ralrilin.elrarex.database.dao

import android.text.TextUtils
import com.ralrilin.elrarex.models.PackageIdentity
import com.ralrilin.elrarex.models.PackageVersionInfo
import com.ralrilin.elrarex.models.device_template.AppListElement
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.packagesync.PendingSyncState
import io.esper.analytics.db.BaseDao
import kotlinx.coroutines.flow.Flow

interface ApplicationDao : BaseDao<ApplicationInfo> {
    fun getAppCountForPackage(packageName: String): Int {
        appCount()
        return appCountForPackage(packageName)
    }

    /**
     * This is the existing-row path of saveApplicationInfo. Parameters a caller leaves out take
     * null, so the implementation receives null for them. For example, saveApplicationInfo never
     * supplies installedVersion.
     */
    fun updateApplicationInfoExtras(
        packageName: String,
        defaultAppSource: String?,
        appState: String?,
        isGPlay: Boolean? = null,
        googleProductId: String? = null,
        productId: String? = null,
        applicationId: String? = null,
        versionName: String? = null,
        hash: String? = null,
        apkPath: String? = null,
        minSdkVersion: String? = null,
        releaseName: String? = null,
        iconUrl: String? = null,
        versionCode: String? = null,
        versionUrl: String? = null,
        version: String? = null,
        installationRule: String? = null,
        installedVersion: Long? = null
    )

    fun updateSourceRank(packageName: String?, sourceRank: Int?)

    fun resetAppStates()

    /**
     * A null or empty package name is ignored: nothing is updated or inserted. For a known
     * package, only the fifteen values listed below are written through updateAppListElementInfo.
     * A new package is first converted with constructAppInfoFromAppListElement and then inserted.
     */
    fun saveAppListElement(appListElement: AppListElement) {
        val packageName = appListElement.packageName
        if (!TextUtils.isEmpty(packageName)) {
            // The !! cannot throw here, because TextUtils.isEmpty returns true for null and this
            // branch is only reached when it returned false.
            if (getAppId(packageName!!) != null) {
                updateAppListElementInfo(
                    appListElement.appName,
                    appListElement.packageName,
                    appListElement.versionCode,
                    appListElement.versionName,
                    appListElement.productId,
                    appListElement.isWhitelisted,
                    appListElement.state,
                    appListElement.uninstallable,
                    appListElement.dataClearable,
                    appListElement.cacheClearable,
                    appListElement.installerPackage,
                    appListElement.device,
                    appListElement.identityHash,
                    appListElement.isInternal,
                    appListElement.isLaunchable
                )
            } else {
                insertAppInfo(ApplicationInfo.constructAppInfoFromAppListElement(appListElement))
            }
        }
    }

    fun dpcAppCount(dpcAppSource: String?): Int

    fun updateAppStateAndRank(packageName: String?, appState: String?, sourceRank: Int)

    // Updates the stored row when the package is already known, otherwise inserts it
    fun saveApplicationInfo(applicationInfo: ApplicationInfo) {
        // findAppId returns null for a null or empty package name, so such an object goes to
        // insertAppInfo. It is not skipped as it would be in saveAppListElement.
        val appId = findAppId(applicationInfo)
        if (appId != null) {
            // The mapping is positional: versionCode is turned into a string (42 becomes "42",
            // null stays null), url fills versionUrl, appVersionId fills version, and
            // installationRule is last. installedVersion keeps its null default.
            updateApplicationInfoExtras(
                applicationInfo.packageName!!,
                applicationInfo.defaultAppSource, applicationInfo.appState,
                applicationInfo.isGPlay, applicationInfo.googleProductId, applicationInfo.productId,
                applicationInfo.applicationId, applicationInfo.getVersionName(), applicationInfo.hash,
                applicationInfo.apkPath, applicationInfo.minSdkVersion, applicationInfo.releaseName,
                applicationInfo.iconUrl, applicationInfo.versionCode?.toString(),
                applicationInfo.url, applicationInfo.appVersionId, applicationInfo.installationRule
            )
        } else {
            insertAppInfo(applicationInfo)
        }
    }

    /**
     * A known package only has its source and state passed to refreshApplication. A package
     * without a row is inserted in full. As with the other findAppId callers, an empty package
     * name also leads to an insert.
     */
    fun refreshApplicationInfo(applicationInfo: ApplicationInfo) {
        val appId = findAppId(applicationInfo)
        if (appId != null) {
            refreshApplication(
                applicationInfo.packageName!!,
                applicationInfo.defaultAppSource, applicationInfo.appState
            )
        } else {
            insertAppInfo(applicationInfo)
        }
    }

    fun getDpcPackageName(): String?

    fun getPkgCountForAppState(pkgName: String?, appState: String?): Int

    fun getAllPackageNames(): List<String>

    fun appCount(): Int

    /**
     * The decision is the same as in refreshApplicationInfo, but the existing-row path goes
     * through updateAppSourceState. Both updates take the same package, source and state values,
     * so the difference between them lies only in how each is implemented.
     */
    fun saveAppSourceState(applicationInfo: ApplicationInfo) {
        val appId = findAppId(applicationInfo)
        if (appId != null) {
            updateAppSourceState(
                applicationInfo.packageName!!,
                applicationInfo.defaultAppSource, applicationInfo.appState
            )
        } else {
            insertAppInfo(applicationInfo)
        }
    }

    /**
     * This is the ApplicationInfo counterpart of saveAppListElement and also ignores empty package
     * names. It passes applicationName, hash and appState where the AppListElement version passes
     * appName and state, and it stringifies versionCode. The whole object is inserted unchanged
     * when the package is new.
     */
    fun saveAppListElementInfo(appListElement: ApplicationInfo) {
        val packageName = appListElement.packageName
        if (!TextUtils.isEmpty(packageName)) {
            if (getAppId(packageName!!) != null) {
                updateAppListInfo(
                    appListElement.applicationName,
                    appListElement.packageName,
                    appListElement.versionCode?.toString(),
                    appListElement.getVersionName(),
                    appListElement.hash,
                    appListElement.productId,
                    appListElement.isWhitelisted,
                    appListElement.appState,
                    appListElement.uninstallable,
                    appListElement.dataClearable,
                    appListElement.cacheClearable,
                    appListElement.installerPackage,
                    appListElement.device,
                    appListElement.identityHash,
                    appListElement.isInternal,
                    appListElement.isLaunchable
                )
            } else {
                insertAppInfo(appListElement)
            }
        }
    }

    fun updateVersionInfo(
        pkg: String?,
        versionCode: String?,
        hash: String?,
        url: String?,
        versionUrl: String?,
        minSdkVersion: String?
    )

    fun updateAppListInfo(
        applicationName: String?,
        packageName: String?,
        versionCode: String?,
        versionName: String?,
        hash: String?,
        productId: String?,
        isWhitelisted: Boolean?,
        appState: String?,
        isUninstallable: Boolean?,
        isDataClearable: Boolean?,
        isCacheClearable: Boolean?,
        installerPackage: String?,
        device: String?,
        identityHash: String?,
        isInternal: Boolean?,
        isLaunchable: Boolean?
    )

    fun deleteApplications(packageNames: List<String>): Int

    fun getWhitelistedPackageNames(): List<String>

    /**
     * This is the widest update among the save helpers: 24 values. Besides the list columns, it
     * also passes defaultAppState, url, installationRule, isGPlay, defaultAppSource, appVersionId,
     * appVersionUrl and minSdkVersion. Empty package names are ignored.
     */
    fun saveFullApplicationInfo(applicationInfo: ApplicationInfo) {
        val packageName = applicationInfo.packageName
        if (!TextUtils.isEmpty(packageName)) {
            if (getAppId(packageName!!) != null) {
                updateApplicationDetails(
                    applicationInfo.applicationName,
                    applicationInfo.packageName,
                    applicationInfo.versionCode?.toString(),
                    applicationInfo.getVersionName(),
                    applicationInfo.hash,
                    applicationInfo.productId,
                    applicationInfo.isWhitelisted,
                    applicationInfo.defaultAppState,
                    applicationInfo.appState,
                    applicationInfo.uninstallable,
                    applicationInfo.dataClearable,
                    applicationInfo.cacheClearable,
                    applicationInfo.installerPackage,
                    applicationInfo.device,
                    applicationInfo.identityHash,
                    applicationInfo.isInternal,
                    applicationInfo.isLaunchable,
                    applicationInfo.url,
                    applicationInfo.installationRule,
                    applicationInfo.isGPlay,
                    applicationInfo.defaultAppSource,
                    applicationInfo.appVersionId,
                    applicationInfo.appVersionUrl,
                    applicationInfo.minSdkVersion
                )
            } else {
                insertAppInfo(applicationInfo)
            }
        }
    }

    fun getPendingSyncStates(): List<PendingSyncState>

    fun updateAppState(packageName: String?, appState: String?)

    /**
     * For a known package, only six version values are passed: url as url and appVersionUrl as
     * versionUrl. Note that saveApplicationInfo sends url in the versionUrl slot instead. Empty
     * package names are ignored; new packages are inserted whole.
     */
    fun saveVersionInfo(applicationInfo: ApplicationInfo) {
        val packageName = applicationInfo.packageName
        if (!TextUtils.isEmpty(packageName)) {
            if (getAppId(packageName!!) != null) {
                updateVersionInfo(
                    applicationInfo.packageName,
                    applicationInfo.versionCode?.toString(),
                    applicationInfo.hash,
                    applicationInfo.url,
                    applicationInfo.appVersionUrl,
                    applicationInfo.minSdkVersion
                )
            } else {
                insertAppInfo(applicationInfo)
            }
        }
    }

    fun getAllApplicationInfos(): List<ApplicationInfo>

    fun refreshApplication(pkgName: String, appSource: String?, appState: String?)

    /**
     * This redeclares the deleteAll member inherited from BaseDao so it is part of this interface
     * with an Int result.
     */
    override fun deleteAll(): Int

    fun appCountForPackage(packageName: String?): Int

    fun getPackageIdentity(packageName: String?): PackageIdentity?

    fun get(pkgName: String?): ApplicationInfo

    /**
     * The mapping is positional: defaultAppState goes into the isDefaultLaunchable parameter, url
     * into versionUrl and appVersionId into version, and versionCode is stringified.
     * installedVersion stays null. As with the other findAppId callers, a missing or empty package
     * name leads to a full insert.
     */
    fun updateAppInfoWithLatestValues(applicationInfo: ApplicationInfo) {
        val appId = findAppId(applicationInfo)
        if (appId != null) {
            updateTemplateApp(
                applicationInfo.packageName!!,
                applicationInfo.defaultAppSource, applicationInfo.defaultAppState,
                applicationInfo.appState, applicationInfo.isGPlay, applicationInfo.googleProductId,
                applicationInfo.productId, applicationInfo.applicationId, applicationInfo.getVersionName(),
                applicationInfo.hash, applicationInfo.apkPath, applicationInfo.minSdkVersion,
                applicationInfo.releaseName, applicationInfo.iconUrl, applicationInfo.versionCode?.toString(),
                applicationInfo.url, applicationInfo.appVersionId, applicationInfo.installationRule
            )
        } else {
            insertAppInfo(applicationInfo)
        }
    }

    fun updateTemplateApp(
        packageName: String,
        defaultAppSource: String?,
        isDefaultLaunchable: String?,
        appState: String?,
        isGPlay: Boolean? = null,
        googleProductId: String? = null,
        productId: String? = null,
        applicationId: String? = null,
        versionName: String? = null,
        hash: String? = null,
        apkPath: String? = null,
        minSdkVersion: String? = null,
        releaseName: String? = null,
        iconUrl: String? = null,
        versionCode: String? = null,
        versionUrl: String? = null,
        version: String? = null,
        installationRule: String? = null,
        installedVersion: Long? = null
    )

    fun insertAppInfo(appInfo: ApplicationInfo)

    fun getPendingSyncState(packageName: String?): PendingSyncState?

    fun findAppId(applicationInfo: ApplicationInfo): Int? {
        val packageName = applicationInfo.packageName
        // No lookup is made for a null or empty name. The null result sends the findAppId-based
        // save helpers to their insert branch.
        return if (!TextUtils.isEmpty(packageName)) {
            getAppId(packageName!!)
        } else {
            null
        }
    }

    /**
     * These are Kotlin default arguments on an interface method. Overrides inherit them and cannot
     * redeclare them, and callers from Java must pass both states explicitly.
     */
    fun getPackagesToSyncInstallStatus(showState: String = "SHOW", hideState: String = "HIDE"): List<String>

    fun updateApplicationDetails(
        applicationName: String?,
        packageName: String?,
        versionCode: String?,
        versionName: String?,
        hash: String?,
        productId: String?,
        isWhitelisted: Boolean?,
        defaultAppState: String?,
        appState: String?,
        isUninstallable: Boolean?,
        isDataClearable: Boolean?,
        isCacheClearable: Boolean?,
        installerPackage: String?,
        device: String?,
        identityHash: String?,
        isInternal: Boolean?,
        isLaunchable: Boolean?,
        url: String?,
        installationRule: String?,
        isGPlay: Boolean?,
        defaultAppSource: String?,
        appVersionId: String?,
        appVersionUrl: String?,
        minSdkVersion: String?
    )

    /**
     * appState defaults to "SHOW" but is nullable, so a caller can still pass null explicitly
     * instead of taking the default.
     */
    fun getWhitelistedAppsByDefaultAppSource(
        defaultAppSource: String?,
        appState: String? = "SHOW"
    ): List<ApplicationInfo>

    fun updateAppListElementInfo(
        appName: String?,
        packageName: String?,
        versionCode: String?,
        versionName: String?,
        productId: String?,
        isWhitelisted: Boolean?,
        state: String?,
        isUninstallable: Boolean?,
        isDataClearable: Boolean?,
        isCacheClearable: Boolean?,
        installerPackage: String?,
        device: String?,
        identityHash: String?,
        isInternal: Boolean?,
        isLaunchable: Boolean?
    )

    fun updateAppSourceState(packageName: String, appSource: String?, state: String?)

    fun deleteByPackage(packageName: String?): Int

    fun getApplicationsForSource(appSource: String?): List<ApplicationInfo>

    /**
     * This is the existence check behind every save helper. A non-null result is the only thing
     * that selects the update path over insertAppInfo.
     */
    fun getAppId(packageName: String): Int?

    val currentApplicationInfo: ApplicationInfo?

    fun getCountByInstallationRule(installationRule: String?): Int

    fun updateApplicationName(packageName: String?, applicationName: String?)

    fun resetAllRowsWithCount(): Int

    fun setKioskApp(packageName: String?): Int

    fun updateAppDetails(defaultAppSource: String?, defaultAppState: String?, appState: String?, packageName: String?, isAppInstalled: Boolean?)

    fun getCountByPackageNameAndAnyAppState(packageName: String?, appState: String?): Int

    fun markPackagesInstalled(packageNames: List<String>): Int

    fun getIsGPlay(packageName: String?): Boolean?

    fun markSynchronizationPending(packageNames: List<String>)

    fun updateInstallProgress(packageName: String?, installProgress: Int, installTime: Long)

    fun deleteList(list: List<@JvmWildcard ApplicationInfo>): Int

    fun findByPackageAndSource(packageName: String?, appState: String?): ApplicationInfo?

    fun findAppsByPackageAndStates(installationRule: String?, blocklistPackages: Array<String>): List<ApplicationInfo>

    fun deleteApplicationInfoById(id: Long)

    fun markAppsUnverifiedExcept(verificationTimeStamp: Long)

    fun countByPackageAndVersion(packageName: String?, defaultAppState: String?): Int

    fun getAllPackageVersions(): List<PackageVersionInfo>

    fun insertApplicationInfos(applicationInfos: List<ApplicationInfo>)

    fun getInstalledExternalPackagesNotIn(packageNames: List<String>): List<String>

    fun updateAppDetailsWithName(defaultAppSource: String?, defaultAppState: String?, appState: String?, packageName: String?, applicationName: String?, isAppInstalled: Boolean?)

    fun getDefaultAppSourceByPackage(packageName: String?): String

    fun updateAppSourceRank(packageName: String?, isAppInstalled: Int, synchronizationPending: Int?)

    fun getPackagesWithState(state: String?): List<String>

    fun countByNameAndPackage(packageName: String?, defaultAppState: String?): Int

    fun getAppNamesByPackage(appState: String?): List<String>

    fun isPackageInstalled(packageName: String?): Boolean

    fun observeApplicationInfos(appState: String?): Flow<List<ApplicationInfo>>

    fun updateDeviceIdentity(packageName: String?, defaultAppState: String?)

    fun getHomeAppSourceName(): String?

    fun findApplicationsByPackage(installationRule: String?): List<ApplicationInfo>

    fun findApplicationsByPackages(packageName: List<String>): List<ApplicationInfo>

    fun findByAppId(appState: String?): List<ApplicationInfo>

    fun getPackageNamesBySource(defaultAppState: String?): List<String>

    fun countByPackageAndStates(installationRule: String?, packageNames: Array<String>): Int
}
