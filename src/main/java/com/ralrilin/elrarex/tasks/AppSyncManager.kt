/*
 * Keeps installed apps in line with two server-side sources. One path pages the authorized app
 * list from ApplicationApi into the local app table, stamps each row it touches with one sync
 * timestamp, marks all other rows unverified, and then uninstalls installed apps that have no row.
 * The other path takes a blueprint app list, hides or drops system packages, adds apps whose
 * installed version is above the blueprint's, and uninstalls them while a five-minute timer on a
 * worker thread waits to re-check and retry. Both paths keep their progress in this object's
 * mutable fields, and each entry point resets its fields before it starts.
 */
package com.ralrilin.elrarex.tasks

import android.content.Context
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.text.TextUtils
import app.analytics.core.operationFailedFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import remoteconfig.RemoteManager
import com.alviza.installer.InstallManager
import com.ralrilin.command.control.AppStateUtils
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.observer.EventBus
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.api.ApplicationApi
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.models.appmgmt_models.Result
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.models.device_template.blueprint.Apps
import com.ralrilin.elrarex.models.device_template.blueprint.PreloadedApps
import com.ralrilin.elrarex.utils.AppBaseUtils
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.UpdateCallback
import io.selvarex.commons.WorkerHandlerThread
import java.io.IOException

object AppSyncManager {

    private val TAG = "AppSyncTask"

    /**
     * Set from the count field of each successful page response. It starts at 0, so the do-while
     * in syncAllAppPages always makes the first request before it knows the real total.
     */
    private var totalAppCount = 0
    /**
     * Offset of the next page to request. It advances by 20 after each page and is reset to 0 by
     * initUnauthorizedAppSyncTask.
     */
    private var fetchOffset = 0
    /**
     * One value for a whole unauthorized sync. storeInDb writes it into every row it touches, and
     * markAppsNotInDbUnverified passes the same value to the DAO, so the two must come from the
     * same run.
     */
    private var syncTimestamp: Long = 0
    /**
     * Guard shared by the completion counter in retryUninstall and the timeout check in
     * checkUninstalledAppsStatus. Whichever sets it first delivers the callback result, and the
     * other path then does nothing.
     */
    private var uninstallFinished = false
    /**
     * Retries left after a timeout. initUninstallBlueprintAppSyncTask resets it to 3, so one sync
     * makes at most four uninstall attempts in all, each with its own five-minute timer.
     */
    private var retriesLeft = 3

    /**
     * Holds the thread of the current timeout timer. It is null when no timer is pending, and
     * quitHandlers clears it.
     */
    private var timerThread: WorkerHandlerThread? = null

    /**
     * Uninstalls every installed package that has no row in the app table. Settings and the Play
     * store count as allowed when policy leaves them visible or enabled. A null or empty installed
     * list ends the method before the database is read.
     */
    private fun uninstallAppsNotInDb(context: Context) {
        val installedApps = AppUtils.getInstalledApps(context)
        if (installedApps == null || installedApps.isEmpty())
            return
        var packagesInDb = getAppDatabase(context).getAllPackageNames().toMutableList()
        val packagesToUninstall = ArrayList<String>()
        if (PolicyUtils.isAndroidSettingsVisible(context)) {
            Logger.debug(TAG, "uninstallAppsNotInDb: adding Android settings")
            packagesInDb?.add("com.android.settings")
        }
        if (!PolicyUtils.isPlayStoreDisabled(context)) {
            Logger.debug(TAG, "uninstallAppsNotInDb: adding Play store")
            packagesInDb?.add("com.android.vending")
        }
        for (installedApp in installedApps) {
            if (!packagesInDb?.contains(installedApp)!!)
                packagesToUninstall.add(installedApp)
        }
        // Runs without a callback, so no completion count or timeout is kept for this uninstall.
        uninstallApps(packagesToUninstall, context)
    }

    private fun recordUnauthorizedSyncTime(context: Context) {
        getUnauthorizedPrefs(context).edit()
            .putLong("UnauthorizedApplicationKeyLastSyncTime", System.currentTimeMillis())
    }

