/*
 * Applies the application part of a device blueprint: it records the blueprint's apps in a local
 * app database, fetches missing version data from the enterprise API, hands the apps to an
 * installer, and then applies branding, device policy, lock-task whitelisting and the kiosk app.
 * runBlueprint chains these steps through an UpdateCallback that runs once processApps finishes.
 * runState runs a single step chosen by a ProvisioningState name. Each step reports its outcome
 * through publishState. When Google Play apps are still pending, an install receiver and a
 * countdown timer on a worker thread share the awaitingGPlayApps flag, and whichever finishes
 * first publishes BLUEPRINT_APPLIED. One instance is kept in the companion object and replaced
 * once it is no longer active.
 */
package com.ralrilin.devicesettings

import android.annotation.SuppressLint
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.Looper
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alviza.installer.InstallStateHolder
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentManager
import com.google.android.apps.work.dpcsupport.WorkingEnvironmentCallback
import com.ralrilin.SelvarexApplication
import com.ralrilin.blueprint.utils.AppInstallUtils
import com.ralrilin.command.executor.AbstractExecuter
import com.ralrilin.observer.EventBus
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.api.EnterpriseApi
import com.ralrilin.elrarex.models.Constants.APP_MODE_TYPE as AppMode
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationResponse
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationVersion
import com.ralrilin.elrarex.models.appmgmt_models.ApplicationVersionResponse
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.Application
import com.ralrilin.elrarex.models.device_template.blueprint.Apps
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.device_template.blueprint.Brand
import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsApp
import com.ralrilin.elrarex.models.device_template.blueprint.PreloadedApps
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy
import com.ralrilin.elrarex.models.install_models.AppActionData
import com.ralrilin.elrarex.receivers.AppInstallReceiver
import com.ralrilin.commons.InternetStateNotifier
import com.ralrilin.packagesync.PackageSyncManager
import com.ralrilin.elrarex.tasks.AppSyncManager
import com.ralrilin.elrarex.tasks.TaskResultCallback
import com.ralrilin.elrarex.branding.AppsProcessor
import com.ralrilin.elrarex.branding.BrandingProcessor
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.EmmUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.LauncherUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.TemplateUtils
import com.ralrilin.elrarex.utils.disabledapps.DisabledApps as DisabledAppsHolder

import app.sync.toBoolean
import remoteconfig.RemoteManager
import app.logging2.Logger
import io.selvarex.commons.BaseReceiver
import io.selvarex.commons.BluetoothUtils
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.UpdateCallback
import io.selvarex.commons.WorkerHandlerThread
import io.selvarex.commons.CommonConstants.DpcEvent
import kotlin.jvm.internal.Ref
import io.selvarex.commons.provisioning.ProvisioningState

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 * getInstance passes the application context.
 */
class ApplicationProcessor private constructor(context: Context) : BlueprintProcessor(context) {

    /**
     * tag and blueprintType both return the same TAG value. blueprintType is the key passed to
     * repository.getAllFieldsForProcessor and to every getFields/getField call in
     * parseBlueprintFields, so changing it changes which stored fields this processor sees.
     */
    override val tag: String
        get() = TAG

    override val blueprintType: String
        get() = TAG

    /**
     * Created on first access and then reused. Because of the !!, that first access throws if the
     * provider returns null.
     */
    val appDatabase: ApplicationInfoDaoWrapper by lazy { DatabaseProvider(context).invoke()!! }

    /**
     * Every coroutine started by fetchAppDataAndBeginInstallation runs here on the Default
     * dispatcher. The fetch methods cancel only the scope they are handed, which is the launched
     * coroutine's own scope, so this outer scope stays usable for later launches.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Set to true by notifyGPlayAppsRemaining when apps are still pending. It is cleared when the
     * count reaches zero or the timeout fires. While it is false, onAppInstalled ignores install
     * events.
     */
    private var awaitingGPlayApps: Boolean = false
    /**
     * Created fresh in runBlueprint's completion callback only when Google Play apps are pending.
     * unregisterAppInstallReceiver unregisters it but leaves the reference in place.
     */
    private var appInstallReceiver: BaseReceiver? = null
    /**
     * Assigned on the worker thread inside startTimeoutCounter's task. It is cancelled from
     * notifyGPlayAppsRemaining when the last pending app is installed, and it is null until that
     * task has run.
     */
    private var timeoutTimer: CountDownTimer? = null
    /**
     * At most one worker thread is kept. startTimeoutCounter calls quitHandlers before creating a
     * new one, and quitHandlers clears the reference after quitting it.
     */
    private var handlerThread: WorkerHandlerThread? = null

    /**
     * Does nothing when no receiver has been created. The null check runs on the calling thread,
     * and the actual register() call is posted to the main thread.
     */
    fun registerAppInstallReceiver() {
        if (appInstallReceiver != null) {
            Logger.debug(TAG, "registerAppInstallReceiver")
            ExecutorUtils.runOnMainThread {
                appInstallReceiver!!.register()
            }
        }
    }

    /**
     * Both the null check and unregister() run inside the main-thread task. This is called from
     * the timer's onFinish on the worker thread and from the install path.
     */
    private fun unregisterAppInstallReceiver() {
        ExecutorUtils.runOnMainThread {
            if (appInstallReceiver != null) {
                Logger.debug(TAG, "unregisterAppInstallReceiver")
                appInstallReceiver!!.unregister()
            }
        }
    }

    /**
     * Makes a blocking request for version data using the app's appVersionUrl on the calling
     * thread. On success, the app is updated, saved and appended to appToInstall. On any failure
     * it completes the callback, publishes APPS_INSTALLED_FAILED and cancels scope, which stops
     * the loop in fetchAppDataAndBeginInstallation at its next ensureActive.
     */
    internal fun fetchAppDataWithUrl(appInfo: ApplicationInfo, appToInstall: ArrayList<ApplicationInfo>, scope: CoroutineScope, callback: UpdateCallback?) {
        Logger.debug(TAG, "fetchAppDataWithUrl: called")

        // The request is executed synchronously. An IOException (for example, no network) becomes
        // a null response, so it takes the same failure path as an HTTP error.
        val resp = try {
            HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                    .create(EnterpriseApi::class.java)
                    .getApplicationVersionByUrl(CommonsUtils.getAuthorizationHeader(context), appInfo.appVersionUrl)
                    ?.execute()
        } catch (e: IOException) {
            Logger.debug(TAG, "fetchAppDataWithUrl: IOException occurred: $e")
            null
        }
        // The body is read only when there is a response. A body that is null on a successful
        // status still counts as a failure below.
        val appVersion = if (resp != null) resp.body() else null
        Logger.debug(TAG, "fetchAppDataWithUrl :: " + " app data fetched :: " + gson.toJson(appVersion))
        // A missing response, a non-success status and a null body are treated alike. All three
        // complete the callback before the failure state is published.
        if (resp == null || !resp.isSuccessful || appVersion == null) {
            if (callback != null) {
                callback.onComplete()
            }
            publishState(ProvisioningState.APPS_INSTALLED_FAILED.name, true, false, mapOf("Error Message" to "Error retrieving application info"))
            // This cancels the coroutine launched in fetchAppDataAndBeginInstallation. The apps
            // already queued are then dropped and beginAppInstallation is not reached.
            scope.cancel()
            // app data not available for the app, stop here.
        } else {
            // app data available, update database with app info and queue it for installation
            processAppVersionInfo(appVersion, appInfo)
            appToInstall.add(appInfo)
        }
    }

    /**
     * Copies the server's minSdkVersion, hash string and download URL onto appInfo in place, and
     * upserts it. The same object the caller then queues therefore carries the fetched data. url
     * and downloadUrl are both set to the downloadUrl.
     */
    private fun processAppVersionInfo(appVersion: ApplicationVersion, appInfo: ApplicationInfo) {
        appInfo.minSdkVersion = appVersion.minSdkVersion
        appInfo.hashString = appVersion.hashString
        appInfo.url = appVersion.downloadUrl
        appInfo.downloadUrl = appVersion.downloadUrl
        Logger.debug(TAG, "processAppVersionInfo :: " + " upsertAppListElement :: " + gson.toJson(appInfo))
        appDatabase.upsertApp(appInfo)
    }

