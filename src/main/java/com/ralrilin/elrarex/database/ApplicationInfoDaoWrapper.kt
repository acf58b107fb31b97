/*
 * Exposes the app table through one process-wide instance. Most methods forward a single DAO call
 * with a fixed state or source string such as SHOW, HIDE, DISABLE, DURING, POST, preLoad or
 * template, and turn null list results into empty lists. Larger write paths store installed
 * packages, template and blueprint app lists, and a one-time migration that copies app lists kept
 * in shared preferences into the table. The migration's order is pre-installed apps, then template
 * apps, disabled apps and extra app lists, then the migrating flag is cleared,
 * DB_MIGRATION_COMPLETE is broadcast and a full package sync is triggered.
 */
package com.ralrilin.elrarex.database

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.core.handledRuntimeExceptionFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrilin.SelvarexApplication
import com.ralrilin.packagesync.PackageSyncManager
import com.ralrilin.packagesync.PendingSyncState
import com.ralrilin.elrarex.database.dao.ApplicationDao
import com.ralrilin.elrarex.dpcparams.DpcParam
import com.ralrilin.elrarex.dpcparams.DpcParams
import com.ralrilin.elrarex.models.PackageIdentity
import com.ralrilin.elrarex.models.PackageVersionInfo
import com.ralrilin.elrarex.models.device_template.App
import com.ralrilin.elrarex.models.device_template.AppListElement
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.models.device_template.DeviceTemplate
import com.ralrilin.elrarex.models.device_template.blueprint.PreloadedApps
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.TemplateUtils
import com.ralrilin.elrarex.utils.disabledapps.DisabledApps
import io.selvarex.commons.PrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

/**
 * Delegates application info storage to [ApplicationDao]. Synchronous functions
 * execute the DAO call on the caller thread.
 */
class ApplicationInfoDaoWrapper private constructor(context: Context) {

    /**
     * The DAO comes from the ElraRexDatabase instance obtained for the context passed to the
     * first getInstanceFor call.
     */
    private val dao: ApplicationDao = ElraRexDatabase.getInstance(context).applicationDao()
    /**
     * Tag shared by every debug log line and handled-failure report in this class.
     */
    private val logTag = "ApplicationInfoDaoWrapper"

    fun getAllApps(): List<ApplicationInfo> = dao.getAllApplicationInfos()

    /**
     * Chooses between two DAO queries: a null or empty package array counts all rows for the
     * installation rule, and a non-empty array lets the DAO narrow the count by those packages.
     */
    private fun countApps(installationRule: String, packageNames: Array<String>?): Int {
        ensureReady()
        return if (packageNames.isNullOrEmpty()) {
            dao.getCountByInstallationRule(installationRule)
        } else {
            dao.countByPackageAndStates(installationRule, packageNames)
        }
    }

    /**
     * The Chrome array holds zero or one entry. When Chrome is not whitelisted it is empty and
     * every DURING row is counted; when it is whitelisted the DAO receives ["com.android.chrome"].
     */
    fun countDuringApps(): Int = countApps("DURING", getInstalledChromePackages())

    /**
     * Same branching as countApps, but returns rows. A null DAO result falls through the elvis to
     * a new empty ArrayList, so callers never receive null.
     */
    private fun queryAppList(installationRule: String, packageNames: Array<String>?): ArrayList<ApplicationInfo> {
        ensureReady()
        return if (packageNames.isNullOrEmpty()) {
            dao.findApplicationsByPackage(installationRule) as ArrayList<ApplicationInfo>? ?: ArrayList()
        } else {
            dao.findAppsByPackageAndStates(installationRule, packageNames) as ArrayList<ApplicationInfo>? ?: ArrayList()
        }
    }

    fun observeAppList(appState: String): Flow<List<ApplicationInfo>> =
        dao.observeApplicationInfos(appState)

    /**
     * POST passes an empty array, so this always takes the rule-only branch.
     */
    fun getPostApps(): ArrayList<ApplicationInfo> = queryAppList("POST", emptyArray())

    /**
     * Uses the same Chrome array as countDuringApps, so the list and the count are built from the
     * same arguments.
     */
    fun getDuringApps(): ArrayList<ApplicationInfo> =
        queryAppList("DURING", getInstalledChromePackages())