    /**
     * Runs when the five-minute timer ends, or at once if the timer thread could not start. A
     * package still counts as installed only when isPackageWhitelisted reports true, it is not
     * preloaded into the system, and it is not an internal package. An empty input list does
     * nothing.
     */
    private fun checkUninstalledAppsStatus(context: Context, packagesToUninstall: List<String>, callback: TaskResultCallback) {
        Logger.debug(TAG, "checkUninstalledAppsStatus: called")
        if (packagesToUninstall.isNotEmpty()) {
            Logger.debug(TAG, "checkUninstalledAppsStatus: appsToUninstall = $packagesToUninstall")
            val stillInstalledApps = ArrayList<String>()
            val appsToIgnore = AppUtils.getInternalPackages()
            for (packageName in packagesToUninstall) {
                if (DpcUtils.isPackageWhitelisted(packageName, context) &&
                    !CommonsUtils.isPreloadedIntoSystem(context, packageName) &&
                    !appsToIgnore.contains(packageName)) {
                    Logger.debug(TAG, "checkUninstalledAppsStatus: $packageName is still installed")
                    stillInstalledApps.add(packageName)
                }
            }

            // Nothing happens here when uninstallFinished is already set, so a result the
            // completion counter already gave is never given twice.
            if (stillInstalledApps.isNotEmpty() && !uninstallFinished) {
                Logger.debug(TAG, "checkUninstalledAppsStatus: app  = $stillInstalledApps")
                // Published on every timeout that leaves packages behind, including those that
                // lead to a retry.
                EventBus.publish("AppSyncTimeout")
                if (retriesLeft > 0) {
                    Logger.debug(TAG, "checkUninstalledAppsStatus: Retrying uninstallation - retries left $retriesLeft")
                    --retriesLeft
                    // Only the packages still found are retried. The retry starts a new timer and
                    // a new completion counter sized to this shorter list.
                    retryUninstall(context, stillInstalledApps, callback)
                } else {
                    Logger.debug(TAG, "checkUninstalledAppsStatus: Retries exhausted")
                    uninstallFinished = true
                    // Example: after three retries, if one package remains, the callback gets a
                    // one-element list with the timeout message and that package list.
                    callback.onResult(listOf("App Sync timeout occurred. Couldn't uninstall the app(s) - $stillInstalledApps"))
                    quitHandlers()
                }
            } else if (!uninstallFinished) {
                Logger.debug(TAG, "checkUninstalledAppsStatus: all apps uninstalled")
                uninstallFinished = true
                callback.onResult()
                quitHandlers()
            }
        }
    }

    /**
     * Requests pages until the offset reaches the total reported by the server. With a total of
     * 45, it requests offsets 0, 20 and 40, then stops at 60. Any failed page returns at once, so
     * the unverified marking and the uninstall step run only after every page has been stored.
     */
    private fun syncAllAppPages(context: Context) {
        // The app list is fetched page by page, 20 entries per request
        do {
            val success = fetchAppPage(fetchOffset, context)
            if (!success) {
                return
            }
            fetchOffset += 20
        } while (fetchOffset < totalAppCount)
        Logger.debug(TAG, "Fetching and saving data finished successfully")
        // Must come after every page is stored. Rows whose packages are missing from all pages
        // keep an older timestamp and are the ones affected here.
        markAppsNotInDbUnverified(context)
        recordUnauthorizedSyncTime(context)
        uninstallAppsNotInDb(context)
        Logger.debug(TAG, "Sync finished successfully")
    }

    private fun getAppDatabase(context: Context): ApplicationInfoDaoWrapper {
        return ApplicationInfoDaoWrapper.getInstance(context)
    }

    private fun getUnauthorizedPrefs(context: Context): SharedDataWrapper {
        return PrefsHelper.getPreferences(context, "UnauthorizedApplicationPref", Context.MODE_PRIVATE)
    }

    /**
     * Force-hides each given package, except one fixed package name and the policy's required
     * system apps. The required list is fetched again for every package in the loop.
     */
    private fun hideSystemApps(context: Context, packageList: List<String>) {
        Logger.debug(TAG, "hideSystemApps:  Hiding preloaded apps")
        for (packageName in packageList) {
            val requiredSystemApps = PolicyUtils.getRequiredSystemApps(context).map { it.packageName }
            if ("io.selvarex.elrarex" != packageName && !requiredSystemApps.contains(packageName)) {
                Logger.debug(TAG, "hideSystemApps:  Hiding preloaded app $packageName")
                AppStateUtils.forceHidePreloadedApp(packageName, context)
            } else {
                Logger.debug(TAG, "hideSystemApps:  Not hiding $packageName since it is whitelisted by default.")
            }
        }
    }

