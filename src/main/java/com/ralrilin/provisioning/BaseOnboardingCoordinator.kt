/*
 * Drives device onboarding as a state machine. executeState records a ProvisioningState and runs
 * that step's action. Each action finishes by calling nextState, or by publishing its state
 * through the inherited publishState, and nextState's table picks the step that follows: helper
 * binding, permissions, internet, config lookup and validation, registration and approval polling,
 * date fix, helper and DPC updates, service binding, property upload, MQTT, launcher, onboarded.
 * Several things are shared across steps: the mutable config, the in-progress flag and date-time
 * race guarded by the companion LOCK, the poll retry counter and two worker threads that
 * quitHandlers tears down. attachCoordinator must run first, because it sets the view that later
 * steps use for UI. Errors go through handleFailure, which marks ONBOARDING_FAILED and pauses the
 * run.
 */
package com.ralrilin.provisioning

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.widget.Toast
import com.alviza.installer.updater.CloudBasedUpdater
import com.alviza.installer.updater.Updater
import com.ralrilin.SelvarexApplication
import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.observer.Observable
import com.ralrilin.onboarding.api.OnboardingRepository
import com.ralrilin.security.AuthDetailsStore
import com.ralrilin.onboarding.OnboardingStateManager
import com.ralrilin.onboarding.OnboardingView
import com.ralrilin.registration.DeviceRegistration
import com.ralrilin.registration.DirectoryRecordUploadStatus
import com.ralrilin.devicesettings.SystemProcessor
import com.ralrilin.selvarex_monitoring.DeviceProperties
import com.ralrilin.selvarex_monitoring.MonitoringManager
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse
import com.ralrilin.elrarex.manager.PermissionsManager
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle
import com.ralrilin.elrarex.models.provisioning_models.OnboardingFailureDetails
import com.ralrilin.elrarex.models.provisioning_models.ProvisionConstants.ProvisionWith
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig
import com.ralrilin.elrarex.utils.AnalyticsUtils
import com.ralrilin.elrarex.utils.DateTimeFixer
import com.ralrilin.elrarex.utils.DpcBaseUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.LauncherUtils
import com.ralrilin.elrarex.utils.ReprovisioningUtils
import com.ralrilin.elrarex.utils.ServiceUtils
import com.ralrilin.elrarex.utils.SelvarexHelperBridge
import com.ralrilin.elrarex.utils.TemplateUtils
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.SharedDataWrapper
import io.selvarex.commons.UpdateCallback
import io.selvarex.commons.WorkerHandlerThread
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.ProvisioningState.*
import io.selvarex.elrarex.R
import app.analytics.core.necessaryDataMissingFailure
import app.analytics.core.networkCallExecutionFailure
import app.analytics.core.onboardingFailure
import app.analytics.core.systemAccessFailure
import app.sync.logFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The protected constructor means only subclasses create instances. Implementing AuthDetailsStore
 * lets saveConfig pass this object to the auth Saver.
 */