    /**
     * Filters by the source name of the preLoad enum constant, which is the value the blueprint
     * and template imports write as the default source.
     */
    fun getPreloadedApps(): ArrayList<ApplicationInfo> {
        ensureReady()
        return dao.getApplicationsForSource(ApplicationInfo.DefaultAppSource.preLoad.name) as ArrayList<ApplicationInfo>?
            ?: ArrayList()
    }

    /**
     * Filters by the template source name that saveTemplateAppsInTable sets on every template app.
     */
    fun getTemplateApps(): ArrayList<ApplicationInfo> {
        ensureReady()
        return dao.getApplicationsForSource(ApplicationInfo.DefaultAppSource.template.name) as ArrayList<ApplicationInfo>?
            ?: ArrayList()
    }

    fun countTemplateApps(): Int {
        ensureReady()
        return dao.dpcAppCount(ApplicationInfo.DefaultAppSource.template.name)
    }

    /**
     * Returns packages whose state is DISABLE; a null result becomes an empty list.
     */
    fun getDisabledPackages(): ArrayList<String> {
        ensureReady()
        return dao.getPackagesWithState("DISABLE") as ArrayList<String>? ?: ArrayList()
    }

    /**
     * Builds an array of at most one element. Chrome is added only when DpcUtils reports it
     * whitelisted for the application context.
     */
    private fun getInstalledChromePackages(): Array<String> {
        val packages = ArrayList<String>()
        val context = SelvarexApplication.context
        if (DpcUtils.isPackageWhitelisted("com.android.chrome", context)) {
            packages.add("com.android.chrome")
        }
        return packages.toTypedArray()
    }

    private fun ensureReady() {
    }

    fun getFirstApp(): ApplicationInfo? = dao.currentApplicationInfo

    fun getFirstPackageName(): String? = dao.getHomeAppSourceName()

    fun getLastPackageName(): String? = dao.getDpcPackageName()

    fun getDisabledApp(packageName: String): ApplicationInfo? {
        ensureReady()
        return dao.findByPackageAndSource(packageName, "DISABLE")
    }

    /**
     * Returns null when the DAO has no identity row for the package.
     */
    fun getPackageIdentity(packageName: String): PackageIdentity? {
        ensureReady()
        return dao.getPackageIdentity(packageName)
    }

    fun getInstalledPackageNames(): List<String> =
        dao.getWhitelistedPackageNames() as ArrayList<String>? ?: ArrayList()

    /**
     * Runs the DAO's resetAppStates query.
     */
    fun clearAppTable() {
        ensureReady()
        dao.resetAppStates()
    }

    /**
     * Updates the stored row of the app's package if there is one, otherwise inserts it.
     * The application name is only overwritten when the given one is not empty.
     */
    fun insertOrUpdateApp(applicationInfo: ApplicationInfo) {
        // Rows are matched by package name here, so an app with a null or empty package name is
        // ignored and nothing is written.
        val packageName = applicationInfo.packageName
        if (packageName.isNullOrEmpty()) {
            return
        }
        // Existence is checked with a separate getAppId query before writing, so the check and the
        // update or insert are two DAO calls, not one step.
        if (dao.getAppId(packageName) != null) {
            if (applicationInfo.applicationName.isNullOrEmpty()) {
                dao.updateAppDetails(
                    applicationInfo.defaultAppSource,
                    applicationInfo.defaultAppState,
                    applicationInfo.appState,
                    packageName,
                    applicationInfo.isAppInstalled
                )
            } else {
                dao.updateAppDetailsWithName(
                    applicationInfo.defaultAppSource,
                    applicationInfo.defaultAppState,
                    applicationInfo.appState,
                    packageName,
                    applicationInfo.applicationName,
                    applicationInfo.isAppInstalled
                )
            }
        } else {
            dao.insertAppInfo(applicationInfo)
        }
    }

    /**
     * Alias of insertOrUpdateApp with the same skip rule for empty package names.
     */
    fun saveOrUpdateApp(applicationInfo: ApplicationInfo) = insertOrUpdateApp(applicationInfo)

    /**
     * Forwards to updateAppInfoWithLatestValues, the same DAO call the template import uses for
     * each template app.
     */
    fun upsertApp(applicationInfo: ApplicationInfo) {
        ensureReady()
        dao.updateAppInfoWithLatestValues(applicationInfo)
    }

    /**
     * Answers with the DAO's isPackageInstalled query for the package.
     */
    fun isPackageKnown(packageName: String): Boolean = dao.isPackageInstalled(packageName)