    /**
     * True only when the blueprint marks the app as a Play app and the package manager reports the
     * Play store as its installer. A null installer gives false.
     */
    private fun isGPlayAppAndInstalledFromPlayStore(context: Context, appInfo: Apps): Boolean {
        val installerPackage = AppUtils.getInstallerPackage(context, appInfo.package_name)
        if (appInfo.is_g_play == true && installerPackage != null && installerPackage == "com.android.vending") {
            Logger.debug(TAG, "isGPlayAppAndInstalledFromPlayStore: $installerPackage is a GPlay app and was installed from Play Store")
            return true
        }
        return false
    }

    private fun markAppsNotInDbUnverified(context: Context) {
        Logger.debug(TAG, "markAppsNotInDbUnverified: recorded time stamp $syncTimestamp")
        getAppDatabase(context).markAppsUnverifiedExcept(syncTimestamp)
    }

    /**
     * Quitting the thread and clearing the field lets startTimeoutCounter always begin on a fresh
     * thread. A RuntimeException from quit is logged and the field keeps its old value.
     */
    private fun quitHandlers() {
        Logger.debug(TAG, "quitHandlers: called")
        try {
            timerThread?.quit()
            timerThread = null
        } catch (e: RuntimeException) {
            Logger.errorWithThrowable(TAG, "quitHandlers: exception Occurred quitting handlers", e)
        }
    }