    /**
     * Same flow as fetchAppDataWithUrl, but the version is looked up by enterprise id,
     * applicationId and versionCode as text. The response holds a results list, and only its first
     * entry is used; an empty or null list counts as a failure.
     */
    fun fetchAppDataWithBuildNumber(applicationInfo: ApplicationInfo, applicationInfoList: ArrayList<ApplicationInfo>, scope: CoroutineScope, callback: UpdateCallback?) {
        val resp = try {
            HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                    .create(EnterpriseApi::class.java)
                    .getApplicationVersion(CommonsUtils.getAuthorizationHeader(context), CommonsUtils.getEnterpriseId(context), applicationInfo.applicationId, applicationInfo.versionCode.toString())
                    ?.execute()
        } catch (e: IOException) {
            Logger.debug(TAG, "fetchAppDataWithBuildNumber: IOException occurred: $e")
            null
        }
        val appVersion = if (resp != null) resp.body() else null
        Logger.debug(TAG, "fetchAppDataWithBuildNumber :: " + " app data fetched :: " + gson.toJson(appVersion))
        if (resp == null || !resp.isSuccessful || appVersion == null || appVersion.results.isNullOrEmpty()) {
            if (callback != null) {
                callback.onComplete()
            }
            publishState(ProvisioningState.APPS_INSTALLED_FAILED.name, true, false, mapOf("Error Message" to "Error retrieving application info"))
            scope.cancel()
            // app data not available for the app, stop here.
        } else {
            // app data available, update database with app info and queue it for installation
            val appVersionInfo = appVersion.results?.get(0)
            if (appVersionInfo != null) {
                processAppVersionInfo(appVersionInfo, applicationInfo)
                applicationInfoList.add(applicationInfo)
            }
        }
    }

    /**
     * Identical to fetchAppDataWithBuildNumber except that the version is identified by
     * appVersionId instead of versionCode. It is used when the blueprint already names a version
     * id.
     */
    fun fetchAppDataWithInfo(applicationInfo: ApplicationInfo, applicationInfoList: ArrayList<ApplicationInfo>, scope: CoroutineScope, callback: UpdateCallback?) {
        val resp = try {
            HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                    .create(EnterpriseApi::class.java)
                    .getApplicationVersion(CommonsUtils.getAuthorizationHeader(context), CommonsUtils.getEnterpriseId(context), applicationInfo.applicationId, applicationInfo.appVersionId)
                    ?.execute()
        } catch (e: IOException) {
            Logger.debug(TAG, "fetchAppDataWithInfo: IOException occurred: $e")
            null
        }
        val appVersion = if (resp != null) resp.body() else null
        Logger.debug(TAG, "fetchAppDataWithInfo :: " + " app data fetched :: " + gson.toJson(appVersion))
        if (resp == null || !resp.isSuccessful || appVersion == null || appVersion.results.isNullOrEmpty()) {
            if (callback != null) {
                callback.onComplete()
            }
            publishState(ProvisioningState.APPS_INSTALLED_FAILED.name, true, false, mapOf("Error Message" to "Error retrieving application info"))
            scope.cancel()
            // app data not available for the app, stop here.
        } else {
            // app data available, update database with app info and queue it for installation
            val appVersionInfo = appVersion.results?.get(0)
            if (appVersionInfo != null) {
                processAppVersionInfo(appVersionInfo, applicationInfo)
                applicationInfoList.add(applicationInfo)
            }
        }
    }