    fun insertApp(applicationInfo: ApplicationInfo) {
        ensureReady()
        dao.insertAppInfo(applicationInfo)
    }

    fun countPackage(packageName: String): Int {
        ensureReady()
        return dao.appCountForPackage(packageName)
    }

    fun updateAppListElement(appListElement: ApplicationInfo) {
        ensureReady()
        dao.saveAppListElementInfo(appListElement)
    }

    fun deleteAppById(id: Long) {
        ensureReady()
        dao.deleteApplicationInfoById(id)
    }

    /**
     * Passes the timestamp straight through. The DAO query decides which rows count as verified at
     * that time.
     */
    fun markAppsUnverifiedExcept(verificationTimeStamp: Long) {
        ensureReady()
        dao.markAppsUnverifiedExcept(verificationTimeStamp)
    }

    fun removeApp(applicationInfo: ApplicationInfo) {
        ensureReady()
        dao.refreshApplicationInfo(applicationInfo)
    }

    fun showApp(packageName: String) {
        ensureReady()
        dao.updateAppState(packageName, "SHOW")
    }

    /**
     * Returns the Int produced by resetAllRowsWithCount, the same DAO call that getVersionCode
     * issues before its own query.
     */
    fun countAllApps(): Int = dao.resetAllRowsWithCount()

    fun clearAllApps() {
        ensureReady()
        dao.deleteAll()
    }

    fun getAllPackageNames(): List<String> {
        ensureReady()
        return dao.getAllPackageNames()
    }

    fun getDisabledPackageList(): List<String> {
        ensureReady()
        // A null result becomes an empty ArrayList.
        return dao.getPackageNamesBySource("DISABLE") ?: ArrayList()
    }

    fun getVisiblePackages(): ArrayList<String> {
        ensureReady()
        return dao.getAppNamesByPackage("SHOW") as ArrayList<String>? ?: ArrayList()
    }

    /**
     * A null result becomes an empty list.
     */
    fun getDefaultPackages(): List<String> =
        dao.getPackagesToSyncInstallStatus() ?: emptyList()

    /**
     * Returns null when the DAO has no pending sync state for the package.
     */
    fun getPackageStatus(packageName: String): PendingSyncState? {
        ensureReady()
        return dao.getPendingSyncState(packageName)
    }

    /**
     * True when the DAO counts at least one DISABLE row for the package. For example, a count of 0
     * gives false and a count of 2 gives true.
     */
    fun isDisabled(packageName: String): Boolean {
        ensureReady()
        return dao.countByNameAndPackage(packageName, "DISABLE") > 0
    }

    /**
     * Alias of isDisabled.
     */
    fun isDisabledPackage(packageName: String): Boolean = isDisabled(packageName)

    fun renameApp(packageName: String, applicationName: String) {
        dao.updateApplicationName(packageName, applicationName)
    }

    fun markHideInProgress(packageName: String) {
        ensureReady()
        dao.updateAppState(packageName, "HIDE_IN_PROGRESS")
    }

    /**
     * Bulk insert of the whole list in one DAO call. saveAllPackagesIfApplicable uses it for all
     * installed packages.
     */
    fun saveAppList(applicationInfoList: List<ApplicationInfo>) {
        ensureReady()
        dao.insertApplicationInfos(applicationInfoList)
    }

    fun getPendingSyncPackageNames(): List<PendingSyncState> {
        ensureReady()
        return dao.getPendingSyncStates()
    }

    /**
     * Forwards the names to markSynchronizationPending; the rows are not deleted here.
     */
    fun removePackages(packageNames: List<String>) {
        ensureReady()
        dao.markSynchronizationPending(packageNames)
    }

    /**
     * Returns the Int result of markPackagesInstalled for the list.
     */
    fun countPackages(packages: List<String>): Int = dao.markPackagesInstalled(packages)

    /**
     * A null code is passed through to the DAO unchanged.
     */
    fun setPackageVersion(packageName: String, code: Int?) {
        ensureReady()
        dao.updateSourceRank(packageName, code)
    }

    fun getPackageVersions(): List<PackageVersionInfo> {
        ensureReady()
        return dao.getAllPackageVersions()
    }

    fun getAppNameForPackage(packageName: String): String {
        ensureReady()
        return dao.getDefaultAppSourceByPackage(packageName)
    }

    fun getAppsByBlueprint(blueprintApps: List<String>): ArrayList<ApplicationInfo> =
        dao.findApplicationsByPackages(blueprintApps) as ArrayList<ApplicationInfo>? ?: ArrayList()