open class BaseOnboardingCoordinator protected constructor(val context: Context) : OnboardingStateManager(),
    AuthDetailsStore {

    /**
     * Guarded by LOCK. startOnboarding sets it to admit one fresh run, and only pauseOnboarding
     * clears it, including pauses reached through handleFailure and the reboot path.
     */
    private var isOnboardingInProgress = false
    /**
     * The current value decides whether proceedWithAdmin restarts from ONBOARDING_INITIATED and
     * whether approval polling keeps going.
     */
    val state: Observable<ProvisioningState> = stateFlow.asObservable()
    /**
     * Assigned only in attachCoordinator. The admin request, retry prompt, QR scanner, reroute and
     * onboarded screen all read it, so those paths need attach to have run first.
     */
    lateinit var onboardingCoordinatorIntf: OnboardingView

    /**
     * Counts failed approval polls only. It is reset to 0 when WAITING_FOR_APPROVAL is entered,
     * and schedulePollAfterInterval stops rescheduling once it passes 10.
     */
    private var retryCount = 0
    /**
     * quitHandlers quits and nulls both threads. Each registration attempt and each poll creates a
     * new one.
     */
    private var pollThread: WorkerHandlerThread? = null
    private var registerThread: WorkerHandlerThread? = null
    /**
     * Set when onboarding starts without admin. In the code here it is only read for a log line in
     * proceedWithAdmin.
     */
    private var afwMethod = false
    /**
     * Loaded by fetchPayloadConfig, replaced by locateEndpoint and setPayloadToConfig, and edited
     * in place by registerDevice. A null value fails validation and fails the
     * ONBOARDING_IN_PROGRESS step.
     */
    var config: ProvisioningConfig? = null
    /**
     * Set after the remote lookup in locateEndpoint. Here it is only logged.
     */
    var isKservCallMade: Boolean = false

    init {
        Logger.debug(TAG, "Initiated")
    }

    /**
     * Already-onboarded devices skip the in-progress guard and go straight to helper binding, or
     * wait for admin to be regranted. Any other device is admitted once under LOCK and then routed
     * by its admin status.
     */
    private fun startOnboarding() {
        PrefsHelper.setTelemetryEnabled(true)
        if (DpcUtils.isOnboardingComplete(context)) {
            Logger.debug(TAG, "start: is onboarded")
            // This branch never sets isOnboardingInProgress, so it runs again on every attach.
            if (AdminUtils.isAdminGranted(context)) {
                executeState(BINDING_HELPER)
            } else {
                applyState(WAITING_FOR_ADMIN_REGRANT)
            }
            return
        }

        //Prevent multiple instance from running the onboarding
        synchronized(LOCK) {
            if (isOnboardingInProgress) {
                Logger.debug(TAG, "start: already running")
                return
            }

            isOnboardingInProgress = true
        }
        Logger.debug(TAG, "start: starting")
        // If the precondition fails, isOnboardingInProgress stays true until the reboot task in
        // checkPrecondition calls pauseOnboarding.
        if (AdminUtils.isAdminGranted(context)) {
            if (!checkPrecondition()) {
                Logger.debug(TAG, "start: pre-condition failed")
                return
            }
            proceedWithAdmin()
        } else {
            // From here on, proceedWithAdmin runs only from the admin request callback.
            afwMethod = true
            // The false goes to updateState as notifyService while the admin prompt is shown.
            applyState(WAITING_FOR_ADMIN_GRANT, false)
            val activity = onboardingCoordinatorIntf.getActivity()
            // The first callback continues with proceedWithAdmin. The second re-applies
            // WAITING_FOR_ADMIN_GRANT, this time with the default notifyService of true.
            AdminUtils.requestAdmin(activity, {
                proceedWithAdmin()
            }, {
                applyState(WAITING_FOR_ADMIN_GRANT)
            })
        }
    }

    /**
     * attachCoordinator applies this just before startOnboarding. STARTED is one of the states
     * isPreOnboardingState treats as not yet begun.
     */
    private fun markStarted() {
        applyState(STARTED, true)
    }

    /**
     * Every direct state change goes through here to the inherited updateState. executeState
     * passes false; all other callers use the default true.
     */
    protected fun applyState(state: ProvisioningState, notifyService: Boolean = true) {
        updateState(context, state, notifyService)
    }

    /**
     * Returns true when ProvisionFlow reports the device ready. Otherwise it shows
     * REBOOTING_DEVICE, schedules a reboot 5000 ms later and returns false, so startOnboarding
     * stops before proceedWithAdmin.
     */
    private fun checkPrecondition(): Boolean {
        if (ProvisionFlow.isReadyToProvision(context)) {
            return true
        }
        Logger.debug(TAG, "checkPrecondition: setup wizard not yet complete, device will reboot")
        applyState(REBOOTING_DEVICE)
        ExecutorUtils.scheduleDelayed({
            Logger.debug(TAG, "start: rebooting device now")
            // Pausing before the reboot clears the in-progress flag and quits the worker threads,
            // releasing the run that startOnboarding admitted.
            pauseOnboarding()
            DpcUtils.rebootDevice(context) { deviceReboot ->
                if (!deviceReboot) {
                    logFailure(
                        "start: failed to reboot",
                        systemAccessFailure(TAG, "Onboarding", null)
                    )
                    handleFailure(
                        OnboardingFailureDetails("start: failed to reboot", "Reboot")
                    )
                }
            }
        }, 5000L)
        return false
    }

    /**
     * Runs on the default executor. A state that has not begun onboarding (STARTED, the admin
     * waits, REBOOTING_DEVICE, ONBOARDING_FAILED or null) restarts at ONBOARDING_INITIATED. Any
     * later state only reconnects the internet. For example, after ONBOARDING_FAILED the whole
     * flow starts over.
     */
    private fun proceedWithAdmin() {
        Logger.debug(TAG, "proceedWithAdmin: confirming permissions")
        if (afwMethod) {
            Logger.debug(TAG, "proceedWithAdmin: Provisioning Method:AFW")
        }
        ExecutorUtils.runDefault {
            if (isPreOnboardingState(state.value)) {
                executeState(ONBOARDING_INITIATED)
            } else {
                connectInternetForState(state.value)
            }
        }
    }


    /**
     * Used by executeState for WAITING_FOR_INTERNET. Its callback publishes that state, and
     * nextState's entry for it is FETCH_PERSISTED_CONFIG.
     */
    protected open fun connectInternet() {
        Logger.debug(TAG, "connectInternet")
        InternetUtils.connectInternet(context) {
            publishState(WAITING_FOR_INTERNET)
        }
    }

    /**
     * Resume path from proceedWithAdmin. Its callback only applies WAITING_FOR_INTERNET with
     * service notification and never calls nextState itself.
     */
    protected open fun connectInternetForState(state : ProvisioningState ) {
        Logger.debug(TAG, "connectInternet")
        InternetUtils.connectInternet(context) {
            applyState(WAITING_FOR_INTERNET, true)
        }
    }

    /**
     * confirmPermissions runs synchronously before the publish, so the internet step starts only
     * after it returns.
     */
    private fun grantPermissions() {
        PermissionsManager.confirmPermissions(context)
        publishState(GRANTING_PERMISSIONS)
    }

    /**
     * First updates the package that CommonsUtils names. Then, inside that callback, it requests
     * permissions and binds using createServiceConnection. The extra lambda passed to
     * requestPermissionsAndBind also advances with nextState(ONBOARDING_IN_PROGRESS).
     */
    private fun bindInjectionService() {
        CloudBasedUpdater.updateCloudBasedWithCallback(
            context,
            CommonsUtils.getOculusSupervisorPackage(),
            {
                ProvisionFlow.requestPermissionsAndBind(
                    context,
                    createServiceConnection(),
                    {
                        nextState(ONBOARDING_IN_PROGRESS)
                    },
                    TAG
                )
            }
        )
    }

    /**
     * Three cases publish BINDING_HELPER at once: helper not installed, binding skipped by a
     * setting, or helper already bound. An unfinished first launch pauses and activates the helper
     * without publishing. Otherwise it binds and publishes in the callback. The second
     * publishState argument is true only while onboarding is incomplete.
     */
    fun handleBindingHelper() {
        if (!SelvarexHelperBridge.isInstalled(context)) {
            Logger.debug(TAG, "handleBindingHelper: not installed")
            publishState(BINDING_HELPER, !DpcUtils.isOnboardingComplete(context))
            return
        }
        val shouldSkipBinding = DpcUtils.getShouldSkipProvisionHelperBind(context)
        if (shouldSkipBinding) {
            Logger.debug(TAG, "handleBindingHelper: Skip Binding Setting set, skipping binding")
            publishState(BINDING_HELPER, !DpcUtils.isOnboardingComplete(context))
            return
        }
        // This path publishes nothing. The pause releases the lock and threads, and the flow
        // continues only after a new start.
        if (!SelvarexHelperBridge.isFirstLaunchDone(context)) {
            pauseOnboarding()
            Logger.debug(
                TAG,
                "handleBindingHelper: activating helper, dpc will be suspended and resumed again"
            )
            SelvarexHelperBridge.activateComponent(context)
            return
        }

        if (SelvarexHelperBridge.isCrashProtectorBound()) {
            Logger.debug(TAG, "handleBindingHelper: helper is bound already")
            publishState(BINDING_HELPER, !DpcUtils.isOnboardingComplete(context))
            return
        }
        Logger.debug(TAG, "handleBindingHelper: binding to helper")
        SelvarexHelperBridge.bindHelperWithCallback(context) {
            publishState(BINDING_HELPER, !DpcUtils.isOnboardingComplete(context))
        }
    }

    /**
     * Asynchronous Retrofit upload. Success needs a 2xx response with a body. The body's deviceUrl
     * is then built from the auth bundle and the returned id, the properties are saved, and the
     * step advances; per nextState, success leads to CONNECTING_TO_MQTT.
     */
    private fun pushDeviceProperties(deviceProperties: DeviceProperties) {
        OnboardingRepository.pushDeviceProperties(
            context,
            getEnterpriseId(),
            CommonsUtils.getAuthorizationHeader(context),
            deviceProperties.deviceData as DeviceProperties.OnboardingDeviceData,
            object : Callback<DevicePropertiesResponse> {
                override fun onResponse(
                    call: Call<DevicePropertiesResponse>,
                    response: Response<DevicePropertiesResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        response.body()?.let {
                            it.deviceUrl = (DeviceUtils.getDeviceApiUrl(DpcBaseUtils.getAuthDetailsBundle(context), it.id))
                            MonitoringManager.saveDeviceProperties(context, it)
                            nextState(PUSHING_DEVICE_PROPERTIES)
                        }
                    } else {
                        logFailure(
                            "Response unsuccessful for pushDeviceProperties : ${response.code()}",
                            networkCallExecutionFailure(
                                TAG,
                                "Onboarding",
                                "deviceProperties"
                            )
                        )
                        // With success false, nextState routes to handleDevicePropertiesFailed.
                        // The map carries the failure details and the properties that were sent.
                        nextState(
                            PUSHING_DEVICE_PROPERTIES,
                            false,
                            mapOf(
                                "failureDetails" to OnboardingFailureDetails(
                                    "Response unsuccessful for pushDeviceProperties : ${response.code()}",
                                    "deviceProperties"
                                ), "deviceProperties" to deviceProperties
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<DevicePropertiesResponse>, t: Throwable) {
                    logFailureThrowable(
                        "Device properties upload failed",
                        t,
                        networkCallExecutionFailure(
                            TAG,
                            "Onboarding",
                            "deviceProperties"
                        )
                    )
                    nextState(
                        PUSHING_DEVICE_PROPERTIES,
                        false,
                        mapOf(
                            "failureDetails" to OnboardingFailureDetails(
                                "Device properties upload failed",
                                "deviceProperties",
                                throwable = t
                            ), "deviceProperties" to deviceProperties
                        )
                    )
                }

            })
    }

    /**
     * Only applies the failed state. A later executeState(DEVICE_PROPERTIES_FAILED) runs
     * uploadDeviceProperties again, and so does nextState(DEVICE_PROPERTIES_FAILED).
     */
    private fun handleDevicePropertiesFailed() {
        Logger.debug(
            TAG,
            "handleDevicePropertiesFailed: error pushing device properties, showing retry container"
        )
        applyState(DEVICE_PROPERTIES_FAILED)
    }

    /**
     * After asking for MQTT to start, it waits a fixed 5000 ms and then advances whatever the
     * connection outcome.
     */
    private fun connectToMqtt() {
        DpcUtils.startMqttIfNeeded(context)
        ExecutorUtils.scheduleDelayed({
            nextState(CONNECTING_TO_MQTT)
        }, 5000L)
    }

    private fun setDpcAsLauncher() {
        LauncherUtils.setDpcAsLauncherForOnboarding(context)
        nextState(SETTING_DPC_AS_LAUNCHER)
    }

    /**
     * Loads the stored config and saves any blueprint URL in it as the blueprint id. nextState's
     * entry for FETCH_PERSISTED_CONFIG is decideValidateOrLocate, which inspects the config loaded
     * here.
     */
    private fun fetchPayloadConfig() {
        config = ProvisioningConfigUtils.fetchConfigForOnboarding(context)
        Logger.debug(TAG, "fetchPayloadConfig: config available = $config")
        config?.adminExtrasBundle?.blueprintUrl?.let {
            ProvisionFlow.setBlueprintId(context, it)
        }
        publishState(FETCH_PERSISTED_CONFIG)
    }

    /**
     * Runs on the IO executor and overwrites config with whatever the remote lookup returns. If
     * that is null, the VALIDATE_CONFIG step that follows reports failure, which leads to the QR
     * scanner.
     */
    private fun locateEndpoint() {
        Logger.debug(TAG, "locateEndpoint: isKservCallMade = $isKservCallMade, current config = $config")
        ExecutorUtils.runIo {
            config = EnterpriseDetailUtils.fetchFromRemoteOnboarding(context)
            Logger.debug(TAG, "locateEndpoint: current config from remote = $config")
            isKservCallMade = true
            publishState(LOCATING_ENDPOINT)
        }
    }

    /**
     * Success only when config exists and holds a valid onboarding payload. nextState sends
     * success to SAVE_CONFIG and failure to LAUNCH_QR_SCANNER.
     */
    protected open fun validateConfig() {
        publishState(VALIDATE_CONFIG, success = config != null && config!!.hasValidPayloadForOnboarding())
    }

    @Synchronized
    private fun saveConfig() {
        ExecutorUtils.runHighPriority {
            // Without an admin extras bundle there is nothing to store, and onboarding fails with
            // a provisioning payload error.
            if (config?.adminExtrasBundle != null) {
                val preferences = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE)
                storeAuthDetails(
                    preferences,
                    config!!.adminExtrasBundle!!.asBundle(),
                    object : UpdateCallback {
                        override fun onComplete() {
                            ProvisioningConfigUtils.saveConfig(context, config)
                            publishState(SAVE_CONFIG)
                        }
                    }
                )
            } else {
                handleFailure(OnboardingFailureDetails("Config is null", "Provisioning payload"))
            }
        }
    }

    /**
     * A non-empty blueprint URL selects BPv2. Otherwise a non-empty template URL selects T, or
     * BPv1 when it contains the literal 999999. With neither URL, the result is BPv1. Example:
     * blueprintUrl empty and templateUrl ending in 999999 gives BPv1.
     */
    private fun rerouteOrDecideBpVersion() {
        var withFramework: ProvisionWith
        val blueprintUrl = config?.adminExtrasBundle?.blueprintUrl
        withFramework = when {
            !TextUtils.isEmpty(blueprintUrl) -> {
                ProvisionWith.BPv2
            }
            !TextUtils.isEmpty(config?.adminExtrasBundle?.templateUrl) -> {
                if (config?.adminExtrasBundle?.templateUrl?.contains("999999") == true)
                    ProvisionWith.BPv1
                else ProvisionWith.T
            }
            else -> {
                ProvisionWith.BPv1
            }
        }

        Logger.debug(TAG, "rerouteOrDecideBPVersion: Provision with " + withFramework.name + " ")
        // Both blueprint branches store the framework name through setPassword before advancing,
        // and nextState then starts device registration.
        when (withFramework) {
            ProvisionWith.T -> {
                Logger.debug(TAG, "rerouteOrDecideBPVersion: rerouting to template based provisioning")
                // Template provisioning leaves this flow. The view reroutes to the old flow before
                // REROUTE_PROVISIONING pauses and releases, and the framework name is saved
                // afterwards.
                onboardingCoordinatorIntf.rerouteProvisioning()
                nextState(REROUTE_PROVISIONING)
                ProvisionFlow.setPassword(context, withFramework.name)
            }
            ProvisionWith.BPv1, ProvisionWith.BPv2 -> {
                ProvisionFlow.setPassword(context, withFramework.name)
                nextState(REROUTE_OR_DECIDE_BP_VERSION)
            }
        }
    }

    /**
     * Quits any earlier worker threads and runs registerDevice on a new thread, keeping the
     * synchronous network call off the caller. showRetry also uses this as its retry action.
     */
    private fun startRegisterDevice() {
        quitHandlers()
        try {
            registerThread = WorkerHandlerThread("REGISTER_DEVICE_THREAD")
            registerThread?.start()
            registerThread?.runTask(Runnable {
                registerDevice(0)
            })
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                TAG,
                "registerDevice: Error occurred",
                e
            )
        }
    }

    /**
     * The request's group is null when the current template id equals the literal 999999, or when
     * the config's groupId equals the fixed default id. In every other case it is the config's
     * groupId.
     */
    private fun registerDevice(retry: Int) {
        Logger.debug(TAG, "registerDevice: retry = $retry")
        var groupUrl: String? = null
        if ("999999" != TemplateUtils.getCurrentTemplate(context)?.id) {
            val tempGroupUrl = config?.adminExtrasBundle?.groupId
            if ("1128ac76-071f-46db-8983-be6d26642d45" != tempGroupUrl) {
                groupUrl = config?.adminExtrasBundle?.groupId
            } else {
                Logger.debug(TAG, "registerDevice: returning null, as group is default")
            }
        } else {
            Logger.debug(TAG, "registerDevice: returning null, as group is default")
        }
        Logger.debug(TAG, "registerDevice: registering to groupID = $groupUrl")
        // Blocking call that returns a Retrofit Response or null. Both null and unsuccessful
        // responses take the retry branch.
        val response = OnboardingRepository.registerDevice(
            context,
            getEnterpriseId(),
            DeviceRegistration(
                groupUrl,
                EnterpriseDetailUtils.collectDeviceIdentifiers(context),
                Build.BRAND,
                Build.MODEL
            )
        )
        // A non-null body is required. The returned token is saved both through DpcUtils and in
        // the config's bundle.
        if (response != null && response.isSuccessful && response.body() != null) {
            val result = response.body()

            val dirId: String? = result?.id
            Logger.debug(
                TAG,
                "registerDevice: response =  ${result?.toString()}, dirId = $dirId"
            )
            val token: String? = result?.token
            Logger.debug(TAG, "registerDevice: saving token")
            DpcUtils.saveAuthToken(context, token)
            config?.adminExtrasBundle?.authToken = token

            val assignedGroupUrl: String? = result?.groupId
            // A server-assigned group replaces groupUrl and the bundle is remapped before the URL
            // is stored. With no group in the response, the stored group URL is cleared.
            if (assignedGroupUrl != null) {
                Logger.debug(TAG, "registerDevice: saving group URL: $assignedGroupUrl")
                config?.adminExtrasBundle?.groupUrl = assignedGroupUrl
                config?.adminExtrasBundle?.remapBundleForOnboarding()
                DpcBaseUtils.setGroupUrl(context, config?.adminExtrasBundle?.groupUrl)
            } else {
                DpcBaseUtils.clearGroupUrl(context)
            }
            config?.let {
                Logger.debug(TAG, "registerDevice: persisting config: $it")
                ProvisioningConfigUtils.saveConfig(context, it)
            }


            //Save the directory id.
            OnboardingRepository.saveDirectoryId(context, result?.id)
            DeviceUtils.setDeviceName(context, result?.name)
            // ApprovalStatus must be a ProvisioningState name, because nextState converts it with
            // valueOf. For example, APPROVED goes straight on to FIXING_DATE_TIME without any
            // polling.
            publishState(
                REGISTERING_DEVICE,
                true,
                true,
                mapOf("ApprovalStatus" to (result?.approvalStatus ?: WAITING_FOR_APPROVAL.name))
            )
        } else {
            // Shows the server's error body, or the localized default when there is none. The
            // retry restarts registration on a new thread.
            var errorMessage = response?.errorBody()?.string()
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.register_device_default_error_msg)
            }
            onboardingCoordinatorIntf.showRetry(Runnable { startRegisterDevice() }, errorMessage)
        }
    }

    /**
     * Returns at once unless the state still allows polling. Each poll quits both worker threads
     * and starts a new pollThread, which runs the asynchronous approval request.
     */
    private fun pollRegistrationStatus() {
        if (!isPollingActive()) {
            return
        }
        quitHandlers()
        try {
            pollThread = WorkerHandlerThread("POLL_APPROVAL_STATUS_THREAD")
            pollThread?.start()
            pollThread?.runTask(Runnable {
                OnboardingRepository.getApprovalStatus(
                    context,
                    getEnterpriseId(),
                    object : Callback<DirectoryRecordUploadStatus> {
                        override fun onResponse(
                            call: Call<DirectoryRecordUploadStatus>,
                            response: Response<DirectoryRecordUploadStatus>
                        ) {
                            // Checked again on the response, because the state may have moved on
                            // while the request was in flight.
                            if (!isPollingActive()) {
                                return
                            }
                            if (response.isSuccessful && response.body()?.status != null) {
                                val status =
                                    response.body()?.status ?: WAITING_FOR_APPROVAL.name
                                // A still-waiting answer does not increment retryCount, so waiting
                                // answers keep polling every 65 s with no limit. Any other status
                                // name is converted with valueOf and passed to nextState, for
                                // example REJECTED.
                                if (status == WAITING_FOR_APPROVAL.name) {
                                    schedulePollAfterInterval(retryCount)
                                } else {
                                    nextState(ProvisioningState.valueOf(response.body()?.status!!))
                                }
                            } else {
                                logFailure(
                                    "Response unsuccessful for pollRegistrationStatus : ${response.code()}",
                                    networkCallExecutionFailure(
                                        TAG,
                                        "Onboarding",
                                        "deviceProperties"
                                    )
                                )
                                // Error responses and transport failures both count toward the
                                // limit checked in schedulePollAfterInterval.
                                retryCount += 1
                                schedulePollAfterInterval(retryCount)
                            }
                        }

                        override fun onFailure(call: Call<DirectoryRecordUploadStatus>, t: Throwable) {
                            logFailureThrowable(
                                "pollRegistrationStatus upload failed",
                                t,
                                networkCallExecutionFailure(
                                    TAG,
                                    "Onboarding",
                                    "deviceProperties"
                                )
                            )
                            retryCount += 1
                            schedulePollAfterInterval(retryCount)
                        }
                    })
            })
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                TAG,
                "pollRegistrationStatus: Error occurred",
                e
            )
        }
    }

    private fun schedulePollAfterInterval(currentRetry: Int) {
        // Counts 0 to 10 post another poll; 11 does not. So after the eleventh consecutive
        // failure, polling stops and the state is left unchanged.
        if (currentRetry > 10) {
            return
        }
        Logger.debug(
            TAG,
            "schedulePollAfterInterval: currentRetry = $currentRetry"
        )
        pollThread?.postDelayedTask({ pollRegistrationStatus() }, 65000L)
    }

    /**
     * Public entry for an outside caller to report an admin grant through AdminUtils.
     */
    fun notifyAdminGrant() {
        Logger.debug(TAG, "notifyAdminGrant")
        AdminUtils.notifyAdminGranted(context)
    }

    /**
     * Records an analytics marker before publishing. nextState's entry for ONBOARDING_INITIATED is
     * GRANTING_PERMISSIONS.
     */
    private fun initiateOnboarding() {
        AnalyticsUtils.getInstance(context)
            .storeData("PROVISIONING", "INITIATED", "PROVISIONING_INITIATED")
        publishState(ONBOARDING_INITIATED)
    }

    /**
     * Reached when BINDING_HELPER completes, both at start and after UPDATING_HELPER. A
     * provisioned device gets the dashboard and ACTIVE. An onboarded but unprovisioned device gets
     * the onboarded screen without notifying the server. Everything else moves on to UPDATING_DPC.
     */
    private fun onHelperBound() {
        if (DpcUtils.isProvisioned(context)) {
            ProvisionFlow.launchDashboard(context, TAG)
            applyState(ACTIVE)
        } else {
            if (DpcUtils.isOnboardingComplete(context)) {
                markOnboarded(false)
            } else {
                executeState(UPDATING_DPC)
            }
        }
    }

    /**
     * Scanning happens in the view. After the pause the flow does not continue on its own from
     * here.
     */
    private fun launchQrScanner() {
        pauseOnboarding()
        onboardingCoordinatorIntf.launchQrScanner()
    }

    /**
     * Shared failure exit. It logs with the failure's label, records analytics, applies
     * ONBOARDING_FAILED, then pauses and stops SystemProcessor. Because ONBOARDING_FAILED counts
     * as pre-onboarding, a later proceedWithAdmin restarts from ONBOARDING_INITIATED.
     */
    fun handleFailure(failureDetails: OnboardingFailureDetails) {
        logFailureThrowable(
            "$failureDetails.category :: $failureDetails.action",
            failureDetails.throwable,
            onboardingFailure(TAG, "Onboarding", failureDetails.label)
        )
        AnalyticsUtils.getInstance(context)
            .storeData("ONBOARDING", "ONBOARDING_FAILURE", failureDetails.label)
        applyState(ONBOARDING_FAILED)
        pauseAndRelease(context)
    }

    /**
     * Also used when provisioning is rerouted, so both exits leave the run paused with
     * SystemProcessor stopped.
     */
    private fun pauseAndRelease(context: Context) {
        //Handler threads are quit in pauseOnboarding().
        pauseOnboarding()
        SystemProcessor.getOrCreate(context).stopProcessing()
    }

    /**
     * notifyServer becomes applyState's notifyService. onHelperBound passes false and the
     * ONBOARDED step passes true.
     */
    private fun markOnboarded(notifyServer: Boolean) {
        onboardingCoordinatorIntf.launchOnboardedScreen()
        applyState(ONBOARDED, notifyServer)
    }

    /**
     * Goes to LOCATING_ENDPOINT when config is missing or its payload is invalid, and otherwise
     * straight to VALIDATE_CONFIG. The locate path also ends in VALIDATE_CONFIG, via nextState.
     */
    private fun decideValidateOrLocate() {
        if (config == null || (config != null && config?.hasValidPayloadForOnboarding() == false))
            executeState(LOCATING_ENDPOINT)
        else
            executeState(VALIDATE_CONFIG)
    }

    /**
     * Before updating, it sets SelvarexApplication.enabled to false and enables the device admin
     * service. The first lambda and onSuccess both advance to the next step.
     */
    fun updateDpc() {
        SelvarexApplication.enabled = false
        ServiceUtils.enableDeviceAdminService(context)
        Logger.debug(TAG, "updateDPC: config = $config, token present = ${config?.adminExtrasBundle?.authToken != null}")
        ProvisionFlow.updateDpc(context, {
            nextState(UPDATING_DPC)
        }, config, object : Updater.UpdateListener() {
            override fun onSuccess() {
                Logger.debug(TAG, "updateDPC: onSuccess")
                nextState(UPDATING_DPC)
            }

            override fun onProgress(percent: Float) {
                Logger.debug(TAG, "updateDPC: onProgress: $percent")
            }

            override fun onFailure(throwable: Throwable?) {
                Logger.debug(TAG, "updateDPC: onFailure")
                AnalyticsUtils.getInstance(context).storeData(
                    "ONBOARDING", "INTERIM_FAILURE", throwable?.toString() ?: "")
                // Any failure other than the exact "Download is in progress" message still
                // advances. That message stops this listener from advancing.
                if ("Download is in progress" != throwable?.message) {
                    Logger.debug(TAG, "updateDPC: failed: moving ahead with next state of UPDATING_DPC")
                    nextState(UPDATING_DPC)
                }
            }

            override fun onStartCheck() {
            }

            override fun onStartUpdate() {
            }
        }, TAG)
    }

    /**
     * Same pattern as updateDpc, but nextState's entry for UPDATING_HELPER returns to
     * BINDING_HELPER.
     */
    private fun updateHelper() {
        ProvisionFlow.updateHelper(context, {
            nextState(UPDATING_HELPER)
        }, object : Updater.UpdateListener() {
            override fun onSuccess() {
                Logger.debug(TAG, "updateHelper: onSuccess")
                nextState(UPDATING_HELPER)
            }

            override fun onProgress(percent: Float) {
                Logger.debug(TAG, "updateHelper: onProgress: $percent")
            }

            override fun onFailure(throwable: Throwable?) {
                Logger.debug(TAG, "updateHelper: onFailure")
                AnalyticsUtils.getInstance(context).storeData(
                    "ONBOARDING", "INTERIM_FAILURE", throwable?.toString() ?: "")
                if ("Download is in progress" != throwable?.message) {
                    Logger.debug(TAG, "updateHelper: failed: moving ahead with next state of UPDATING_HELPER")
                    nextState(UPDATING_HELPER)
                }
            }

            override fun onStartCheck() {
            }

            override fun onStartUpdate() {
            }
        }, TAG)
    }

    /**
     * null counts as pre-onboarding, so a coordinator with no recorded state restarts from the
     * top.
     */
    private fun isPreOnboardingState(state: ProvisioningState?): Boolean {
        return when (state) {
            STARTED, REQUESTING_ADMIN, WAITING_FOR_ADMIN_GRANT, WAITING_FOR_ADMIN_REGRANT,
            REBOOTING_DEVICE, ONBOARDING_FAILED, null -> true
            else -> false
        }
    }

    /**
     * Relies on the intState ordering: polling runs only while the state is at or below
     * WAITING_FOR_APPROVAL and is neither ACTIVE nor FAILED.
     */
    private fun isPollingActive(): Boolean {
        return state.value.intState <= WAITING_FOR_APPROVAL.intState &&
                state.value !== ACTIVE &&
                state.value !== ProvisioningState.FAILED
    }

    /**
     * Both references are nulled, so later pollThread?. posts do nothing. Exceptions from quit are
     * logged, not rethrown.
     */
    private fun quitHandlers() {
        Logger.debug(TAG, "quitHandlers: called")
        try {
            registerThread?.quit()
            registerThread = null
            pollThread?.quit()
            pollThread = null
        } catch (e: Exception) {
            Logger.errorWithThrowable(
                TAG,
                "quitHandlers: exception Occurred quitting handlers",
                e
            )
        }
    }

    /**
     * Returns an empty config, which setPayloadToConfig then fills with the payload.
     */
    private fun createDummyConfig(): ProvisioningConfig? {
        Logger.debug(TAG, "getDummyProvConfig: config absent in local, creating dummy")
        return ProvisioningConfig()
    }

    /**
     * On connect, injector readiness and any RemoteException are only logged. The flow still
     * advances whenever onboarding is incomplete.
     */
    private fun createServiceConnection(): ServiceConnection {
        return object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
                val eventInjector = EventInjector.Stub.asInterface(iBinder)
                try {
                    if (eventInjector != null && !eventInjector.isReady) {
                        Logger.debug(
                            TAG,
                            "onServiceConnected: Injection Permissions not available"
                        )
                    } else {
                        Logger.debug(TAG, "onServiceConnected: Injection Permissions available.")
                    }
                } catch (r: RemoteException) {
                    Logger.debugWithThrowable(
                        TAG,
                        "onServiceConnected",
                        r
                    )
                }

                // Already-onboarded devices bind without moving the state machine.
                if (!DpcUtils.isOnboardingComplete(context)) {
                    nextState(ONBOARDING_IN_PROGRESS)
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName?) {

            }
        }
    }

    /**
     * Without set-time permission, this step is skipped at once. Otherwise a 30 s fallback task
     * races the blocking fixSystemDateTime call.
     */
    private fun fixDateAndTime() {
        if (!DateTimeFixer.hasSetTimePermission(context)) {
            Logger.debug(TAG, "fixDateAndTime: no permissions")
            nextState(FIXING_DATE_TIME)
            return
        }
        //Fallback in case fixSystemDateTime is stuck for whatever reason, move to next state
        var isDateTimeFixed = false
        Logger.debug(
            TAG,
            "fixDateAndTime: Scheduling 30 seconds move forward call..."
        )
        ExecutorUtils.scheduleDelayed({
            Logger.debug(
                TAG,
                "fixDateAndTime: 30 seconds wait complete!"
            )
            // Checking the flag under the shared LOCK means only the first finisher calls
            // nextState. For example, if the fix takes 40 s, the timer advances at 30 s and the
            // late finisher does nothing.
            synchronized(LOCK) {
                Logger.debug(
                    TAG,
                    "fixDateAndTime: Inside 30 seconds wait 'synchronized' block"
                )
                if (!isDateTimeFixed) {
                    Logger.debug(TAG,
                    "fixDateAndTime: After 30 seconds wait... marking isDateTimeFixed to 'true'")
                    isDateTimeFixed = true
                    nextState(FIXING_DATE_TIME)
                }
            }
        }, 30000L) //Wait for 30 seconds for DateTimeFixer to finish before moving to next state
        Logger.debug(TAG, "fixDateAndTime: Trying to fix date time...")
        Logger.debug(
            TAG,
            "fixDateAndTime: fixed = " + DateTimeFixer.fixSystemDateTime(context)
        )
        synchronized(LOCK) {
            Logger.debug(
                TAG,
                "fixDateAndTime: Inside 'synchronized' block"
            )
            if (!isDateTimeFixed) {
                Logger.debug(TAG,"fixDateAndTime: marking isDateTimeFixed to 'true'")
                isDateTimeFixed = true
                nextState(FIXING_DATE_TIME)
            }
        }
    }

    /**
     * null when there is no config or bundle; the repository calls receive it as is.
     */
    private fun getEnterpriseId(): String? {
        return config?.adminExtrasBundle?.enterpriseId
    }

    /**
     * Open so subclasses can change what is stored. Copies five string keys from the bundle into
     * the editor, then hands the same preferences, bundle and callback to AuthDetailsStore.Saver.
     * saveConfig continues only when that callback's onComplete runs.
     */
    open fun storeAuthDetails(
        preferences: SharedDataWrapper,
        authData: Bundle,
        callback: UpdateCallback
    ) {
        val editor: SharedDataWrapper.Editor = preferences.edit()
        editor.putString(
            "authToken",
            authData.getString("authToken")
        )
        editor.putString(
            "enterpriseId",
            authData.getString("enterpriseId")
        )
        editor.putString(
            "environment",
            authData.getString("environment")
        )
        editor.putString(
            "groupUrl",
            authData.getString("groupUrl")
        )
        editor.putString(
            "templateUrl",
            authData.getString("templateUrl")
        )
        AuthDetailsStore.Saver().saveAuthDetails(this, preferences, authData, callback)
    }

    /**
     * Both the tag property and getLogTag return the companion TAG.
     */
    override val tag: String
        get() = TAG

    override fun getLogTag(): String = TAG

    /**
     * Incomplete payloads are only logged. A valid one, on the default executor, stores the
     * onboarding flag and blueprint id, remaps the bundle and merges it into the persisted config.
     * No state changes here.
     */
    fun injectPayload(payload: AdminExtrasBundle) {
        val isPayloadValid = payload.isCompleteForOnboarding
        if (isPayloadValid) {
            ExecutorUtils.runDefault{
                ProvisionFlow.setOnboardingAndManagementEnabled(context, payload.isOnboardingEnabled)
                ProvisionFlow.setBlueprintId(context, payload.blueprintUrl)
                payload.remapBundleForOnboarding()
                Logger.debug(TAG, "injectPayload: reading config from local")
                setPayloadToConfig(payload)
            }
        } else {
            Logger.debug(TAG, "injectPayload: invalid payload")
        }
    }

    /**
     * Replaces the in-memory config with the local copy, or an empty one, so whatever config held
     * before is dropped.
     */
    private fun setPayloadToConfig(payload : AdminExtrasBundle) {
        config = ProvisioningConfigUtils.fetchFromLocal(context) ?: createDummyConfig()
        config!!.payload = payload
        Logger.debug(TAG, "setPayloadToConfig: injected in config")
        ProvisioningConfigUtils.saveConfig(context, config!!)
        Logger.debug(TAG, "setPayloadToConfig: done")
    }

    /**
     * Leaves the state unchanged. It only releases the single-run guard and the worker threads,
     * which lets startOnboarding admit a new run.
     */
    fun pauseOnboarding() {
        synchronized(LOCK) {
            isOnboardingInProgress = false
            quitHandlers()
            Logger.debug(TAG, "paused")
        }
    }

    /**
     * Must be the first call. It sets the view, applies STARTED and starts onboarding, all on the
     * default executor.
     */
    fun attachCoordinator(onboardingCoordinatorIntf: OnboardingView) {
        ExecutorUtils.runDefault{
            this.onboardingCoordinatorIntf = onboardingCoordinatorIntf
            markStarted()
            startOnboarding()
        }
    }

    /**
     * Subscribes to the state and records it with notifyService false before running its action.
     */
    override fun executeState(
        state: ProvisioningState,
        updateState: Boolean,
        forceUpdateServer: Boolean,
        activity: Activity?,
        data: Map<String, Any>?
    ) {
        Logger.debug(
            TAG,
            "executeState: $state - updateState $updateState - retry $forceUpdateServer - extras $data"
        )
        subscribeToState(context, state)
        applyState(state, false)
        // States with no action here, such as APPROVED, REJECTED or ACTIVE, fail onboarding as
        // invalid.
        when (state) {
            BINDING_HELPER -> {
                handleBindingHelper()
            }
            ONBOARDING_INITIATED -> initiateOnboarding()
            GRANTING_PERMISSIONS -> grantPermissions()
            WAITING_FOR_INTERNET -> connectInternet()
            FETCH_PERSISTED_CONFIG -> fetchPayloadConfig()
            LOCATING_ENDPOINT -> locateEndpoint()
            VALIDATE_CONFIG -> validateConfig()
            LAUNCH_QR_SCANNER -> launchQrScanner()
            SAVE_CONFIG -> saveConfig()
            REROUTE_OR_DECIDE_BP_VERSION -> rerouteOrDecideBpVersion()
            REGISTERING_DEVICE -> startRegisterDevice()
            FIXING_DATE_TIME -> fixDateAndTime()
            UPDATING_HELPER -> updateHelper()
            UPDATING_DPC -> updateDpc()
            ONBOARDING_IN_PROGRESS -> bindInjectionService()
            // Both states re-run the upload, which makes a retry from the failed state equal to a
            // fresh push.
            PUSHING_DEVICE_PROPERTIES,
            DEVICE_PROPERTIES_FAILED -> {
                uploadDeviceProperties()
            }
            CONNECTING_TO_MQTT -> connectToMqtt()
            SETTING_DPC_AS_LAUNCHER -> setDpcAsLauncher()
            ONBOARDED -> markOnboarded(true)
            else -> handleFailure(OnboardingFailureDetails("Invalid State", "Onboarding"))
        }
    }

    /**
     * Transition table keyed by the step that just finished. The state is recorded only when
     * updateState is true, and the result is always true.
     */
    override fun nextState(
        state: ProvisioningState,
        success: Boolean,
        data: Map<String, Any>?,
        updateState: Boolean
    ): Boolean {
        Logger.debug(
            TAG,
            "nextState: $state - success $success - extras $data - updateState $updateState"
        )
        if (updateState) {
            updateState(context, state)
        }
        when (state) {
            BINDING_HELPER -> onHelperBound()
            ONBOARDING_INITIATED -> executeState(GRANTING_PERMISSIONS)
            GRANTING_PERMISSIONS -> executeState(WAITING_FOR_INTERNET)
            WAITING_FOR_INTERNET -> executeState(FETCH_PERSISTED_CONFIG)
            FETCH_PERSISTED_CONFIG -> decideValidateOrLocate()
            LOCATING_ENDPOINT -> executeState(VALIDATE_CONFIG)
            VALIDATE_CONFIG -> executeState(if (success) SAVE_CONFIG else LAUNCH_QR_SCANNER)
            SAVE_CONFIG -> executeState(REROUTE_OR_DECIDE_BP_VERSION)
            REROUTE_OR_DECIDE_BP_VERSION -> executeState(REGISTERING_DEVICE)
            REROUTE_PROVISIONING -> pauseAndRelease(context)
            // A missing ApprovalStatus means WAITING_FOR_APPROVAL. The recursive nextState call
            // then starts polling or jumps to the approved or rejected handling.
            REGISTERING_DEVICE -> {
                val approvalStatus =
                    data?.get("ApprovalStatus")?.toString()?.let { ProvisioningState.valueOf(it) }
                        ?: WAITING_FOR_APPROVAL
                nextState(approvalStatus)
            }
            // Resetting here gives each approval wait a fresh budget of failed polls.
            WAITING_FOR_APPROVAL -> {
                retryCount = 0
                pollRegistrationStatus()
            }
            REJECTED, BLOCKED -> {
                DpcBaseUtils.showToastWithDuration(
                    context.getString(R.string.rejected),
                    this.context, Toast.LENGTH_LONG
                )
                handleFailure(
                    OnboardingFailureDetails(
                        "Device Onboarding : ${state.name}",
                        "Onboarding Registration",
                        "REJECTED"
                    )
                )
            }
            APPROVED -> executeState(FIXING_DATE_TIME)
            FIXING_DATE_TIME -> executeState(UPDATING_HELPER)
            UPDATING_HELPER -> executeState(BINDING_HELPER)
            UPDATING_DPC -> executeState(ONBOARDING_IN_PROGRESS)
            // A null config fails onboarding. Otherwise the reprovision flag decides whether to
            // push properties now or first dispatch a reprovision command.
            ONBOARDING_IN_PROGRESS -> {
                if (config == null) {
                    logFailure(
                        "handleOnboardingProgress: failed to fetch payload",
                        necessaryDataMissingFailure(TAG, "Onboarding", null)
                    )
                    handleFailure(
                        OnboardingFailureDetails(
                            "handleOnboardingProgress: failed to fetch payload",
                            "Provisioning payload"
                        )
                    )
                } else {
                    // If reprovisioning is done, success is reported and the flag cleared before
                    // the push. If not, REPROVISIONING is applied, the command is sent, and this
                    // method does not advance.
                    if (config!!.isReProvision) {
                        if (ReprovisioningUtils.isReProvisionDone(context)) {
                            ReprovisioningUtils.reportSuccess(context)
                            config!!.isReProvision = false
                            executeState(PUSHING_DEVICE_PROPERTIES)
                        } else {
                            applyState(REPROVISIONING)
                            ReprovisioningUtils.dispatchReProvisionCommand(context)
                        }
                    } else {
                        executeState(PUSHING_DEVICE_PROPERTIES)
                    }
                }
            }
            // success comes from pushDeviceProperties' callbacks.
            PUSHING_DEVICE_PROPERTIES -> {
                if (success) {
                    executeState(CONNECTING_TO_MQTT)
                } else {
                    handleDevicePropertiesFailed()
                }
            }
            DEVICE_PROPERTIES_FAILED -> executeState(PUSHING_DEVICE_PROPERTIES)
            CONNECTING_TO_MQTT -> executeState(SETTING_DPC_AS_LAUNCHER)
            SETTING_DPC_AS_LAUNCHER -> executeState(ONBOARDED)
            ONBOARDED -> markOnboarded(true)
            else -> {
            }
        }
        return true
    }

    /**
     * With admin active, properties are built from the admin component and auth bundle; otherwise
     * only the context is used.
     */
    fun uploadDeviceProperties() {
        var deviceProperties: DeviceProperties
        if (DpcUtils.isDeviceAdminActive(context)) {
            deviceProperties = DeviceProperties(
                context, DpcUtils.getAdminComponent(context),
                DpcBaseUtils.getAuthDetailsBundle(
                    context
                ), null
            )
        } else {
            deviceProperties = DeviceProperties(context)
        }
        deviceProperties.populateOnboarding()
        // Returning without a state change leaves the flow halted in its current state.
        if (deviceProperties.deviceData.suid == null) {
            Logger.debug(TAG, "uploadDeviceProperties, aborting suid is null")
            return
        }
        Logger.debug(
            TAG,
            "uploadDeviceProperties: legacySuid " + deviceProperties.deviceData.localId
        )
        pushDeviceProperties(deviceProperties)
    }

    companion object {
        private const val TAG = "BaseOnboardingCoordinator"
        /**
         * Shared by every instance. It guards the in-progress flag and the date-time race.
         */
        private val LOCK =  Any()
    }
}