    /**
     * Resolves a missing applicationId before fetching version data. Without an id, it looks the
     * app up by packageName, stores the id of the first result, and continues with
     * fetchAppDataWithBuildNumber. With an id already present, it goes straight to that call.
     */
    fun fetchNecessaryAppData(applicationInfo: ApplicationInfo, applicationInfoList: ArrayList<ApplicationInfo>, scope: CoroutineScope, callback: UpdateCallback?) {
        if (applicationInfo.applicationId.isNullOrEmpty()) {
            val resp = try {
                HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(DpcBaseUtils.getAuthDetailsBundle(context)))
                        .create(EnterpriseApi::class.java)
                        .getApplicationByPackage(CommonsUtils.getAuthorizationHeader(context), CommonsUtils.getEnterpriseApiUrl(DpcBaseUtils.getAuthDetailsBundle(context)), applicationInfo.packageName)
                        ?.execute()
            } catch (e: IOException) {
                Logger.debug(TAG, "fetchNecessaryAppData: IOException occurred: $e")
                null
            }

            val application = if (resp != null) resp.body() else null
            Logger.debug(TAG, "fetchNecessaryAppData :: " + " app data fetched :: " + gson.toJson(application))
            // A lookup also fails when the first result has no id. In that case the error message
            // published differs from the version-fetch failures.
            if (resp == null || !resp.isSuccessful || application == null || application.results.isNullOrEmpty() || application.results?.get(0)?.id == null) {
                Logger.debug(TAG, "fetchNecessaryAppData :: " + " app id not fetched.")
                if (callback != null) {
                    callback.onComplete()
                }
                publishState(ProvisioningState.APPS_INSTALLED_FAILED.name, true, false, mapOf("Error Message" to "App info not available"))
                scope.cancel()
            } else {
                // The id is written onto applicationInfo itself, so fetchAppDataWithBuildNumber
                // and its later upsert both see it.
                applicationInfo.applicationId = application.results?.get(0)?.id
                fetchAppDataWithBuildNumber(applicationInfo, applicationInfoList, scope, callback)
            }
        } else {
            Logger.debug(TAG, "fetchNecessaryAppData :: " + " app id already present, fetching app info.")
            fetchAppDataWithBuildNumber(applicationInfo, applicationInfoList, scope, callback)
        }
    }

    /**
     * For each app, one source of version data is chosen in order: data already complete, then
     * appVersionUrl, then appVersionId, then lookup by package and versionCode. Apps are fetched
     * one after another. For example, with apps A, B and C where B's fetch fails, the scope is
     * cancelled, C is never fetched, nothing is installed, and the callback has already been
     * completed by B's failure path.
     */
    fun fetchAppDataAndBeginInstallation(applicationsToInstall: List<ApplicationInfo>, continueInstallation: Boolean, callback: UpdateCallback?) {
        Logger.debug(TAG, "fetchAppDataAndBeginInstallation: continueInstallation = $continueInstallation, appToInstall = $applicationsToInstall")
        // The blocking network calls in the fetch methods run inside this coroutine, off the
        // caller's thread. This method returns immediately.
        scope.launch {
            // Collects only apps whose version data is complete or was just fetched. This list is
            // what gets installed.
            val appsToInstall = ArrayList<ApplicationInfo>()
            for (applicationInfo in applicationsToInstall) {
                if (isAppDataAvailable(applicationInfo)) {
                    appsToInstall.add(applicationInfo)
                } else if (!applicationInfo.appVersionUrl.isNullOrEmpty()) {
                    fetchAppDataWithUrl(applicationInfo, appsToInstall, this, callback)
                } else if (!applicationInfo.appVersionId.isNullOrEmpty()) {
                    fetchAppDataWithInfo(applicationInfo, appsToInstall, this, callback)
                } else {
                    fetchNecessaryAppData(applicationInfo, appsToInstall, this, callback)
                }
                // a failed fetch cancels this scope
                ensureActive()
            }
            // With continueInstallation false, the fetched data has been saved to the database but
            // nothing is installed. The caller only receives onComplete.
            if (continueInstallation) {
                beginAppInstallation(appsToInstall, callback)
            } else {
                callback?.onComplete()
            }
        }
    }

    /**
     * Reads ApplyAll, IsProvisioning and CommandCallback from the blueprint map. The launcher is
     * set and the app database updated first. processApps then runs, and its completion callback
     * performs, in order: default app states, branding, device policy, whitelisting and the kiosk
     * app. Finally it either waits for pending Google Play apps or publishes BLUEPRINT_APPLIED.
     */
    override fun runBlueprint(blueprint: Map<String, Any?>?) {
        // Evaluated once, before any step runs, and used later inside the completion callback.
        val shouldWhiteListApps = isEnabled(toBoolean(blueprint?.get("ApplyAll")))
        setDPCasLauncher(toBoolean(blueprint?.get("ApplyAll")))
        updateAppInfoDb(repository.getField("application"))
        // A missing IsProvisioning value becomes false. The CommandCallback entry is cast with as,
        // so a value of another non-null type throws ClassCastException.
        processApps(toBoolean(blueprint?.get("ApplyAll")), toBoolean(blueprint?.get("IsProvisioning")) ?: false,
                blueprint?.get("CommandCallback") as AbstractExecuter.Callback?, true, object : UpdateCallback {
            override fun onComplete() {
                Logger.debug(TAG, "applyBlueprintInternal: processApps completed")
                AppUtils.applyDefaultAppStates(context)
                processBranding(toBoolean(blueprint?.get("ApplyAll")))
                executeDevicePolicy(toBoolean(blueprint?.get("ApplyAll")))
                whiteListApps(shouldWhiteListApps)
                executeKioskApp(toBoolean(blueprint?.get("ApplyAll")))
                // The app-list reload broadcast is sent only when the DPC is not running
                // launcher-less.
                if (!DpcUtils.isLauncherLess(context)) {
                    val intent = Intent(DpcEvent.RELOAD_APP_LIST.name)
                    LocalBroadcastManager.getInstance(SelvarexApplication.getAppContext()).sendBroadcast(intent)
                }
                Logger.debug(TAG, "applyBlueprintInternal: finished processing")
                // Takes the package names from the blueprint's apps field so TemplateUtils can
                // count which of them are still pending from Google Play.
                val packageList = repository.getListValue<Apps>(repository.getField("apps"))?.map { app -> app.package_name }
                val count = TemplateUtils.countPendingGPlayApps(context, packageList)
                // When the processor reports itself inactive, it neither waits for apps nor
                // publishes a final state.
                if (isActive) {
                    // Waiting is also skipped while a revert is pending, even if apps remain. In
                    // that case BLUEPRINT_APPLIED is published immediately.
                    if (count > 0 && !BlueprintManager.get(context).isRevertPending()) {
                        Logger.debug(TAG, "applyBlueprintInternal: Awaiting GPlay apps installation.")
                        // A new receiver is built on each run. Its consumer forwards every install
                        // event to onAppInstalled.
                        appInstallReceiver = AppInstallReceiver(context, createAppDataCallback())
                        registerAppInstallReceiver()
                        startTimeoutCounter()
                        // With count greater than zero, this sets awaitingGPlayApps. After that,
                        // later install events recount the pending apps until zero is reached.
                        notifyGPlayAppsRemaining(count)
                    } else {
                        publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
                    }
                } else {
                    Logger.debug(TAG, "applyBlueprintInternal: Not waiting for GPlay Apps Installation and not publishing state as processor is not active")
                }
            }
        })
    }

    /**
     * If the account is already present, it publishes success and stops there. Otherwise it
     * removes the existing accounts and then starts adding the work account with the token stored
     * in authPrefs under googleUserAuthToken. The attempt counter starts at zero in a fresh
     * Ref.IntRef.
     */
    private fun addAFWAccount(activity: Activity?) {
        Logger.debug(TAG, "addAFWAccount: called")
        if (EmmUtils.isAfwAccountAdded(activity)) {
            Logger.debug(TAG, "addAFWAccount: afw account already Added, skipping as this is a reboot")
            publishState(ProvisioningState.AFW_ACCOUNT_ADDED.name, true)
            return
        }
        EmmUtils.clearExistingAccounts(activity)
        val accountSupport = AndroidForWorkAccountSupport(context, BlueprintManager.getAdminComponent(context))
        val accountTokenObtained = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE).getString("googleUserAuthToken")
        // AccountAddCallback retries with the same token until three attempts have been made.
        accountSupport.addAndroidForWorkAccount(accountTokenObtained, AccountAddCallback(this, Ref.IntRef(), accountSupport, accountTokenObtained))
    }


    /**
     * Marks the install state holder active and Google EMM unavailable before publishing
     * AFW_SKIPPED as a success.
     */
    private fun skipAFWAccount() {
        Logger.debug(TAG, "skipAFWAcc: called")
        InstallStateHolder.active = true
        DpcUtils.setGoogleEmmAvailable(context, false)
        publishState(ProvisioningState.AFW_SKIPPED.name, true)
    }

    /**
     * Appends the failure text to the apps field's error message and saves the field. For example,
     * an existing message "X" becomes "X, Couldn't Install Google Play Apps."; an empty one
     * becomes just the text. Nothing happens when the field is missing.
     */
    private fun markGooglePlayAppsFailed() {
        val appsField = repository.getField("apps")
        if (appsField != null) {
            if (appsField.field_error_message.isNullOrEmpty()) {
                appsField.field_error_message = "Couldn't Install Google Play Apps."
            } else {
                appsField.field_error_message = appsField.field_error_message + ", Couldn't Install Google Play Apps."
            }
            repository.addOrUpdateField(appsField)
            error("Couldn't Install Google Play Apps.")
        }
    }

    /**
     * There are three cases. During provisioning, the during-phase apps from the database are
     * filtered and fetched. Otherwise, when ApplyAll is enabled or the apps field changed, an
     * uninstall sync runs first and its result starts the fetch. In any other case nothing runs.
     * Because updateCallback is reached only through fetchAppDataAndBeginInstallation, it is not
     * called in that last case.
     */
    @SuppressLint("CheckResult")
    fun processApps(applyAll: Boolean?, isProvisioning: Boolean, callback: AbstractExecuter.Callback? = null, shouldBeginInstallation: Boolean = true, updateCallback: UpdateCallback? = null) {
        Logger.debug(TAG, "processApps called with { applyApp = $applyAll | isProvisioning = $isProvisioning }")

        if (isProvisioning) {
            val apps = appDatabase.getDuringApps()
            Logger.debug(TAG, "processApps apps to install during provisioning = $apps")
            val appsValidForInstallation = AppInstallUtils.getAppsValidForInstallation(context, apps, TAG)
            fetchAppDataAndBeginInstallation(appsValidForInstallation, shouldBeginInstallation, updateCallback)
        } else if (isEnabled(applyAll) || repository.hasFieldChanged("apps")) {
            // The blueprint's package list is extended in place with preloaded apps. Their names
            // are added only when the apps list itself is non-null.
            val packageList = repository.getListValue<Apps>(repository.getField("apps"))
            val preloadedApps = repository.getListValue<PreloadedApps>(repository.getField("preload_apps"))
            if (preloadedApps != null) {
                // only preloaded apps in SHOW state are added
                preloadedApps
                        .filter { application -> "SHOW" == application.state }
                        .forEach { filteredApp: PreloadedApps ->
                            val packageName = filteredApp.package_name
                            if (packageName != null && packageList != null) {
                                packageList.add(Apps(packageName))
                            }
                        }
            }

            // syncCompleted and lock are local to this call. Under the lock, only the first
            // onResult does any work, and later results from the same task are ignored.
            var syncCompleted = false

            val lock = Any()
            AppSyncManager.initUninstallBlueprintAppSyncTask(context, packageList, object : TaskResultCallback {
                override fun onResult(errorApps: List<String?>?) {
                    synchronized(lock) {
                        if (!syncCompleted) {
                            syncCompleted = true
                            // Package names of apps that failed during the sync are appended to
                            // the apps field's error message. For example, "A" plus ["b", "c"]
                            // becomes "A, [b, c]".
                            if (errorApps != null && errorApps.isNotEmpty()) {
                                val appsField = repository.getField("apps")
                                if (appsField != null) {
                                    if (appsField.field_error_message.isNullOrEmpty()) {
                                        appsField.field_error_message = errorApps.toString()
                                    } else {
                                        appsField.field_error_message = appsField.field_error_message + ", " + errorApps
                                    }
                                    repository.addOrUpdateField(appsField)
                                    error(errorApps.toString())
                                }
                            }

                            Logger.debug(TAG, "processApps: app sync task completed")

                            // Reports half progress to the command callback once the sync has
                            // finished.
                            callback?.onProgressChanged(50)

                            // During-phase apps come first, followed by post-phase apps. Both are
                            // read after the sync, so they reflect any database changes the sync
                            // made.
                            val applicationsToInstall = appDatabase.getDuringApps()
                            applicationsToInstall.addAll(appDatabase.getPostApps())
                            Logger.debug(TAG, "processApps: applicationsToInstall as per the Blueprint: $applicationsToInstall")
                            val packageNameListInBlueprint = packageList?.map { app: Apps -> app.package_name }

                            Logger.debug(TAG, "processApps apps to install packageNameListInBlueprint = $packageNameListInBlueprint")
                            val appsValidForInstallation = ArrayList<ApplicationInfo>()
                            // An app is kept only if it has a download url, appears in the
                            // blueprint's package list, and isValidApp accepts it. For example, a
                            // database app missing from the blueprint is dropped even when it is
                            // not installed.
                            for (appInfo in applicationsToInstall) {
                                if (!appInfo.url.isNullOrEmpty()
                                        && packageNameListInBlueprint != null
                                        && packageNameListInBlueprint.contains(appInfo.packageName) // only apps present in the blueprint
                                        && isValidApp(appInfo)) {
                                    appsValidForInstallation.add(appInfo)
                                }
                            }
                            fetchAppDataAndBeginInstallation(appsValidForInstallation, shouldBeginInstallation, updateCallback)
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns true when the app is not installed or its installed version differs from the blueprint.
     */
    private fun isValidApp(appInfo: ApplicationInfo): Boolean {
        // isAppInstalled null is treated the same as true. An installed app with no versionCode is
        // rejected. For example, blueprint version 12 against installed version 11 returns true,
        // and 12 against 12 returns false.
        if (appInfo.isAppInstalled != false) {
            if (appInfo.versionCode != null) {
                if (appInfo.versionCode!! != com.alviza.installer.AppUtils.getAppVersionCodeAsLong(context, appInfo.packageName)) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Returns true only when all five fields are set. A single missing field sends the app through
     * one of the fetch paths in fetchAppDataAndBeginInstallation.
     */
    internal fun isAppDataAvailable(appInfo: ApplicationInfo): Boolean {
        return !appInfo.appVersionUrl.isNullOrEmpty() &&
                !appInfo.minSdkVersion.isNullOrEmpty() &&
                !appInfo.url.isNullOrEmpty() &&
                appInfo.versionCode != null &&
                appInfo.hash != null
    }

    /**
     * When managed_google_play_disabled is true, GOOGLE_PLAY_CONFIGURATION is published as a
     * success without contacting Play services. Otherwise the working environment is ensured, and
     * success continues in onWorkingEnvironmentEnsured.
     */
    fun upgradePlayServices() {
        Logger.debug(TAG, "upgradePlayServices: upgrading play services")
        if (repository.getBooleanByName("managed_google_play_disabled") == true) {
            Logger.debug(TAG, "upgradePlayServices: manage google play is disabled, afw account addition skipped...")
            publishState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name, isSuccess = true)
            return
        }
        Logger.debug(TAG, "upgradePlayServices: manage google play is not disabled!")
        val accountSupport = AndroidForWorkAccountSupport(context, BlueprintManager.getAdminComponent(context))
        accountSupport.ensureWorkingEnvironment(object : WorkingEnvironmentCallback() {
            // The counter belongs to this callback object, and retries pass the same object back.
            // Failures when attempts is 0, 1 and 2 trigger a retry; the fourth failure publishes
            // the state as failed.
            private var attempts = 0
            override fun onFailure(statusCode: WorkingEnvironmentCallback.Error) {
                Logger.debug(TAG, "ensureWorkingEnvironment: onFailure: $statusCode")
                if (attempts < 3) {
                    attempts++
                    accountSupport.ensureWorkingEnvironment(this)
                } else {
                    publishState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name, isSuccess = false)
                }
            }

            override fun onProgress(progress: Float) {
                super.onProgress(progress)
                // Scales the float progress to an integer and truncates it. For example, 0.5
                // becomes 7.
                EventBus.publish("Set Progress", (progress * 14).toInt())
            }

            override fun onSuccess() {
                onWorkingEnvironmentEnsured()
            }
        })
    }

    /**
     * Calls the manager's own ensureWorkingEnvironment without waiting for a result, then
     * publishes GOOGLE_PLAY_CONFIGURATION with the default success arguments.
     */
    private fun onWorkingEnvironmentEnsured() {
        Logger.debug(TAG, "onWorkingEnvironmentEnsured: called")
        WorkingEnvironmentManager(context, BlueprintManager.getAdminComponent(context)).ensureWorkingEnvironment()
        publishState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name)
    }

    /**
     * The launcher is changed only when ApplyAll is enabled or launcher_less_dpc changed.
     * Launcher-less mode reverts to the stock launcher; otherwise, if the DPC is the launcher, it
     * is set as launcher again and the dashboard is relaunched. LAUNCHER_SET is published as a
     * success on every call.
     */
    fun setDPCasLauncher(applyAll: Boolean?) {
        Logger.debug(TAG, "setDPCasLauncher: called")
        if (isEnabled(applyAll) || repository.hasFieldChanged("launcher_less_dpc")) {
            if (DpcUtils.isLauncherLess(context)) {
                Logger.debug(TAG, "setDPCasLauncher: launcher-less dpc")
                Logger.debug(TAG, "setDPCasLauncher: reverting to stock launcher :: " + LauncherUtils.revertToStockLauncher(context))
            } else if (LauncherUtils.isDpcLauncher(context)) {
                Logger.debug(TAG, "setDPCasLauncher: setting dpc as launcher")
                LauncherUtils.setDpcAsLauncher(context)
                Logger.debug(TAG, "setDPCasLauncher: DPC set as launcher, launching Dashboard")
                DpcUtils.reLaunchDashboard(context)
            }
        }
        publishState(ProvisioningState.LAUNCHER_SET.name, true)
    }


    /**
     * Sets the wallpaper branding and publishes the branding state when done.
     * @param applyAll : Boolean
     */
    fun processBranding(applyAll: Boolean?) {
        val wallPaperField = repository.getField("wallpapers")
        Logger.debug(TAG, "processBranding: wallpaper field = $wallPaperField")
        // The wallpaper field is used only when ApplyAll is enabled or the field is locked.
        // Otherwise the Brand is built from a null field value.
        val brandingField = if (wallPaperField == null || !(isEnabled(applyAll) || wallPaperField.locked == true)) null else wallPaperField
        val brand = Brand(repository.getListValue(brandingField))

        val brandingBuilder = BrandingProcessor.Builder(context)
        brandingBuilder.setBrand(brand)
        // The lock screen is not part of this branding step.
        brandingBuilder.setLockScreenAllowed(false)
        brandingBuilder.setCallback(object : BrandingProcessor.WallpaperCallback {
            // The refresh broadcast is sent only when the wallpaper was applied. The state is
            // published with true first and applied second, and a null reason becomes an empty
            // error message.
            override fun onResult(applied: Boolean, reason: String?) {
                if (applied) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(DpcEvent.REFRESH_WALLPAPER.name))
                }
                Logger.error(TAG, "processBranding: Finished setting Wallpaper Status: $applied failure reason if any: $reason")
                publishState(ProvisioningState.BRANDING_PROCESSED.name, true, applied, mutableMapOf<String, Any>("Error Message" to (reason ?: "")))
            }
        })
        brandingBuilder.build().processBranding()
    }

    /**
     * Sets the lock task packages to the app policy list plus the given apps.
     */
    private fun executeWhiteListingOfApps(devicePolicyManager: DevicePolicyManager, adminComponent: ComponentName, appsToWhitelist: List<ApplicationInfo>) {
        Logger.debug(TAG, "executeWhiteListingOfApps: "
                + "isGooglePlayServicesAvailable: ${DpcUtils.isGooglePlayServicesAvailable(context)}, "
                + "isAndroidForWorkEnabledInTemplate: ${!TemplateUtils.isManagedGooglePlayDisabledInTemplate(context)}, "
                + "isGoogleEMMAvailable: ${DpcUtils.isGoogleEmmAvailable(context)}, "
                + "appsToWhitelist : ${appsToWhitelist.mapNotNull { it.packageName }}")

        // Starts from the privileged app list and appends the requested apps. Lock task packages
        // are set only on a device owner running Lollipop or later, but APPS_WHITELISTED is
        // published on every call.
        val appListToLockTask = PolicyUtils.getPrivilegedApps(context)
        appListToLockTask.addAll(appsToWhitelist)

        if (DpcUtils.isDeviceOwner(context)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            devicePolicyManager.setLockTaskPackages(adminComponent, AppUtils.getPackageNames(appListToLockTask).toTypedArray())
        }

        publishState(ProvisioningState.APPS_WHITELISTED.name)
    }

    /**
     * Collects package names from the apps and preload_apps fields. Each field is used only when
     * ApplyAll is enabled or the field is locked, and within it only entries in SHOW state that
     * have a non-empty, installed package are kept. Duplicates are removed, and packages with no
     * database entry are skipped before whitelisting.
     */
    fun whiteListApps(applyAll: Boolean) {
        val appsField = repository.getField("apps")
        Logger.debug(TAG, "whiteListApps: appsField = $appsField")
        val packageList: MutableList<String?> = ArrayList()
        if (appsField != null && (isEnabled(applyAll) || appsField.locked == true)) {
            repository.getListValue<Apps>(appsField)
                    ?.filter { app ->
                        app.state == "SHOW" && !app.package_name.isNullOrEmpty()
                                && AppUtils.isPackageInstalled(context, app.package_name)
                    }
                    ?.forEach { app -> packageList.add(app.package_name) }
        }
        val preloadedAppsField = repository.getField("preload_apps")
        Logger.debug(TAG, "whiteListApps: preloadedAppsField = $preloadedAppsField")
        if (preloadedAppsField != null && (isEnabled(applyAll) || preloadedAppsField.locked == true)) {
            repository.getListValue<PreloadedApps>(preloadedAppsField)
                    ?.filter { app ->
                        app.state == "SHOW" && !app.package_name.isNullOrEmpty()
                                && AppUtils.isPackageInstalled(context, app.package_name)
                    }
                    ?.forEach { app -> packageList.add(app.package_name) }
        }
        Logger.debug(TAG, "whiteListApps: list = $packageList")
        val devicePolicyManager = BlueprintManager.getDevicePolicyManager(context)
        val adminComponent = BlueprintManager.getAdminComponent(context)
        val appsToWhitelist = ArrayList<ApplicationInfo>()
        // distinct drops a package listed in both fields. For example, ["a", "b", "a"] becomes
        // ["a", "b"]. The filters above keep only non-empty names, so the !! does not throw here.
        for (packageName in packageList.distinct()) {
            val appInfo = appDatabase.getAppInfo(packageName!!)
            if (appInfo != null) {
                appsToWhitelist.add(appInfo)
            }
        }
        executeWhiteListingOfApps(devicePolicyManager, adminComponent, appsToWhitelist)
    }

    /**
     * Calls processApps with isProvisioning false and shouldBeginInstallation false. When ApplyAll
     * is enabled or the apps field changed, this syncs and fetches app data but installs nothing.
     * It then applies default states, triggers a full package sync and registers a listener that
     * syncs pending packages when the connection returns.
     */
    private fun startPostProvisioning(applyAll: Boolean?) {
        Logger.debug(TAG, "startPostProvisioning: called")
        processApps(applyAll, false, shouldBeginInstallation = false)
        AppUtils.applyDefaultAppStates(context)
        PrefsHelper.getPreferences(context, "currentAppDetails", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false)
        Logger.debug(TAG, "startPostProvisioning: marked provisioned")
        PackageSyncManager.getInstance().triggerSyncAll()
        // Each call adds a new listener; packages still pending are synced when the network returns.
        InternetStateNotifier.getInstance(context).addInternetListener { _, connected -> if (connected == true) PackageSyncManager.getInstance().syncPendingQuietly() }
        publishState(ProvisioningState.POST_PROVISIONING_STARTED.name)
    }

    /**
     * Wraps onAppInstalled so the receiver can report installs by package name.
     */
    private fun createAppDataCallback(): app.function.Consumer<AppActionData> {
        return app.function.Consumer { appActionData: AppActionData ->
            // install callback for an app within the blueprint
            val packageName = appActionData.packageName
            onAppInstalled(packageName)
        }
    }

    private fun onAppInstalled(packageName: String?) {
        Logger.debug(TAG, "appInstalledSuccessfully: packageName = $packageName")
        // Events with an empty package name, or arriving while no wait is in progress, are
        // ignored.
        if (!TextUtils.isEmpty(packageName) && awaitingGPlayApps) {
            val packageList = repository.getListValue<Apps>(repository.getField("apps"))?.map { app: Apps -> app.package_name }
            // The remaining count is computed against the blueprint's package list for the package
            // just installed, and the result decides whether waiting continues.
            val remaining = TemplateUtils.countPendingInstallsForPackage(context, packageName, packageList)
            notifyGPlayAppsRemaining(remaining)
        }
    }

    /**
     * A positive count keeps waiting and republishes AwaitingGPlayAppsInstallation each time. Zero
     * or a negative count ends the wait: it cancels the timer, unregisters the receiver and
     * publishes BLUEPRINT_APPLIED.
     */
    private fun notifyGPlayAppsRemaining(remaining: Int) {
        if (remaining > 0) {
            awaitingGPlayApps = true
            EventBus.publish("AwaitingGPlayAppsInstallation")
        } else {
            Logger.debug(TAG, "All Google Play apps are installed")
            awaitingGPlayApps = false
            timeoutTimer?.cancel()
            unregisterAppInstallReceiver()
            publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
        }
    }

    private fun startTimeoutCounter() {
        val remoteManager = RemoteManager.getInstance(context.applicationContext)
        // The timeout comes from remote config and defaults to 60*60*1000 ms, which is one hour.
        val timeMillis = remoteManager.getLong("esper.dpc.blueprint_command_timeout", 60 * 60 * 1000L)
        // Quits any earlier worker thread first, so a new wait does not leave an older timer
        // thread running.
        quitHandlers()
        try {
            handlerThread = WorkerHandlerThread("COUNT_DOWN_GPLAY_THREAD")
            handlerThread!!.start()
            handlerThread!!.runTask(Runnable {
                // Ticks every 60000 ms. For example, 2,700,000 ms remaining logs 45 minutes, since
                // the integer division truncates.
                timeoutTimer = object : CountDownTimer(timeMillis, 60000) {
                    // On timeout, the wait ends the same way as success (flag cleared, receiver
                    // unregistered), except that the apps field is marked failed before
                    // BLUEPRINT_APPLIED is published.
                    override fun onFinish() {
                        Logger.debug(TAG, "Blueprint Command Timeout occurred. Clearing Command")
                        awaitingGPlayApps = false
                        unregisterAppInstallReceiver()
                        quitHandlers()
                        markGooglePlayAppsFailed()
                        publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        Logger.debug(TAG, "startTimeoutCounter: Awaiting Google Play Apps Installation. Time remaining for timeout - " + millisUntilFinished / 60000 + " minutes.")
                    }
                }.start()
            })
        } catch (e: IllegalThreadStateException) {
            Logger.errorWithThrowable(TAG, "startTimeoutCounter: Error occurred", e)
            markGooglePlayAppsFailed()
            publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
        }
    }

    /**
     * Clears handlerThread only after a successful quit. A RuntimeException from quit is logged,
     * and the reference is then left unchanged.
     */
    private fun quitHandlers() {
        Logger.debug(TAG, "quitHandlers: called")
        try {
            if (handlerThread != null) {
                handlerThread!!.quit()
                handlerThread = null
            }
        } catch (e: RuntimeException) {
            Logger.errorWithThrowable(TAG, "quitHandlers: exception Occurred quitting handlers", e)
        }
    }

    /**
     * Hands the list to an AppsProcessor and maps its result onto provisioning state. The caller's
     * callback runs before APPS_INSTALLED or APPS_INSTALLED_FAILED is published, so runBlueprint's
     * follow-up steps start before this state is published.
     */
    fun beginAppInstallation(appList: ArrayList<ApplicationInfo>, callback: UpdateCallback?) {
        Logger.debug(TAG, "beginAppInstallation: appList :: " + gson.toJson(appList))
        val appInstaller = AppsProcessor.Builder(context)
        appInstaller.setApps(appList)
        appInstaller.setCallback(object : AppsProcessor.Callback {
            override fun onComplete(status: Boolean, errorApps: List<String>?) {
                Logger.debug(TAG, "beginAppInstallation: AppProcessor.onComplete:: success = $status")
                if (status) {
                    EventBus.publish("Set Progress", 75)
                    EventBus.publish("Set Status", "Applying Settings and Policies")
                } else {
                    // On failure, the failed package names are appended to the apps field's
                    // message in the same way as sync errors, for example "A, [b]". Nothing is
                    // written when the list is null or empty.
                    val appsField = repository.getField("apps")
                    if (appsField != null && !errorApps.isNullOrEmpty()) {
                        if (appsField.field_error_message.isNullOrEmpty()) {
                            appsField.field_error_message = errorApps.toString()
                        } else {
                            appsField.field_error_message = appsField.field_error_message + ", " + errorApps
                        }
                        repository.addOrUpdateField(appsField)
                        error(errorApps.toString())
                    }
                }
                callback?.onComplete()
                // The status is passed as both boolean arguments. A null errorApps becomes an
                // empty error message.
                publishState(if (status) ProvisioningState.APPS_INSTALLED.name else ProvisioningState.APPS_INSTALLED_FAILED.name, status, status, mapOf("Error Message" to (errorApps?.toString() ?: "")))
            }

            override fun onProgress(progressInfo: String?) {
                // Every progress report publishes the same value, 61, and progressInfo is not
                // used.
                EventBus.publish("Set Progress", 61)
            }

            override fun onStepStarted() {
                EventBus.publish("App Installation Start", appList)
            }
        })
        appInstaller.build().start()
    }

    /**
     * Runs one step by state name and ignores any other name. The APPS_INSTALLED branch calls
     * processApps without an UpdateCallback, so unlike runBlueprint it does not chain branding,
     * policy or kiosk steps afterwards.
     */
    override fun runState(state: String, isProvisioning: Boolean, activity: Activity?, additionalParams: Map<String, Any?>?) {
        if (state == ProvisioningState.APPS_WHITELISTED.name) {
            // Here the ApplyAll value is passed through isEnabled first. The other branches pass
            // the raw Boolean to methods that call isEnabled themselves.
            whiteListApps(isEnabled(toBoolean(additionalParams?.get("ApplyAll"))))
        } else if (state == ProvisioningState.GOOGLE_PLAY_CONFIGURATION.name) {
            upgradePlayServices()
        } else if (state == ProvisioningState.LAUNCHER_SET.name) {
            setDPCasLauncher(toBoolean(additionalParams?.get("ApplyAll")))
        } else if (state == ProvisioningState.APPS_INSTALLED.name) {
            processApps(toBoolean(additionalParams?.get("ApplyAll")),
                    toBoolean(additionalParams?.get("IsProvisioning")) ?: false, shouldBeginInstallation = true)
        } else if (state == ProvisioningState.BRANDING_PROCESSED.name) {
            processBranding(toBoolean(additionalParams?.get("ApplyAll")))
        } else if (state == ProvisioningState.AFW_ACCOUNT_ADDED.name) {
            addAFWAccount(activity)
        } else if (state == ProvisioningState.AFW_SKIPPED.name) {
            skipAFWAccount()
        } else if (state == ProvisioningState.DEVICE_POLICY_PROCESSED.name) {
            executeDevicePolicy(toBoolean(additionalParams?.get("ApplyAll")))
        } else if (state == ProvisioningState.KIOSK_APP_SET.name) {
            executeKioskApp(toBoolean(additionalParams?.get("ApplyAll")))
        } else if (state == ProvisioningState.POST_PROVISIONING_STARTED.name) {
            startPostProvisioning(toBoolean(additionalParams?.get("ApplyAll")))
        }
    }

    /**
     * Adds the apps of the blueprint application into the db using [appDatabase]
     *
     * @param application
     */
    fun addAppsToDb(application: Application) {
        // Order matters: installed system apps are saved first, then the blueprint's enabled,
        // disabled and preloaded apps, and finally default app states are applied to the resulting
        // database.
        Logger.debug(TAG, "addAppsToDb: Blueprint $application")
        addSystemPreloadedAppsToDb()
        addNonDisabledAppsToDb(application.apps)
        addDisabledAppsToDb(application.apps)
        addPreloadAppsToDb(application.preload_apps)
        AppUtils.applyDefaultAppStates(context)
    }

    /**
     * Passes the blueprint apps in DISABLE state to the disabled apps holder.
     *
     * @param appsInBlueprint apps defined in Blueprint
     */
    fun addDisabledAppsToDb(appsInBlueprint: List<Apps>?) {

        // Only entries with state DISABLE are passed on, each marked as coming from the blueprint
        // and defaulting to the POST installation rule. The installed flag is refreshed only when
        // the package name is non-empty.
        if (appsInBlueprint != null) {
            val disabledAppsInBlueprint: List<Apps> = appsInBlueprint
                    .filter { application -> application.state == "DISABLE" }
            val applicationInfoList: List<ApplicationInfo> = disabledAppsInBlueprint
                    .map { application ->
                        val applicationInfo = application.applicationInfo
                        applicationInfo.defaultAppSource = ApplicationInfo.DefaultAppSource.blueprint.name
                        if (applicationInfo.installationRule.isNullOrEmpty()) {
                            applicationInfo.installationRule = "POST"
                        }
                        val pkg_name = applicationInfo.packageName
                        if (pkg_name?.length ?: 0 > 0) {
                            applicationInfo.isAppInstalled = AppUtils.isPackageInstalled(context, application.package_name)
                        }
                        applicationInfo
                    }

            // Disabled apps are handed to the disabled-apps holder rather than written to
            // appDatabase.
            DisabledAppsHolder.setDisabledBlueprintApps(context, applicationInfoList)
        }
    }

    /**
     * Add non disabled apps in blueprint into the [appDatabase]
     */
    fun addNonDisabledAppsToDb(appsInBlueprint: List<Apps>?) {
        // Skips apps whose applicationInfo.appState is DISABLE. The others get defaults and are
        // saved: for example, an app with no state and no rule becomes SHOW, with defaultAppState
        // SHOW and installationRule POST.
        if (appsInBlueprint != null) {
            val nonDisabledAppsInBlueprint: List<Apps> = appsInBlueprint
                    .filter { application -> "DISABLE" != application.applicationInfo.appState } // no disabled apps here
            val updatedApps = nonDisabledAppsInBlueprint
                    .map { application ->
                        // mark default app source
                        val applicationInfo = application.applicationInfo
                        applicationInfo.defaultAppSource = ApplicationInfo.DefaultAppSource.blueprint.name
                        if (applicationInfo.appState.isNullOrEmpty()) {
                            applicationInfo.appState = "SHOW"
                        }
                        applicationInfo.defaultAppState = applicationInfo.appState
                        if (applicationInfo.installationRule.isNullOrEmpty()) {
                            applicationInfo.installationRule = "POST"
                        }
                        val pkg_name = applicationInfo.packageName
                        if (pkg_name?.length ?: 0 > 0) {
                            applicationInfo.isAppInstalled = AppUtils.isPackageInstalled(context, application.package_name)
                        }
                        applicationInfo
                    }

            // Before an app is overwritten in the database, its stored disabled flag is checked.
            // If it is set, the app is re-enabled on the device on Lollipop or later. The !! means
            // a null packageName throws here.
            for (appInfo in updatedApps) {
                // Before saving on DB, process app state
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                        && appDatabase.isDisabled(appInfo.packageName!!)) {
                    AppUtils.setAppDisabled(context, appInfo.packageName, false)
                }
                Logger.debug(TAG, "addNonDisabledAppsToDB: updated apps to be saved $appInfo")
                appDatabase.insertOrUpdateApp(appInfo)
            }
        }
    }

    /**
     * Add the default pre installed apps in the DB
     */
    fun addSystemPreloadedAppsToDb() {
        // Installed app infos are saved only when the DPC is not the launcher, and an empty or
        // null list is not saved.
        if (!LauncherUtils.isDpcLauncher(context)) {
            Logger.debug(TAG, "addSystemPreloadedAppsToDB: save system Pre-installed Apps")
            val systemApps = AppUtils.getInstalledAppInfos(context)
            if (systemApps != null && !systemApps.isEmpty()) {
                appDatabase.saveAppList(systemApps)
            }
        }
    }

    /**
     * A null or empty preload list leaves the database untouched.
     */
    fun addPreloadAppsToDb(preloadedApps: List<PreloadedApps>?) {
        if (preloadedApps != null && !preloadedApps.isEmpty()) {
            appDatabase.saveBlueprintPreloadedAppsInDB(context, preloadedApps)
        }
    }

    /**
     * The field value is cast with as Application?, so a null value skips the update, while a
     * non-null value of another type throws ClassCastException.
     */
    fun updateAppInfoDb(applicationField: BlueprintField?) {
        Logger.debug(TAG, "updateAppInfoDb: applicationField $applicationField")
        (repository.getObjectValue(applicationField) as Application?)?.let {
            addAppsToDb(it)
        }
    }

    /**
     * Applies the device level settings of this processor's blueprint fields.
     * @param applyAll: Boolean
     */
    fun executeDevicePolicy(applyAll: Boolean?) {
        Logger.debug(TAG, "executeDevicePolicy: called")
        // Fields are keyed by name_of_field. If two fields share a name, toMap keeps the last one.
        val deviceFields: List<BlueprintField> = repository.getAllFieldsForProcessor(blueprintType)
        val fields = deviceFields.map { field -> Pair(field.name_of_field, field) }
        val fieldMap = fields.toMap()
        Logger.debug(TAG, "executeDevicePolicy: called keys : " + fieldMap.map { it.key })
        processDevicePolicy(fieldMap, isEnabled(applyAll))
    }

    /**
     * When neither ApplyAll is enabled nor start_on_boot changed, KIOSK_APP_SET is published with
     * isSuccess false and the kiosk app is left as it is.
     */
    fun executeKioskApp(applyAll: Boolean?) {
        Logger.debug(TAG, "executeKioskApp: called")
        if (isEnabled(applyAll) || repository.hasFieldChanged("start_on_boot")) {
            setKioskApp(repository.getField("start_on_boot"))
        } else {
            publishState(ProvisioningState.KIOSK_APP_SET.name, isSuccess = false)
        }
    }

    /**
     * If a kiosk app is named and app_mode is KIOSK, it is set whether or not it can be launched;
     * the not-launchable case also stores an acknowledgement flag. Otherwise, MULTI_APP mode
     * clears any kiosk app. Every path publishes KIOSK_APP_SET.
     */
    private fun setKioskApp(kioskAppField: BlueprintField?) {
        val kioskApp = kioskAppField?.value
        if (!TextUtils.isEmpty(kioskApp)) {
            // A null app_mode value makes this equals return false, so the kiosk branch is
            // skipped.
            if (repository.getField("app_mode")?.value.equals(AppMode.KIOSK.name)) {
                Logger.debug(TAG, "setKioskApp:Kiosk App Defined in Blueprint : $kioskApp")
                if (AppUtils.isAppLaunchable(context, kioskApp)) {
                    PolicyUtils.setKioskApp(context, kioskApp, true)
                    // The dashboard is relaunched only when the DPC is the launcher and not in
                    // launcher-less mode.
                    if (LauncherUtils.isDpcLauncher(context) && !DpcUtils.isLauncherLess(context)) {
                        DpcUtils.reLaunchDashboard(context)
                    }
                    publishState(ProvisioningState.KIOSK_APP_SET.name)
                    return
                }
                Logger.debug(TAG, "setKioskApp: App is not launchable")
                PrefsHelper.getPreferences(context, "KIOSK_APP_PREFS", Context.MODE_PRIVATE).edit().putBoolean("SPK_KIOSK_APP_NOT_LAUNCHABLE_ACK", true)
                PolicyUtils.setKioskApp(context, kioskApp, true)
                publishState(ProvisioningState.KIOSK_APP_SET.name)
                return
            }
        }
        if (repository.getField("app_mode")?.value.equals(AppMode.MULTI_APP.name)) {
            Logger.debug(TAG, "setKioskApp: No Kiosk App Defined in Blueprint")
            // Read before clearing, so the dashboard is relaunched only when a kiosk app was
            // actually set.
            val hadKioskApp = !TextUtils.isEmpty(PolicyUtils.getKioskAppPackageName(context))
            PolicyUtils.clearKioskApp(context, true)
            if (hadKioskApp && LauncherUtils.isDpcLauncher(context) && !DpcUtils.isLauncherLess(context)) {
                DpcUtils.reLaunchDashboard(context)
            }
        }
        publishState(ProvisioningState.KIOSK_APP_SET.name)
    }

    /**
     * Each optional policy is applied only when its field exists, ApplyAll is enabled or the field
     * is locked, and its value is non-null; each group is also gated by SDK level. Some calls run
     * unconditionally: auto-update disabling, verify-apps disabling, assistant restrictions,
     * account restrictions and the app-control restriction, each above its own SDK level.
     * DEVICE_POLICY_PROCESSED is published at the end with false.
     */
    private fun processDevicePolicy(fieldMap: Map<String, BlueprintField>, isProcessAll: Boolean) {
        Logger.debug(TAG, "processDevicePolicy: applyAll = $isProcessAll")

        Logger.debug(TAG, "processDevicePolicy: fields[disable_play_store] = " + fieldMap["disable_play_store"])
        var field = fieldMap["disable_play_store"]
        if (field != null
                && (isProcessAll
                        || field.locked == true)) {
            val disablePlayStore = repository.getBooleanValue(field)
            if (disablePlayStore != null) {
                Logger.debug(TAG, "processDevicePolicy: processing field = disable_play_store")
                com.ralrilin.devicesettings.disablePlayStore(context, disablePlayStore)
            }
        }
        // This runs on every call, outside any field check.
        DpcUtils.disableAutoUpdates(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(TAG, "processDevicePolicy: fields[status_bar_disabled] = " + fieldMap["status_bar_disabled"])
            field = fieldMap["status_bar_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isStatusBarDisabled = repository.getBooleanValue(field)
                if (isStatusBarDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = status_bar_disabled")
                    setStatusBarDisabled(context, isStatusBarDisabled)
                }
            }
        }
        Logger.debug(TAG, "processDevicePolicy: fields[camera_disabled] = " + fieldMap["camera_disabled"])
        field = fieldMap["camera_disabled"]
        if (field != null
                && (isProcessAll
                        || field.locked == true)) {
            val isCameraDisabled = repository.getBooleanValue(field)
            if (isCameraDisabled != null) {
                Logger.debug(TAG, "processDevicePolicy: processing field = camera_disabled")
                setCameraDisabled(context, isCameraDisabled)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "processDevicePolicy: fields[screenshot_disabled] = " + fieldMap["screenshot_disabled"])
            field = fieldMap["screenshot_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isScreenShotDisabled = repository.getBooleanValue(field)
                if (isScreenShotDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = screenshot_disabled")
                    setScreenshotDisabled(context, isScreenShotDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[usb_connectivity_disabled] = " + fieldMap["usb_connectivity_disabled"])
            field = fieldMap["usb_connectivity_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isUsbDisabled = repository.getBooleanValue(field)
                if (isUsbDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = usb_connectivity_disabled")
                    setUsbConnectivity(context, isUsbDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[usb_file_transfer_disabled] = " +
                    fieldMap["usb_file_transfer_disabled"])
            field = fieldMap["usb_file_transfer_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isUsbFileTransferDisabled = repository.getBooleanValue(field)
                if (isUsbFileTransferDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = usb_file_transfer_disabled")
                    setUsbFileTransfer(context, isUsbFileTransferDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[tethering_disabled] = " + fieldMap["tethering_disabled"])
            field = fieldMap["tethering_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isWifiTetherDisabled = repository.getBooleanValue(field)
                if (isWifiTetherDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = tethering_disabled")
                    setTethering(context, isWifiTetherDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[app_uninstall_disabled] = " + fieldMap["app_uninstall_disabled"])
            field = fieldMap["app_uninstall_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isAppUninstallDisabled = repository.getBooleanValue(field)
                if (isAppUninstallDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = app_uninstall_disabled")
                    setAppInstallStatus(context, isAppUninstallDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[date_time_config_disabled] = " + fieldMap["date_time_config_disabled"])
            field = fieldMap["date_time_config_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isDateTimeChangeDisabled = repository.getBooleanValue(field)
                if (isDateTimeChangeDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = date_time_config_disabled")
                    setDateAndTimeConfigStatus(context, isDateTimeChangeDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[sms_disabled] = " + fieldMap["sms_disabled"])
            field = fieldMap["sms_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isSMSDisabled = repository.getBooleanValue(field)
                if (isSMSDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = sms_disabled")
                    setSmsStatus(context, isSMSDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[outgoing_calls_disabled] = " + fieldMap["outgoing_calls_disabled"])
            field = fieldMap["outgoing_calls_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isOutgoingCallsDisabled = repository.getBooleanValue(field)
                if (isOutgoingCallsDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = outgoing_calls_disabled")
                    setOutgoingCallsStatus(context, isOutgoingCallsDisabled)
                }
            }
            Logger.debug(TAG, "processDevicePolicy: fields[enable_bluetooth] = " + fieldMap["enable_bluetooth"])
            field = fieldMap["enable_bluetooth"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isBTEnabled = repository.getBooleanValue(field)
                if (isBTEnabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = enable_bluetooth")
                    // The blueprint stores an enabled flag, so the restriction receives its
                    // inverse. For example, true calls disableBluetooth(false) on O and later, and
                    // then turns Bluetooth on on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        disableBluetooth(context, !isBTEnabled)
                    }
                    BluetoothUtils.setBluetoothEnabled(isBTEnabled)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.debug(TAG, "processDevicePolicy: fields[nfc_beam_disabled] = " + fieldMap["nfc_beam_disabled"])
            field = fieldMap["nfc_beam_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isNFCBeamDisabled = repository.getBooleanValue(field)
                if (isNFCBeamDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = nfc_beam_disabled")
                    setNFCBeamStatus(context, isNFCBeamDisabled)
                }
            }
            //Disable/Enable non-market applications
            Logger.debug(TAG, "processDevicePolicy: fields[disable_local_app_install] = " + fieldMap["disable_local_app_install"])
            field = fieldMap["disable_local_app_install"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isLocalAppInstallDisabled = repository.getBooleanValue(field)
                if (isLocalAppInstallDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = disable_local_app_install")
                    setUnknownSourcesStatus(context, isLocalAppInstallDisabled)
                }
            }
        }
        Logger.debug(TAG, "processDevicePolicy: DISABLE_LOCAL_APP_INSTALL")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            disableVerifyApps(context)
            Logger.debug(TAG, "processDevicePolicy: disableVerifyApps")
        }
        Logger.debug(TAG, "processDevicePolicy: disableVerifyApps")
        Logger.debug(TAG, "processDevicePolicy: fields[enable_android_settings_app] = " + fieldMap["enable_android_settings_app"])
        field = fieldMap["enable_android_settings_app"]
        if (field != null
                && (isProcessAll
                        || field.locked == true)) {
            val isAndroidSettingsEnabled = repository.getBooleanValue(field)
            if (isAndroidSettingsEnabled != null) {
                Logger.debug(TAG, "processDevicePolicy: processing field = enable_android_settings_app")
                handleAndroidSettings(context, isAndroidSettingsEnabled)
            }
        }
        Logger.debug(TAG, "processDevicePolicy: fields[esper_settings_app] = " + fieldMap["esper_settings_app"])
        field = fieldMap["esper_settings_app"]
        if (field != null
                && (isProcessAll
                        || field.locked == true)) {
            // The value is cast with as, so a non-null value of another type throws
            // ClassCastException.
            val settingsApp = repository.getObjectValue(field) as EsperSettingsApp?
            if (settingsApp != null) {
                Logger.debug(TAG, "processDevicePolicy: processing field = esper_settings_app")
                processEsperSettings(context, settingsApp)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.debug(TAG, "processDevicePolicy: fields[google_assistant_disabled] = " + fieldMap["google_assistant_disabled"])
            field = fieldMap["google_assistant_disabled"]
            if (field != null
                    && (isProcessAll
                            || field.locked == true)) {
                val isGoogleAssistantDisabled = repository.getBooleanValue(field)
                if (isGoogleAssistantDisabled != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing field = google_assistant_disabled")
                    setGoogleAssistantDisabled(context, isGoogleAssistantDisabled)
                }
            }
        }
        Logger.debug(TAG, "processDevicePolicy: GOOGLE_ASSISTANT_DISABLED")
        applyAssistantRestrictions(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A missing or non-numeric max_account value is passed on as null. This call is not
            // gated by ApplyAll or the locked flag.
            val maxCount = fieldMap["max_account"]?.value?.toIntOrNull()
            applyAccountRestrictions(context, maxCount)
            disallowFun(context)
            Logger.debug(TAG, "processDevicePolicy: disallowFun")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "processDevicePolicy: map[frp_googles] = " + fieldMap["frp_googles"])
            val accountsField = fieldMap["frp_googles"]
            if (accountsField != null
                    && (isProcessAll
                            || accountsField.locked == true)) {
                val accountList = repository.getListValue<SecurityPolicy.FrpAccount>(accountsField)
                if (accountList != null) {
                    Logger.debug(TAG, "processDevicePolicy: processing policy = frp_googles")
                    // An empty list, or a list whose entries all lack a googleId, applies null.
                    // Otherwise only the non-null ids are applied; for example, [a, null, b]
                    // applies [a, b].
                    if (accountList.size == 0) {
                        SecurityPolicyUtility.applyFrpAccounts(context, null)
                    } else {
                        val frpAccounts = ArrayList<String>()
                        for (i in accountList.indices) {
                            val googleId = accountList[i].googleId
                            if (googleId != null) {
                                frpAccounts.add(googleId)
                            }
                        }
                        if (!frpAccounts.isEmpty()) {
                            SecurityPolicyUtility.applyFrpAccounts(context, frpAccounts)
                        } else {
                            SecurityPolicyUtility.applyFrpAccounts(context, null)
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            disallowAppsControl(context)
            Logger.debug(TAG, "processDevicePolicy: disAllowAppsControl")
        }
        publishState(ProvisioningState.DEVICE_POLICY_PROCESSED.name, false)
    }

    /**
     * Builds this processor's field list from several blueprint sections, in a fixed order, and
     * returns it. Reading the application section also refreshes the app database through
     * addAppsToDb.
     */
    override fun parseBlueprintFields(blueprint: BlueprintRevision, command: Map<String, Any?>?): List<BlueprintField> {
        val result: MutableList<BlueprintField> = ArrayList()

        //step 1: get display_branding from blueprint
        Logger.debug(TAG, "getRelevantBlueprintDetails: display_branding = " + blueprint.display_branding)
        val displayBranding = blueprint.display_branding
        if (displayBranding != null) {
            val displayFields = displayBranding.getFields(
                    blueprintType,
                    listOf("brightness_scale", "rotation_state"),
                    gson)
            if (displayFields != null) {
                Logger.debug(TAG, "getRelevantBlueprintDetails: adding display branding fields...")
                result.addAll(displayFields)
            }
        }
        val applicationField = blueprint.getField("application", blueprintType, gson)
        if (applicationField != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding application field")
            result.add(applicationField)
        }

        //step 2: get application(apps section) from blueprint
        Logger.debug(TAG, "getRelevantBlueprintDetails: application = ${blueprint.application} thread = ${Thread.currentThread().name}")
        val application = blueprint.application
        if (application != null) {
            val applicationFields = application.getFields(blueprintType, listOf("permission_policy"), gson)
            if (applicationFields != null) {
                Logger.debug(TAG, "getRelevantBlueprintDetails: adding application fields")
                result.addAll(applicationFields)
            }

            // On the main thread, the database work is handed to ExecutorUtils.runDefault instead
            // of running there. On any other thread it runs inline before the remaining sections
            // are read.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                ExecutorUtils.runDefault(Runnable {
                    addAppsToDb(application)
                })
            } else {
                //update app state in the appDatabase.
                addAppsToDb(application)
            }
        }

        //step 3 google services from blueprint
        Logger.debug(TAG, "getRelevantBlueprintDetails: google_services = " + blueprint.google_services)
        val googleServicesFields = blueprint.google_services?.getFields(blueprintType, gson = gson)
        if (googleServicesFields != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding google services fields")
            result.addAll(googleServicesFields)
        }

        //step 4 hardware settings from blueprint
        Logger.debug(TAG, "getRelevantBlueprintDetails: hardware_settings = " + blueprint.hardware_settings)
        val hardwareFields = blueprint.hardware_settings?.getFields(blueprintType, listOf("gps_state"), gson)
        if (hardwareFields != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding hardware fields")
            result.addAll(hardwareFields)
        }

        //step 5 settings application
        Logger.debug(TAG, "getRelevantBlueprintDetails: settings_app = " + blueprint.settings_app)
        val settingsAppFields = blueprint.settings_app?.getFields(blueprintType, gson = gson)
        if (settingsAppFields != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding settings app fields")
            result.addAll(settingsAppFields)
        }

        //step 6 date_Time
        Logger.debug(TAG, "getRelevantBlueprintDetails: date_Time = " + blueprint.date_time)
        // Only date_time_config_disabled is taken from the date_time section.
        val dateTimeDisabledField = blueprint.date_time?.getField("date_time_config_disabled", blueprintType)
        if (dateTimeDisabledField != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding date_time_config_disabled field")
            result.add(dateTimeDisabledField)
        }

        //step 7 connectivity
        Logger.debug(TAG, "getRelevantBlueprintDetails: connectivity = " + blueprint.connectivity)
        // Unlike the other sections, no gson instance is passed to this getFields call.
        val connectivityFields = blueprint.connectivity?.getFields(blueprintType, listOf("wifi_state", "allow_strict_wifi_synchronization", "wifi_settings", "incoming_numbers_with_tags", "outgoing_numbers_with_tags", "allow_ussd_codes", "ethernet_settings", "use_only_saved_ap"))
        if (connectivityFields != null) {
            Logger.debug(TAG, "getRelevantBlueprintDetails: adding connectivity field")
            result.addAll(connectivityFields)
        }

        return result
    }

    /**
     * Holds the single shared instance. It is rebuilt when it is missing or when the current one
     * reports itself inactive.
     */
    companion object {
        private const val TAG = "ApplicationProcessor"

        /**
         * The stored instance holds the application context that getInstance passes in.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ApplicationProcessor? = null

        fun getInstance(context: Context): ApplicationProcessor {
            synchronized(this) {
                // The check and replacement run under the companion's lock, so concurrent callers
                // do not create two instances at once.
                if (instance == null || instance?.isActive == false) {
                    instance = ApplicationProcessor(context.applicationContext)
                }
            }
            return instance!!
        }
    }
}