    /**
     * Replaces any earlier timer, then starts a new worker thread whose task builds a five-minute
     * CountDownTimer that ticks once a minute. If the thread cannot start, the status check runs
     * at once instead of waiting.
     */
    private fun startTimeoutCounter(context: Context, packagesToUninstall: List<String>, callback: TaskResultCallback) {
        quitHandlers()
        try {
            timerThread = WorkerHandlerThread("COUNT_DOWN_APP_SYNC_THREAD")
            timerThread!!.start()
            timerThread!!.runTask(Runnable {
                // Re-checks the uninstall state once the 5 minute timeout elapses
                object : CountDownTimer(300000L, 60000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division gives whole minutes that round down, so 299000 ms left
                        // logs as 4.
                        Logger.debug(TAG, "startTimeoutCounter: Awaiting App Sync Un-installation. Time remaining for timeout - " + millisUntilFinished / 60000 + " minutes.")
                    }

                    override fun onFinish() {
                        Logger.debug(TAG, "App Sync Uninstall timeout occurred.")
                        checkUninstalledAppsStatus(context, packagesToUninstall, callback)
                    }
                }.start()
            })
        } catch (e: IllegalThreadStateException) {
            Logger.errorWithThrowable(TAG, "startTimeoutCounter: Error occurred", e)
            checkUninstalledAppsStatus(context, packagesToUninstall, callback)
        }
    }

    /**
     * Starts the timeout before the uninstalls and sets uninstallFinished to false, so both the
     * timer and the counter can end this attempt. Each package must report onComplete once. When
     * the count reaches the list size, the timer is stopped and the result is posted on a
     * high-priority executor.
     */
    private fun retryUninstall(context: Context, packagesToUninstall: List<String>, callback: TaskResultCallback) {
        val lock = Object()
        var counter = 0
        uninstallFinished = false
        initiateTimeOutForUninstall(context, packagesToUninstall, callback)
        uninstallAppsWithCallback(packagesToUninstall, context, object : UpdateCallback {
            override fun onComplete() {
                // lock and counter are new for every call, so a retry starts counting from zero and
                // cannot mix with completions from an earlier attempt.
                synchronized(lock) {
                    ++counter
                    Logger.debug(TAG, "complete called - Uninstall sync counter : $counter - total - ${packagesToUninstall.size}")
                    // An empty list still reaches here, because uninstallAppsWithCallback calls
                    // onComplete once for it and 1 >= 0. The callback result is then given at
                    // once, with no timer started.
                    if (counter >= packagesToUninstall.size && !uninstallFinished) {
                        Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: apps synced successfully")
                        quitHandlers()
                        uninstallFinished = true
                        ExecutorUtils.runHighPriority(Runnable {
                            callback.onResult()
                        })
                    }
                }
            }
        })
    }

    /**
     * An existing row gets state 1 and this sync's timestamp. A missing package gets a new row
     * marked verified with the same timestamp. A null or empty page changes nothing.
     */
    private fun storeInDb(results: List<Result>?, context: Context) {
        if (results == null || results.isEmpty()) {
            return
        }
        val packageNames = results.map { it.packageName }
        for (packageName in packageNames) {
            if (getAppDatabase(context).countPackage(packageName) > 0) {
                getAppDatabase(context).updateStateTimestamp(packageName, 1, syncTimestamp)
            } else {
                Logger.debug(TAG, "storeInDb: $packageName is not present in DB. Thus inserting new entry")
                val applicationInfo = ApplicationInfo(
                    packageName = packageName,
                    isAppVerified = true,
                    verificationTimeStamp = syncTimestamp
                )
                getAppDatabase(context).insertApp(applicationInfo)
            }
        }
    }

    /**
     * Returns true only for a successful response with a body, and then also stores its results
     * and refreshes totalAppCount. An IOException is logged as a failure. A null API object gives
     * a null response, and that is treated the same as an unsuccessful one.
     */
    private fun fetchAppPage(offset: Int, context: Context): Boolean {
        val response = try {
            val api = ApplicationApi.getApplicationApi()
            api?.getAuthorizedAppList(DeviceUtils.getEnterpriseId(context), offset = offset)?.execute()
        } catch (e: IOException) {
            logFailureThrowable("syncTask: error fetching app details", e, operationFailedFailure(TAG, "App Management", null))
            return false
        }
        if (response != null && response.isSuccessful && response.body() != null) {
            val body = response.body()
            val results = body!!.results
            storeInDb(results, context)
            totalAppCount = body.count
            return true
        }
        Logger.debug(TAG, "syncTask: unable to fetch app details $response")
        return false
    }

    private fun uninstallApps(packageNames: List<String>, context: Context) {
        uninstallAppsWithCallback(packageNames, context, null)
    }

    /**
     * Every package in the list should lead to one onComplete on the given callback. Kept system
     * packages and persistent apps call it here. Other packages call it through
     * getAppInstallCallback when InstallManager reports success or failure. The completion counter
     * in retryUninstall depends on this one-to-one count.
     */
    private fun uninstallAppsWithCallback(packageNames: List<String>, context: Context, callback: UpdateCallback?) {
        if (packageNames.isEmpty()) {
            Logger.debug(TAG, "uninstallApps: no apps to uninstall")
            // An empty list still reports one completion, so a waiting counter is released.
            callback?.onComplete()
            return
        }
        Logger.debug(TAG, "uninstallApps: packageNames = $packageNames")
        val appsToUninstall = getNonSystemApps(packageNames, context)
        for (packageNameToCheck in packageNames) {
            if (appsToUninstall.contains(packageNameToCheck)) {
                val applicationInfo = ApplicationInfo()
                applicationInfo.packageName = packageNameToCheck
                if (CommonsUtils.isPersistentApp(context, packageNameToCheck)) {
                    Logger.debug(TAG, "$packageNameToCheck is an updated system app.")
                    // No install callback is passed for persistent apps, so completion is reported
                    // right after run() returns.
                    InstallManager(context, 1, applicationInfo, null, -2)
                        .run()
                    Logger.debug(TAG, "uninstallApps: App $packageNameToCheck, uninstalling done ")
                    if (callback != null) {
                        callback.onComplete()
                    } else {
                        continue
                    }
                } else {
                    InstallManager(context, 1, applicationInfo, getAppInstallCallback(callback), -2)
                        .run()
                }
            } else {
                Logger.debug(TAG, "uninstallApps: System App $packageNameToCheck, not doing anything")
                if (callback != null) {
                    callback.onComplete()
                } else {
                    continue
                }
            }
        }
    }

    /**
     * Failure and success both count as completion. A failed uninstall therefore does not stall
     * the counter, and the package is found again by the status check when the timer ends.
     */
    fun getAppInstallCallback(callback: UpdateCallback?): InstallManager.InstallCallback {
        return object : InstallManager.InstallCallback() {
            override fun onStarted() {}

            override fun onFailure(errorMessage: String) {
                Logger.debug(TAG, "getAppInstallCallback: onError: error occurred")
                callback?.onComplete()
            }

            override fun onSuccess() {
                Logger.debug(TAG, "getAppInstallCallback: onSuccess: uninstalling complete")
                callback?.onComplete()
            }

            override fun onProgress(progress: Int) {}
        }
    }

    /**
     * Returns blueprint packages that should be uninstalled so a lower version can be installed.
     * Example: installed 120 and blueprint "110" gives a downgrade, unless it is a Play app
     * installed from the Play store. A version code that does not parse, such as "1.1", is
     * skipped. Entries with no package name are also skipped.
     */
    fun getAppsTobeDowngraded(context: Context, appsInBlueprint: List<Apps>): List<String> {
        val packagesToUninstall = ArrayList<String>()
        for (appInfo in appsInBlueprint) {
            val packageName = appInfo.package_name
            if (TextUtils.isEmpty(packageName)) {
                Logger.debug(TAG, "getAppsTobeDowngraded: no packageName for appInfo $appInfo")
                continue
            }
            // With no version codes, the app is listed only when it is persistent, and only when
            // the preload_apps field gives a non-null list.
            if (appInfo.version_codes == null || appInfo.version_codes!!.isEmpty()) {
                val blueprintRepository = BlueprintRepository.getInstance(context)
                val preloadAppsField = blueprintRepository.getField("preload_apps")
                val allPreloadedApps = blueprintRepository.getListValue<PreloadedApps>(preloadAppsField)
                if (allPreloadedApps != null) {
                    val preloadedApps = allPreloadedApps.filter { "SHOW" == it.state }.map { it.package_name }
                    if (CommonsUtils.isPersistentApp(context, appInfo.package_name)) {
                        Logger.debug(TAG, "getAppsTobeDowngraded: updated system app $packageName hence uninstalling.")
                        packagesToUninstall.add(packageName!!)
                    }
                }
                Logger.debug(TAG, "getAppsTobeDowngraded: version codes not available for $packageName ")
                continue
            }
            // Only the first version code in the blueprint is compared.
            val versionCodeFromBlueprint = appInfo.version_codes!![0].toLongOrNull()
            val existingVersion = AppUtils.getAppVersionCode(context, packageName!!).toLong()
            if (versionCodeFromBlueprint == null) {
                Logger.debug(TAG, "getAppsTobeDowngraded: version code N/A for $packageName")
                continue
            }
            var currentKioskAppPackageName: String? = null
            // The kiosk app is downgraded only when the start_on_boot field also names it and it
            // is installed right now. Otherwise it is left alone even if its installed version is
            // higher.
            if (packageName == PolicyUtils.getKioskAppPackageName(context)) {
                Logger.debug(TAG, "getAppsTobeDowngraded: $packageName is a kiosk app")
                val blueprintRepository = BlueprintRepository.getInstance(context)
                val startOnBootField = blueprintRepository.getField("start_on_boot")
                currentKioskAppPackageName = if (startOnBootField != null) startOnBootField.value else null
                val isEmpty = currentKioskAppPackageName == null || currentKioskAppPackageName.isEmpty()
                if (!isEmpty && currentKioskAppPackageName == packageName) {
                    Logger.debug(TAG, "getAppsTobeDowngraded: $packageName is a kiosk app in both blueprints and current kiosk mode")
                    if (existingVersion > versionCodeFromBlueprint) {
                        if (isGPlayAppAndInstalledFromPlayStore(context, appInfo)) {
                            Logger.debug(TAG, "getAppsTobeDowngraded: Kiosk App - $packageName version in new blueprint is lower than existing one, but it is a GPlay app hence skipping uninstallation")
                        } else {
                            Logger.debug(TAG, "getAppsTobeDowngraded: Kiosk App - $packageName version in new blueprint is lower than existing one")
                            val currentPackages = AppBaseUtils.getInstalledPackageNames(context)
                            if (currentPackages.contains(packageName)) {
                                Logger.debug(TAG, "getAppsTobeDowngraded: Kiosk App - $packageName version in new blueprint is lower than existing, hence adding for uninstallation")
                                packagesToUninstall.add(packageName)
                            }
                        }
                    }
                }
            } else if (existingVersion > versionCodeFromBlueprint) {
                if (isGPlayAppAndInstalledFromPlayStore(context, appInfo)) {
                    Logger.debug(TAG, "getAppsTobeDowngraded: Kiosk App - $packageName version in new blueprint is lower than existing one, but it is a GPlay app hence skipping uninstallation")
                } else {
                    Logger.debug(TAG, "getAppsTobeDowngraded: downgrading $packageName from $existingVersion to $versionCodeFromBlueprint")
                    packagesToUninstall.add(packageName)
                }
            } else {
                Logger.debug(TAG, "getAppsTobeDowngraded: no need to downgrade $packageName")
            }
        }
        Logger.debug(TAG, "getAppsTobeDowngraded: apps to downgrade = $packagesToUninstall")
        return packagesToUninstall
    }

    /**
     * Keeps packages that can be uninstalled: one fixed package name and the required system apps
     * are always dropped. Persistent apps are kept, as are apps not preloaded into the system. A
     * NameNotFoundException is logged, and that package is left out.
     */
    fun getNonSystemApps(appsToUninstall: List<String>, context: Context): List<String> {
        val nonSystemAppList = ArrayList<String>()
        val requiredPackages = PolicyUtils.getRequiredSystemApps(context).map {
            it.packageName
        }
        for (packageName in appsToUninstall) {
            if ("io.selvarex.elrarex" != packageName && !requiredPackages.contains(packageName)) {
                try {
                    Logger.debug(TAG, "packageName checking: $packageName")
                    if (CommonsUtils.isPersistentApp(context, packageName)) {
                        Logger.debug(TAG, "$packageName is an updated system app.")
                        nonSystemAppList.add(packageName)
                        continue
                    }
                    if (!CommonsUtils.isPreloadedIntoSystem(context, packageName)) {
                        Logger.debug(TAG, "$packageName is not a system app.")
                        nonSystemAppList.add(packageName)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    logFailureThrowable("getNonSystemApps: error", e, operationFailedFailure(TAG, "App Management", null))
                }
            }
        }
        return nonSystemAppList
    }

    /**
     * The paging fields and the timestamp are reset on each call, so a new run never resumes an
     * earlier offset. Without isSyncAllApps, only the uninstall step runs, against the table as it
     * already stands.
     */
    @Synchronized
    fun initUnauthorizedAppSyncTask(context: Context?, isSyncAllApps: Boolean) {
        context ?: return
        totalAppCount = 0
        fetchOffset = 0
        syncTimestamp = System.currentTimeMillis()
        Logger.debug(TAG, "initUnauthorizedAppSyncTask :  $isSyncAllApps")
        if (isSyncAllApps) {
            syncAllAppPages(context)
        } else {
            uninstallAppsNotInDb(context)
        }
    }

    /**
     * Every early exit still calls onResult when a callback exists, so a caller waiting on it is
     * released. The sync runs only on a provisioned device and when the remote flag, which
     * defaults to true, is set.
     */
    @Synchronized
    fun initUninstallBlueprintAppSyncTask(context: Context?, appsInBlueprint: List<Apps>?, callback: TaskResultCallback?) {
        if (context == null || appsInBlueprint == null || callback == null) {
            Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: invalid params")
            callback?.onResult()
        } else {
            if (!DpcUtils.isProvisioned(context)) {
                Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: device not provisioned yet")
                callback.onResult()
                return
            }
            if (!RemoteManager.getInstance(context).getBoolean("esper.dpc.application.blueprintAppSyncTask", true)) {
                Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: app sync disabled")
                callback.onResult()
                return
            }
            Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: sync initiated")
            val appsToUninstall = ArrayList<String>()
            val blueprintApps = appsInBlueprint.map { it.package_name }
            val applicationInfoDaoWrapper = ApplicationInfoDaoWrapper.getInstance(context)
            val disabledPackages = applicationInfoDaoWrapper.getDisabledPackages()

            val appsToHide = ArrayList<String>()
            // Disabled packages that are not in the blueprint are marked hidden in the table and
            // re-enabled before the uninstall list is built.
            for (disabledPackage in disabledPackages) {
                if (!blueprintApps.contains(disabledPackage)) {
                    appsToHide.add(disabledPackage)
                }
            }
            if (appsToHide.isNotEmpty()) {
                for (appToHide in appsToHide) {
                    Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: removing the disable state for $appToHide as we are going to uninstall it.")
                    applicationInfoDaoWrapper.hidePackage(appToHide)
                    AppUtils.setAppDisabled(context, appToHide, false)
                }
            }

            // The table query decides which packages fall outside the blueprint. Null blueprint
            // package names are filtered out first.
            val packageNamesToUninstall: List<String>? = applicationInfoDaoWrapper.queryByBlueprint(blueprintApps.filterNotNull())
            if (packageNamesToUninstall != null) {
                Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: removing $packageNamesToUninstall")
                appsToUninstall.addAll(packageNamesToUninstall)
            }

            var systemAppsInBlueprint: MutableList<String>? = ArrayList()
            for (appToUninstall in appsToUninstall) {
                if (CommonsUtils.isPersistentApp(context, appToUninstall) || CommonsUtils.isPreloadedIntoSystem(context, appToUninstall)) {
                    systemAppsInBlueprint!!.add(appToUninstall)
                }
            }
            systemAppsInBlueprint = if (systemAppsInBlueprint.isNullOrEmpty()) null else systemAppsInBlueprint

            // System apps are hidden instead; only those installed by this app stay in the uninstall list
            systemAppsInBlueprint?.let {
                hideSystemApps(context, it)
                for (systemPackageName in it) {
                    val installerPackage = AppUtils.getInstallerPackage(context, systemPackageName)
                    // Example: an installer of null or another package drops the entry from the
                    // uninstall list, so it stays hidden only. An installer equal to this app's
                    // own package keeps it in the list.
                    if (installerPackage == null || installerPackage != context.packageName) {
                        appsToUninstall.remove(systemPackageName)
                    }
                }
            }

            // The supervisor package and a fixed set of platform packages are never uninstalled by
            // this path, even when the table query returns them.
            val supervisor = CommonsUtils.getOculusSupervisorPackage()
            if (appsToUninstall.contains(supervisor)) {
                Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: Supervisor $supervisor is Present, Removing it from getting uninstall")
                appsToUninstall.remove(supervisor)
            }

            if (appsToUninstall.contains("com.android.vending")) {
                appsToUninstall.remove("com.android.vending")
            }

            if (appsToUninstall.contains("com.google.android.googlequicksearchbox") || appsToUninstall.contains("com.google.android.apps.assistant")) {
                appsToUninstall.remove("com.google.android.googlequicksearchbox")
                appsToUninstall.remove("com.google.android.apps.assistant")
            }

            if (appsToUninstall.contains("com.google.android.apps.work.clouddpc")) {
                appsToUninstall.remove("com.google.android.apps.work.clouddpc")
            }

            Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: checking for apps to be downgraded")
            // Downgrade candidates are added after the exclusions, so those exclusions do not
            // apply to them.
            appsToUninstall.addAll(getAppsTobeDowngraded(context, appsInBlueprint))
            Logger.debug(TAG, "initUninstallBlueprintAppSyncTask: apps to uninstall = $appsToUninstall")

            // Each new sync gets a full set of retries, whatever the previous sync used.
            retriesLeft = 3
            retryUninstall(context, appsToUninstall, callback)
        }
    }

    /**
     * An empty list starts no timer. The completion counter alone then finishes the attempt.
     */
    fun initiateTimeOutForUninstall(context: Context, appsToUninstall: List<String>, callback: TaskResultCallback) {
        Logger.debug(TAG, "initiateTimeOutForUninstall: called")
        if (appsToUninstall.isEmpty()) {
            Logger.debug(TAG, "initiateTimeOutForUninstall: no apps to uninstall")
            return
        }
        startTimeoutCounter(context, appsToUninstall, callback)
    }
}