    /**
     * installStartedTime is passed as the third argument of updateAppStateAndRank, after the
     * state.
     */
    fun updateAppState(packageName: String, state: String?, installStartedTime: Int) {
        ensureReady()
        dao.updateAppStateAndRank(packageName, state, installStartedTime)
    }

    fun getAppInfo(packageName: String): ApplicationInfo? = dao.get(packageName)

    /**
     * Nullable result: null when the DAO returns no value for the package.
     */
    fun isAppMarked(packageName: String): Boolean? {
        ensureReady()
        return dao.getIsGPlay(packageName)
    }

    /**
     * Same DAO call and DISABLE value that the migration uses for disabled template apps.
     */
    fun disablePackage(packageName: String) {
        ensureReady()
        dao.updateDeviceIdentity(packageName, "DISABLE")
    }

    /**
     * Targets the three preference keys that the migration reads: cosuAppListPackages and
     * removedAppListPackages in currentAppDetails, and disabledAppsList in disabledAppsPrefs.
     */
    private fun clearAppListPrefs() {
        val context = SelvarexApplication.context
        val sharedPreferences = PrefsHelper.getPreferences(
            context,
            "currentAppDetails",
            Context.MODE_PRIVATE
        )
        sharedPreferences.edit().remove("cosuAppListPackages")
        sharedPreferences.edit().remove("removedAppListPackages")
        val disabledAppsSharedPrefs = SelvarexApplication.context
        val disabledAppsPref = PrefsHelper.getPreferences(
            disabledAppsSharedPrefs,
            "disabledAppsPrefs",
            Context.MODE_PRIVATE
        )
        disabledAppsPref.edit().remove("disabledAppsList")
    }

    /**
     * Reads the JSON set of AppListElement stored under disabledAppsList, writes each named entry
     * to the table and returns the package names written. The caller passes that set to
     * saveExtraAppsInTable so those packages are skipped there. A missing key or a null parse
     * result yields an empty set.
     */
    private fun saveDisabledAppsInTable(): HashSet<String> {
        ensureReady()
        val context = SelvarexApplication.context
        val sharedPreferences = PrefsHelper.getPreferences(
            context,
            "disabledAppsPrefs",
            Context.MODE_PRIVATE
        )
        val disabledPackages = HashSet<String>()
        val disabledArrayRaw = sharedPreferences.getStringOrDefault("disabledAppsList", null)
        if (disabledArrayRaw != null) {
            // The TypeToken subclass keeps the generic HashSet<AppListElement> type, which Gson
            // needs to build elements of the right class.
            val disabledArray: HashSet<AppListElement>? =
                DpcUtils.fromJsonType(disabledArrayRaw, AppListElementSetType().type)
            if (disabledArray != null)
                for (app in disabledArray) {
                    Logger.debug(logTag, "saveDisabledAppsInTable: package: ${app.packageName} state: ${app.state}")
                    //drop all disabled apps that does not have a name yet
                    if (!"(unknown)".equals(app.appName, ignoreCase = true)) {
                        Logger.debug(logTag, "saveDisabledAppsInTable: added to list: ${app.packageName}")
                        disabledPackages.add(app.packageName)
                        dao.saveAppListElement(app)
                    } else {
                        Logger.debug(logTag, "saveDisabledAppsInTable: dropped from list: ${app.packageName}")
                    }
                }
        }
        return disabledPackages
    }

    /**
     * Replays two JSON arrays from currentAppDetails. Each element is parsed by Gson into App,
     * converted to ApplicationInfo and saved with state SHOW for cosuAppListPackages or HIDE for
     * removedAppListPackages. Packages in disabledApps are skipped in both arrays, so the rows
     * saveDisabledAppsInTable wrote for them are left alone.
     */
    private fun saveExtraAppsInTable(disabledApps: HashSet<String>) {
        ensureReady()
        val context = SelvarexApplication.context
        val sharedPreferences = PrefsHelper.getPreferences(
            context,
            "currentAppDetails",
            Context.MODE_PRIVATE
        )
        try {
            Logger.debug(logTag, "saveExtraAppsInTable: disabled packages: $disabledApps")
            // A missing key defaults to "[]", so the loop below runs zero times.
            val extraAppsArray = JSONArray(
                sharedPreferences.getStringOrDefault("cosuAppListPackages", "[]")
            )
            Logger.debug(logTag, "saveExtraAppsInTable: extra packages: $extraAppsArray")
            // Half-open range: for an array of length 3, indices 0, 1 and 2 are read.
            for (i in 0..<extraAppsArray.length()) {
                val extraApp = Gson().fromJson(extraAppsArray.getString(i), App::class.java)
                val appInfo = ApplicationInfo.constructAppInfoFromTemplateApp(extraApp)
                Logger.debug(logTag, "saveExtraAppsInTable: extra package: ${appInfo.packageName}")
                if (!disabledApps.contains(appInfo.packageName)) {
                    Logger.debug(logTag, "saveExtraAppsInTable: marking extra package: ${appInfo.packageName}")
                    dao.saveApplicationInfo(
                        withAppState("SHOW", appInfo)
                    )
                }
            }
            // Processed after the SHOW array. A package present in both arrays is saved twice,
            // ending with the HIDE write.
            val removedExtraAppsArray = JSONArray(
                sharedPreferences.getStringOrDefault("removedAppListPackages", "[]")
            )
            Logger.debug(logTag, "saveExtraAppsInTable: removed extra packages: $removedExtraAppsArray")
            for (i in 0..<removedExtraAppsArray.length()) {
                val removedExtraApp = Gson().fromJson(removedExtraAppsArray.getString(i), App::class.java)
                val appInfo = ApplicationInfo.constructAppInfoFromTemplateApp(removedExtraApp)
                Logger.debug(logTag, "saveExtraAppsInTable: removed extra package: ${appInfo.packageName}")
                if (!disabledApps.contains(appInfo.packageName)) {
                    Logger.debug(logTag, "saveExtraAppsInTable: marking removed extra package: ${appInfo.packageName}")
                    dao.saveApplicationInfo(
                        withAppState("HIDE", appInfo)
                    )
                }
            }
        } catch (e: JSONException) {
            // A JSONException from either array stops processing at that element. Rows saved
            // before it stay, and the error is reported as a handled failure instead of being
            // rethrown.
            logFailureThrowable(
                "saveExtraAppsInTable: ${e.message}",
                e,
                handledRuntimeExceptionFailure(
                    logTag, "Database", "Application Info Table"
                )
            )
            ArrayList<Any>()
        }
    }

    /**
     * Splits blueprint preload entries by state. Entries not in DISABLE state that have a package
     * name become preLoad rows whose default and current state both equal the entry state. Entries
     * in DISABLE state are passed as a set to DisabledApps. A null list does nothing.
     */
    fun saveBlueprintPreloadedAppsInDB(context: Context, list: List<PreloadedApps>?) {
        Logger.debug(logTag, "saveBlueprintPreloadedAppsInDB: called, preloaded apps $list")
        if (list != null) {
            // Example: [{a, SHOW}, {b, DISABLE}, {null, HIDE}] keeps only a here. b goes to the
            // disabled set below, and the null entry is dropped from both.
            var whiteListPreloadApps = list
                    .filterNot { it.state == "DISABLE" }
                    .filter { !it.package_name.isNullOrEmpty() }
            for (preloadedApp in whiteListPreloadApps) {
                Logger.debug(logTag, "saveBlueprintPreloadedAppsInDB: inserting preload package ${preloadedApp.package_name} | state ${preloadedApp.state}")
                // LOLLIPOP is API 21; on older devices the package is not re-enabled, but its row
                // is still saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The !! cannot fail because the filter above removed null and empty names. A
                    // package the table currently marks DISABLE is re-enabled before its new state
                    // is stored.
                    if(isPackageDisabled(preloadedApp.package_name!!)){
                        AppUtils.setAppDisabled(context, preloadedApp.package_name, false)
                    }
                }
                dao.saveAppSourceState(
                    ApplicationInfo.constructAppInfoFromTypeAndState(
                        preloadedApp.package_name!!,
                        ApplicationInfo.DefaultAppSource.preLoad.name,
                        preloadedApp.state,
                        preloadedApp.state
                    )
                )
            }

            // Reuses the variable for the DISABLE entries. Null package names are skipped by the
            // let below rather than passed on.
            whiteListPreloadApps = list.filter { it.state == "DISABLE" }
            val disabledPackages: MutableList<String> = mutableListOf()
            for (preLoadedApp in whiteListPreloadApps) {
                preLoadedApp.package_name?.let { disabledPackages.add(it) }
            }
            DisabledApps.setDisabledPreloadedApps(
                context,
                disabledPackages.toHashSet()
            )
        }
    }

    /**
     * isHidden, isVisible and isPackageDisabled share one pattern: a DAO count for the package and
     * a state string, true when the count is above zero. Each uses a different DAO query.
     */
    fun isHidden(packageName: String): Boolean {
        ensureReady()
        return dao.countByPackageAndVersion(packageName, "HIDE") > 0
    }

    fun isVisible(packageName: String): Boolean {
        ensureReady()
        return dao.getCountByPackageNameAndAnyAppState(packageName, "SHOW") > 0
    }

    fun isPackageDisabled(packageName: String): Boolean {
        ensureReady()
        return dao.getPkgCountForAppState(packageName, "DISABLE") > 0
    }

    /**
     * Same DAO call and value as hideApp.
     */
    fun hidePackage(packageName: String) {
        ensureReady()
        dao.updateAppState(packageName, "HIDE")
    }

    fun hideApp(packageName: String) {
        ensureReady()
        dao.updateAppState(packageName, "HIDE")
    }

    fun updatePackageRecord(packageName: String, installStartedTime: Int, state: Int?) {
        ensureReady()
        dao.updateAppSourceRank(packageName, installStartedTime, state)
    }

    /**
     * The DAO query decides which installed packages outside the given list are returned.
     */
    fun queryByBlueprint(blueprintApps: List<String>): List<String> =
        dao.getInstalledExternalPackagesNotIn(blueprintApps)

    fun updateStateTimestamp(packageName: String, state: Int, timestampOverride: Long) {
        ensureReady()
        dao.updateInstallProgress(packageName, state, timestampOverride)
    }

    /**
     * Runs resetAllRowsWithCount and discards its result, then returns the Int from setKioskApp
     * for the package. Both calls run in that order on the caller's thread.
     */
    fun getVersionCode(packageName: String): Int {
        dao.resetAllRowsWithCount()
        return dao.setKioskApp(packageName)
    }

    /**
     * Copies the DAO list into a HashSet, so entries equal under ApplicationInfo equality collapse
     * into one. A null result gives an empty set.
     */
    fun getDisabledAppSet(): HashSet<ApplicationInfo> {
        ensureReady()
        return dao.findByAppId("DISABLE")?.toHashSet() ?: HashSet()
    }

    /**
     * Same DAO query as getVisiblePackages but with any state. A null result becomes an empty set,
     * and duplicate names collapse.
     */
    fun getPackagesByState(appState: String): Set<String> {
        ensureReady()
        return (dao.getAppNamesByPackage(appState) ?: ArrayList()).toSet()
    }

    fun updateAppInfo(applicationInfo: ApplicationInfo) {
        ensureReady()
        dao.saveApplicationInfo(applicationInfo)
    }

    /**
     * Mutates the given object in place and returns the same instance, so the caller's reference
     * also carries the new state.
     */
    private fun withAppState(state: String, appInfo: ApplicationInfo): ApplicationInfo {
        ensureReady()
        appInfo.appState = state
        return appInfo
    }

    /**
     * Launches on a new IO coroutine scope and returns at once. Each installed app is marked
     * installed and inserted one by one, and onSaved runs on that coroutine after the loop. If the
     * loop throws, onSaved is never called.
     */
    fun savePreInstalledApps(preInstalledSavedCallback: PreInstalledSavedCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.debug(logTag, "savePreInstalledApps: ")
            val context = SelvarexApplication.context
            val preinstalledApps = AppUtils.getInstalledAppInfos(context)
            for (app in preinstalledApps) {
                Logger.debug(logTag, "savePreInstalledApps: adding package: ${app.packageName}")
                app.isAppInstalled = true
                insertApp(app)
            }

            preInstalledSavedCallback.onSaved()
        }
    }

    /**
     * Runs only when the UPLOAD_ALL_PACKAGES DPC param is true, defaulting to false. It collects
     * every application with isAppInstalled set and writes them in one saveAppList call on the
     * executor's thread.
     */
    fun saveAllPackagesIfApplicable() {
        ExecutorUtils.runDefault {
            val context = SelvarexApplication.context
            if (!DpcParams.getBooleanParam(context, DpcParam.UPLOAD_ALL_PACKAGES, false)) {
                Logger.debug(
                    logTag,
                    "saveAllPackagesIfApplicable: skipping, DPC param to upload all package is false"
                )
                return@runDefault
            }
            val packages = mutableListOf<ApplicationInfo>()
            val allApps = AppUtils.getAllApplications(context)
            for (app in allApps) {
                Logger.debug(logTag, "saveAllPackagesIfApplicable: adding package: ${app.packageName}")
                app.isAppInstalled = true
                packages.add(app)
            }

            saveAppList(packages)
        }
    }

    /**
     * Imports the current template on a new IO coroutine. Template apps become template-source
     * rows shown by default. Whitelisted preload packages become preLoad rows in SHOW state.
     * Preload apps with explicit states keep those states, except DISABLE ones. appsToDisable is
     * handed to DisabledApps.
     */
    fun saveTemplateAppsInTable(deviceTemplate: DeviceTemplate) {
        CoroutineScope(Dispatchers.IO).launch {
            Logger.debug(logTag, "saveTemplateAppsInTable: ")
            // With no template or no application section, no rows are written, but
            // applyDefaultAppStates below still runs.
            deviceTemplate.template?.application?.let {
                for (app: App in it.apps) {
                    Logger.debug(
                        logTag,
                        "saveTemplateAppsInTable: inserting template package ${app.packageName}"
                    )
                    // Template apps are forced to SHOW with template as their default source,
                    // whatever the App model carried.
                    val appInfo = ApplicationInfo.constructAppInfoFromTemplateApp(app)
                    appInfo.defaultAppState = "SHOW"
                    appInfo.appState = "SHOW"
                    appInfo.defaultAppSource =
                        ApplicationInfo.DefaultAppSource.template.name
                    // An empty rule becomes DURING, which makes the app part of countDuringApps
                    // and getDuringApps.
                    if (TextUtils.isEmpty(appInfo.installationRule)) {
                        appInfo.installationRule = "DURING"
                    }
                    dao.updateAppInfoWithLatestValues(appInfo)
                }
                it.whiteListPreloadApps.forEach { packageName ->
                    Logger.debug(
                        logTag,
                        "saveTemplateAppsInTable: inserting preload whitelist package $packageName"
                    )
                    dao.saveAppSourceState(
                        ApplicationInfo.constructAppInfoFromTypeAndState(
                            packageName,
                            ApplicationInfo.DefaultAppSource.preLoad.name,
                            "SHOW",
                            "SHOW"
                        )
                    )
                }
                // DISABLE entries are left out here. The destructuring takes the package name
                // first and the state second.
                val enabledPkgs =
                    it.preloadAppsWithState.filter { it.state != "DISABLE" }
                for ((packageName, appState) in enabledPkgs) {
                    Logger.debug(
                        logTag,
                        "saveTemplateAppsInTable: inserting preload package $packageName with state $appState"
                    )
                    dao.saveAppSourceState(
                        ApplicationInfo.constructAppInfoFromTypeAndState(
                            packageName,
                            ApplicationInfo.DefaultAppSource.preLoad.name,
                            appState,
                            appState
                        )
                    )
                }

                // The null-or-empty check guards the DisabledApps call; with no apps to disable
                // only a debug line is logged.
                if (!it.appsToDisable.isNullOrEmpty()) {
                    // Reads the same list as it.appsToDisable through the full path from
                    // deviceTemplate.
                    val disabledPackages = deviceTemplate.template.application.appsToDisable

                    Logger.debug(
                        logTag,
                        "saveTemplateAppsInTable: disabled package in Template $disabledPackages"
                    )

                    DisabledApps.setDisabledPreloadedApps(
                        SelvarexApplication.context,
                        disabledPackages
                    )
                } else {
                    Logger.debug(logTag, "saveTemplateAppsInTable: Apps to disable not found")
                }
            }
            // Runs after all rows above are written, because it is in the same coroutine and
            // follows the let block.
            AppUtils.applyDefaultAppStates(SelvarexApplication.context)
        }
    }

    /**
     * Starts the migration on a new IO coroutine and returns at once; isMigratingNow reports true
     * from the first step until the callback ends.
     */
    fun migrateAppListsToDB() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                setMigratingNow(true)
                Logger.debug(logTag, "migrateAppListsToDB: ")
                val appPrefsSharedPrefs = SelvarexApplication.context
                val appPrefs = PrefsHelper.getPreferences(
                    appPrefsSharedPrefs,
                    "pref_to_table_migration",
                    Context.MODE_PRIVATE
                )
                val editor = appPrefs.edit()
                editor.putBoolean("migration_started", true)
                Logger.debug(logTag, "migrateAppListsToDB: starting migration: ")
                // The rest of the migration runs in this callback, on savePreInstalledApps'
                // coroutine, only after every pre-installed app has been inserted.
                savePreInstalledApps(object : PreInstalledSavedCallback {
                    override fun onSaved() {
                        //save template apps in the database
                        val currentTemplate =
                            TemplateUtils.getCurrentTemplate(SelvarexApplication.context)
                        if (currentTemplate != null) {
                            // saveTemplateAppsInTable launches its own coroutine, so its writes
                            // can overlap with the steps that follow in this callback.
                            this@ApplicationInfoDaoWrapper.saveTemplateAppsInTable(currentTemplate)
                        }
                        // The returned names are kept for saveExtraAppsInTable, so extra-list
                        // entries do not replace these disabled rows.
                        val disabledAppsOfDisabledTable: HashSet<String> =
                            saveDisabledAppsInTable()

                        //save disabled apps of the template in apps table
                        val preferences = SelvarexApplication.context
                        // Reads the disabled template package names as a string set, with an empty
                        // set as default, and casts it to HashSet.
                        val disabledTemplateAppsList = PrefsHelper.getPreferences(
                            preferences,
                            "spn_disabled_template_apps",
                            Context.MODE_PRIVATE
                        ).getStringSetOrDefault(
                            "spk_disabled_template_apps_list",
                            HashSet()
                        ) as HashSet<String>
                        disabledTemplateAppsList.forEach {
                            Logger.debug(logTag, "migrateAppListsToDB: marking default app state DISABLED for package $it")
                            // Same DAO call and DISABLE value as disablePackage.
                            dao.updateDeviceIdentity(it, "DISABLE")
                        }

                        saveExtraAppsInTable(disabledAppsOfDisabledTable)
                        clearAppListPrefs()

                        editor.putBoolean("migration_started", false)
                        // The flag is cleared before the broadcast, so receivers of
                        // DB_MIGRATION_COMPLETE see isMigratingNow return false.
                        setMigratingNow(false)
                        val intent = Intent("DB_MIGRATION_COMPLETE")
                        LocalBroadcastManager.getInstance(SelvarexApplication.context)
                            .sendBroadcast(intent)

                        // A full sync is requested only after the table has been filled and the
                        // completion broadcast sent.
                        PackageSyncManager.getInstance().triggerSyncAll()
                        Logger.debug(logTag, "migrateAppListsToDB: migration complete: ")
                    }
                })

            } catch (e: Exception) {
                // This catch covers only code that runs in this coroutine up to the
                // savePreInstalledApps call. The callback body runs later in another coroutine, so
                // its exceptions are not caught here.
                logFailureThrowable(
                    "migrateAppListsToDB: error: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                        logTag, "App Management", "migrateAppListsToDB"
                    )
                )
            }
        }
    }

    /**
     * Called once, after savePreInstalledApps has inserted every pre-installed app.
     */
    interface PreInstalledSavedCallback {
        fun onSaved()
    }

    /**
     * Named subclass so the generic set type survives erasure when passed to
     * DpcUtils.fromJsonType.
     */
    private class AppListElementSetType : TypeToken<HashSet<AppListElement>>()

    /**
     * Holds the singleton and the process-wide migrating flag read by isMigratingNow and
     * isMigrationInProgress.
     */
    companion object SingletonFactory {
        @Volatile private var INSTANCE: ApplicationInfoDaoWrapper? = null
        private var migrating = false

        @JvmStatic
        fun getInstance(context: Context): ApplicationInfoDaoWrapper =
            INSTANCE ?: synchronized(this) {
                // Only the first caller's context is used to build the instance; contexts passed
                // by later callers are ignored.
                INSTANCE ?: ApplicationInfoDaoWrapper(context).also { INSTANCE = it }
            }

        @JvmStatic
        fun isMigratingNow(): Boolean = migrating

        /**
         * Returns the same flag as isMigratingNow.
         */
        @JvmStatic
        fun isMigrationInProgress(): Boolean = migrating

        /**
         * Goes straight to ElraRexDatabase and does not need or create the wrapper instance.
         */
        @JvmStatic
        fun getDatabase(context: Context): ElraRexDatabase = ElraRexDatabase.getInstance(context)

        /**
         * Set to true when migrateAppListsToDB starts and to false at the end of its callback.
         */
        fun setMigratingNow(value: Boolean) {
            migrating = value
        }
    }
}
