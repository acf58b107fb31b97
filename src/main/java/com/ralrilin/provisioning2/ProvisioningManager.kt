/*
 * Drives device provisioning as a chain of ProvisioningState steps and mirrors the progress on an
 * OnboardingScreen. start chooses whether to begin, resume or refuse. nextState persists a
 * reported state when asked and maps it to a handler. Each handler updates the screen and calls
 * executeState for the next step, which passes it to the Application, Security, System or
 * Multifunctional processor. The main path goes from PROVISIONING_BEGIN through the optional
 * Google Play and account steps, then blueprint application and KIOSK_APP_SET, then the
 * post-provisioning steps to ACTIVE, where the dashboard opens. EventBus topics registered by
 * start feed progress, device name and failures back to the screen.
 */
package com.ralrilin.provisioning2

import android.app.Activity
import android.content.Context
import android.os.Build
import app.analytics.core.provisioningFailure
import app.sync.logFailureThrowable
import app.sync.toBoolean
import app.logging2.Logger
import remoteconfig.RemoteManager
import io.reactivex.rxjava3.functions.Consumer
import com.alviza.installer.InstallStateHolder
import com.ralrilin.command.Command
import com.ralrilin.lazy.SingletonHolder
import com.ralrilin.observer.EventBus
import com.ralrilin.observer.Observable
import com.ralrilin.devicesettings.ApplicationProcessor
import com.ralrilin.devicesettings.BlueprintManager
import com.ralrilin.devicesettings.MultifunctionalProcessor
import com.ralrilin.devicesettings.asStateDetails
import com.ralrilin.devicesettings.SecurityProcessor
import com.ralrilin.devicesettings.SystemProcessor
import com.ralrilin.provisioning3.ProvisionStateCheck
import com.ralrilin.provisioning3.ProvisioningAndUIUtility
import com.ralrilin.onboarding.OnboardingStateManager
import com.ralrilin.onboarding.getOnboardingState
import com.ralrilin.provisioning.ProvisionFlow
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint
import com.ralrilin.elrarex.models.provisioning_models.FailureDetails
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningFailureDetails
import com.ralrilin.elrarex.utils.AnalyticsUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.LauncherUtils
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.ServiceUtils
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.isProvisioningBegunForState
import io.selvarex.elrarex.R

class ProvisioningManager private constructor(private val uiCallback: OnboardingScreen) : OnboardingStateManager() {

    /**
     * A getter, so each access reads the screen's current context instead of a copy taken at
     * construction.
     */
    val context
        get() = uiCallback.context

    /**
     * start sets this when a flow begins and failProvisioning clears it. While it is set, start
     * only resumes account steps and never begins a new flow without a blueprint.
     */
    private var isProvisioningFlowStarted = false

    private val stateObservable :Observable<ProvisioningState>
    /**
     * Set only when start receives a non-null blueprint. onProvisioningInitiated reads it to
     * choose between saving it and reapplying the stored one.
     */
    private var blueprint: Blueprint? = null
    private val blueprintProvisioner: BlueprintManager

    init {
        // The persisted state is applied with persist false, so it is restored into stateFlow
        // without being written back. This happens before stateObservable wraps stateFlow.
        val state = getOnboardingState(context)
        state?.let {
            applyState(it, false)
        }

        stateObservable = stateFlow.asObservable()
        blueprintProvisioner = BlueprintManager.getOrCreate(context)
    }

    /**
     * Always returns true. On success it moves on to TOKEN_GENERATED, and on failure it hands the
     * extras to the shared Play Services failure handling.
     */
    private fun onPlayServicesUpgraded(playServicesUpgraded: Boolean, extras: Map<String, Any>?): Boolean {

        Logger.debug(TAG, "onPlayServicesUpgraded : $playServicesUpgraded : ${stateObservable.value}")
        //as of now I'm not checking if we are in correct state, it'll be done later
        //it possible that we are not in correct state and we get call to this handler
        if (playServicesUpgraded) {
            // Success resumes at token generation with the progress reset to 0.
            resetProgress()
            executeState(ProvisioningState.TOKEN_GENERATED, activity = uiCallback.activity)
        } else {
            ProvisioningAndUIUtility.handlePlayServiceUpgradeFailure(context, uiCallback, extras)
        }
        return true
    }

    /**
     * The screen subscribes to the foreground service before the service is started.
     * FOREGROUND_SERVICE_STARTED is then executed.
     */
    private fun onPostProvisioningStarted(): Boolean {
        Logger.debug(TAG, "POSTPROVISIONER onPostProvisioningStarted")

        ProvisioningAndUIUtility.subscribeToForegroundService(uiCallback)
        ServiceUtils.startEsperForegroundServiceSafely()

        executeState(ProvisioningState.FOREGROUND_SERVICE_STARTED)

        return true
    }

    private fun onSecurityAnalysisComplete(success: Boolean): Boolean {
        Logger.debug(TAG, "onSecurityAnalysisComplete: $success")
        // Blueprint application waits while the screen waits for permissions. start resumes it
        // later because SECURITY_ANALYSIS_COMPLETE is an account step.
        if (!uiCallback.isWaitingForPermissions) {
            applyState(ProvisioningState.POLICY_APPLICATION_IN_PROGRESS)
            startBlueprintApplication()
        } else {
            context?.let {
                val msg = it.getString(R.string.waiting_for_permissions)
                uiCallback.showMessage(true, msg)
            }
        }
        return true
    }

    private fun onStatesUpdated(): Boolean {
        // The completion UI and the POST_PROVISIONING_STARTED step run 3000 ms later. This method
        // returns true at once, and its log line below only records the call.
        uiCallback.runDelayed({
            uiCallback.setProgressPercent(100)
            uiCallback.showStatusResource(true, R.string.setup_complete)
            uiCallback.showImage(5)
            uiCallback.showResult(true, "")
            executeState(ProvisioningState.POST_PROVISIONING_STARTED)
        }, 3000)

        Logger.debug(TAG, "onStatesUpdated: startEsperForegroundService")

        return true
    }

    private fun onKioskAppSet(): Boolean {
        Logger.debug(TAG, "onKioskAppSet: called")
        // KIOSK_APP_SET completion leads straight to STATES_UPDATED.
        executeState(ProvisioningState.STATES_UPDATED)
        return true
    }

    private fun onNetworkProcessed(): Boolean {
        Logger.debug(TAG, "POSTPROVISIONER network processed")

        // This calls nextState directly instead of executeState, with updateState true. ACTIVE is
        // therefore persisted and launchDashboard runs at once, with no processor involved.
        nextState(ProvisioningState.ACTIVE, true, null, true)
        return true
    }

    private fun onForegroundServiceStarted(): Boolean {

        Logger.debug(TAG, "POSTPROVISIONER FG started")
        executeState(ProvisioningState.NETWORK_PROCESSED)
        return true
    }

    /**
     * A FAILED state ends with ONBOARDED being applied and persisted, not FAILED.
     */
    private fun onFailed(): Boolean {
        Logger.debug(TAG, "POSTPROVISIONER failure")
        applyState(ProvisioningState.ONBOARDED)
        return true
    }

    /**
     * The ACTIVE name is published on EventBus, and the DPC becomes launcher unless the device is
     * launcher-less. The message is cleared and the screen finished last.
     */
    private fun launchDashboard() : Boolean {
        Logger.debug(TAG, "POSTPROVISIONER launching dashboard")
        EventBus.publish(ProvisioningState.ACTIVE.name)
        if(!DpcUtils.isLauncherLess(context)){
            LauncherUtils.setDpcAsLauncher(context)
        }
        uiCallback.clearMessage()
        uiCallback.finishScreen()
        return true
    }

    /**
     * start resumes a running flow only from one of these three states. These are the points where
     * the flow can stop to wait for permissions.
     */
    private fun isAccountStep(state: ProvisioningState): Boolean {
        return state == ProvisioningState.AFW_ACCOUNT_ADDED ||
                state == ProvisioningState.SECURITY_ANALYSIS_COMPLETE ||
                state == ProvisioningState.POLICY_APPLICATION_IN_PROGRESS
    }

    private fun stopProcessing(context: Context) {

        Logger.debug(TAG, "stopProcessing: stopping all the processors")
        // This drops this manager's EventBus subscriptions, then stops each of the four processors
        // that executeState dispatches to.
        EventBus.unsubscribe(this)

        ApplicationProcessor.getInstance(context).stopProcessing()
        SecurityProcessor.getOrCreate(context).stopProcessing()
        SystemProcessor.getOrCreate(context).stopProcessing()
        MultifunctionalProcessor.getOrCreate(context).stopProcessing()

    }

    /**
     * Clearing the flag lets a later start begin a new flow through the onboarding-complete
     * branch.
     */
    private fun failProvisioning() {
        Logger.debug(TAG, "failProvisioning: called")
        isProvisioningFlowStarted = false
        stopProcessing(context)
    }

    /**
     * The steps run in order: the failure is logged and stored in analytics, then the screen shows
     * status and result. Next, nextState runs onFailed, then the failure screen is shown, then the
     * optional runnable runs. The processors stop last.
     */
    private fun processFailure(context: Context, details: ProvisioningFailureDetails) {

        logFailureThrowable(
            details.message,
            details.throwable,
            provisioningFailure(
                TAG,
                "Provisioning",
                details.label)
        )

        AnalyticsUtils.getInstance(context).storeData("PROVISIONING", "FAILURE", details.label)
        uiCallback.showMessage(false, details.status)
        uiCallback.showResult(details.showProvisionDetails, details.reason)
        // updateState is false, so FAILED itself is not persisted. onFailed applies ONBOARDED
        // instead.
        nextState(ProvisioningState.FAILED, false, null, false)
        uiCallback.showFailure(details)
        details.runnable?.run()
        failProvisioning()
    }

    /**
     * start calls this each time a flow begins. Every subscription uses this manager as
     * subscriber, so stopProcessing can remove them together.
     */
    private fun registerCallbacks() {
        EventBus.subscribe("Set Progress", this, Consumer { o ->
            if (o is Int) {
                // Payloads that are not Int are ignored, so the progress bar keeps its last value.
                uiCallback.setProgressPercent(o)
            }
        }, false)
        EventBus.subscribe(
            "SetDeviceName",
            this,
            Consumer { o ->
                if (o is String) {
                    // A String payload is shown as status, and anything else hides the status with
                    // an empty text.
                    uiCallback.showStatus(true, o)
                } else {
                    uiCallback.showStatus(false, "")
                }
            },
            false
        )
        EventBus.subscribe(
            ProvisioningState.FAILED.name,
            this,
            Consumer { o ->
                o?.asStateDetails()?.let {
                    // processFailure runs only when the payload converts to state details that
                    // carry failure details.
                    it.failureDetails?.let { failureDetails ->
                        processFailure(context, failureDetails as ProvisioningFailureDetails)
                    }
                }

                // This runs whether or not failure details were present, so onFailed is reached
                // even for a bare FAILED event. When details were present, onFailed runs a second
                // time, 5000 ms after the first.
                ExecutorUtils.scheduleDelayed(
                    Runnable {
                        nextState(
                            ProvisioningState.FAILED,
                            false,
                            null,
                            false
                        )
                    }, 5000
                )
            },
            false
        )

    }

    /**
     * Success goes to onAfwCompleted. Failure hands the extras to the shared account-failure
     * handling. Always returns true.
     */
    private fun onAfwAccountAdded(success: Boolean, extras: Map<String, Any>?): Boolean {

        Logger.debug(TAG, "onAFWAccountAdded : $success : ${stateObservable.value}")
        //as of now I'm not checking if we are in correct state, it'll be done later
        //it possible that we are not in correct state and we get call to this handler
        if (success) {
            onAfwCompleted()
        } else {
            ProvisioningAndUIUtility.handleAFWAccountAdditionFailure(context, uiCallback, extras)
        }
        return true
    }

    private fun onAfwCompleted(): Boolean {

        Logger.debug(TAG, "onAfwCompleted: called")
        // Same rule as onSecurityAnalysisComplete: policy application waits while the screen waits
        // for permissions.
        if (!uiCallback.isWaitingForPermissions) {
            applyState(ProvisioningState.POLICY_APPLICATION_IN_PROGRESS)
            startBlueprintApplication()
        } else {
            uiCallback.showMessage(true, "Waiting for permissions. Please tap Resolve!")
        }
        return true
    }

    /**
     * The config sync starts on the IO executor for both outcomes. A failed token skips the
     * account steps and goes to SECURITY_ANALYSIS_COMPLETE.
     */
    private fun onAuthTokenGenerated(success: Boolean): Boolean {

        Logger.debug(TAG, "onAuthTokenGenerated : $success : ${stateObservable.value}")

        ExecutorUtils.runIo(Runnable {
            RemoteManager.getInstance(context).syncConfig()
        })

        //as of now I'm not checking if we are in correct state, it'll be done later
        //it possible that we are not in correct state and we get call to this handler
        if (success) {
            uiCallback.setMessageResource(R.string.step_two_of_three)
            uiCallback.setProgressPercent(20)
            Logger.debug(TAG, "onAuthTokenGenerated: runGMS Flow = ${isGmsRouteEnabled()}")
            // Checked again here, so a GMS condition that changed since onProvisioningInitiated
            // decides the branch now.
            if (isGmsRouteEnabled()) {
                uiCallback.showStatusResource(true, R.string.creating_account)
                uiCallback.showImage(2)
                executeState(
                    ProvisioningState.AFW_ACCOUNT_ADDED, activity = uiCallback.activity
                )
            } else {
                // success is always true on this branch, so the account step is treated as done
                // and onAfwCompleted runs directly.
                onAfwAccountAdded(success, null)
            }
        } else {
            executeState(ProvisioningState.SECURITY_ANALYSIS_COMPLETE)
        }
        return true
    }

    // The GMS route needs Play Services, Google EMM, a GMS-enabled blueprint and API 23+
    fun isGmsRouteEnabled(): Boolean {

        return DpcUtils.isGooglePlayServicesAvailable(context) &&
                DpcUtils.isGoogleEmmAvailable(context) &&
                blueprintProvisioner.isGmsEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    }

    /**
     * Called on the non-GMS path of onProvisioningInitiated: it marks the installer active and
     * records Google EMM as unavailable.
     */
    fun markInstallerReady() {
        InstallStateHolder.active = true

        DpcUtils.setGoogleEmmAvailable(context, false)
    }

    @Synchronized
    fun start(blueprint: Blueprint?) {

        Logger.debug(
            TAG, "start: called | is provisioning running = $isProvisioningFlowStarted, " +
            "state = ${stateObservable.value}")

        if (DpcUtils.isProvisioned(context) && (stateFlow.value == ProvisioningState.ACTIVE)) {
            ProvisionFlow.launchDashboard(context, tag)
        } else if (blueprint != null) {

            this.blueprint = blueprint
            Logger.debug(TAG, "start : Provisioning started : ${stateObservable.value}")

            isProvisioningFlowStarted = true

            uiCallback.onProvisioningStarted()

            registerCallbacks()

            // If the stored state is already past the beginning, its handler is replayed instead
            // of restarting. For example, a stored TOKEN_GENERATED re-runs onAuthTokenGenerated.
            if (isProvisioningBegunForState(stateObservable.value.intState)) {
                nextState(stateObservable.value, true, null)
            } else {
                // PROVISIONING_BEGIN is persisted before its handler runs, so a later start sees a
                // begun state.
                applyState(ProvisioningState.PROVISIONING_BEGIN)
                nextState(ProvisioningState.PROVISIONING_BEGIN, true, null)
            }

        } else if (!isProvisioningFlowStarted
            && DpcUtils.isOnboardingComplete(context)
            && ProvisionStateCheck.hasValue(context)
        ) {

            Logger.debug(TAG, "start : Provisioning started : ${stateObservable.value}")

            isProvisioningFlowStarted = true

            uiCallback.onProvisioningStarted()

            registerCallbacks()

            if (isProvisioningBegunForState(stateObservable.value.intState)) {
                nextState(stateObservable.value, true, null)
            } else {
                applyState(ProvisioningState.PROVISIONING_BEGIN)
                nextState(ProvisioningState.PROVISIONING_BEGIN, true, null)
            }

        } else if (isProvisioningFlowStarted) {
            if (DpcUtils.isOnboardingComplete(context)) {
                val state = stateObservable.value
                if (isAccountStep(state)) {
                    Logger.debug(
                        TAG, "start : Permission granted, calling next state : " +
                                "${stateObservable.value}"
                    )

                    if (isProvisioningBegunForState(stateObservable.value.intState)) {
                        nextState(stateObservable.value, true, null)
                    }
                }
            }
        } else if (!ProvisionStateCheck.hasValue(context)) {
            val errMsg = context.getString(R.string.device_onboarded)
            val error = FailureDetails(errMsg)
            uiCallback.showFailure(error)
        }
    }

    /**
     * nextState sends every intermediate policy state here, so each such report re-runs blueprint
     * application with the same step-three UI at 40%.
     */
    fun startBlueprintApplication(): Boolean {
        Logger.debug(TAG, "startBlueprintApplication : ${stateObservable.value}")

        uiCallback.setMessageResource(R.string.step_three_of_three)
        uiCallback.showStatusResource(
            true, R.string.installing_apps
        )
        uiCallback.showImage(0)
        uiCallback.setProgressPercent(40)

        // KIOSK_APP_SET is subscribed to before the blueprint is applied.
        subscribeToState(context, ProvisioningState.KIOSK_APP_SET)

        val command: Command? = uiCallback.command

        val applyAllParam = command?.params?.get("ApplyAll")
        // A missing command or a missing ApplyAll param defaults to applying everything.
        val applyAll = applyAllParam?.toBoolean() ?: true
        blueprintProvisioner.applyBlueprint(context, uiCallback, applyAll)

        return true
    }

    /**
     * Only updates the screen; the Play Services step itself is started by
     * onProvisioningInitiated.
     */
    fun tryGmsRoute() {

        Logger.debug(TAG, "tryingGmsRoute: trying GMS route")

        context?.let {
            val msg = it.getString(R.string.upgrading_gservices)
            uiCallback.showMessage(true, msg)
        }

        uiCallback.showImage(1)
    }

    /**
     * persist defaults to true; only init passes false, when it restores the stored state.
     */
    fun applyState(state : ProvisioningState, persist: Boolean = true) {
        this.updateState(context, state, persist)
    }

    /**
     * Each state is first subscribed to and then passed to its processor by name. Only
     * GOOGLE_PLAY_CONFIGURATION, AFW_ACCOUNT_ADDED and SECURITY_ANALYSIS_COMPLETE receive the
     * activity. Unlisted states such as PROVISIONING_BEGIN, FAILED and ACTIVE do nothing past the
     * subscription.
     */
    override fun executeState(state: ProvisioningState, updateState : Boolean, retry: Boolean, activity: Activity?, extras: Map<String, Any>?) {

        Logger.debug(TAG, "executeState: $state - updateState $updateState - retry $retry - extras $extras")

        this.subscribeToState(context, state)

        when (state) {

            ProvisioningState.GOOGLE_PLAY_CONFIGURATION,ProvisioningState.AFW_ACCOUNT_ADDED ->
                ApplicationProcessor.getInstance(context)
                    .executeState(state.name, updateState, retry, activity, extras)

            ProvisioningState.TOKEN_GENERATED,ProvisioningState.SECURITY_POLICY_PROCESSED, ProvisioningState.PERMISSION_POLICY_PROCESSED ->
                SecurityProcessor.getOrCreate(context)
                    .executeState(state.name, updateState, retry, extras = extras)

            ProvisioningState.SECURITY_ANALYSIS_COMPLETE ->
                SecurityProcessor.getOrCreate(context)
                    .executeState(state.name, updateState, retry, activity, extras)

            ProvisioningState.AFW_SKIPPED, ProvisioningState.APPS_WHITELISTED,
            ProvisioningState.LAUNCHER_SET, ProvisioningState.APPS_INSTALLED,
            ProvisioningState.BRANDING_PROCESSED, ProvisioningState.DEVICE_POLICY_PROCESSED,
            ProvisioningState.KIOSK_APP_SET, ProvisioningState.POST_PROVISIONING_STARTED ->

                ApplicationProcessor.getInstance(context)
                    .executeState(state.name, updateState, retry, extras = extras)

            ProvisioningState.DEVICE_SETTINGS_PROCESSED,
            ProvisioningState.STATES_UPDATED, ProvisioningState.FOREGROUND_SERVICE_STARTED,
            ProvisioningState.NETWORK_PROCESSED -> SystemProcessor.getOrCreate(context)
                .executeState(state.name, updateState, retry, extras = extras)

            ProvisioningState.PHONE_POLICY_PROCESSED, ProvisioningState.CUSTOM_SETTINGS_PROCESSED,
            ProvisioningState.CONTENT_PROCESSING_INITIATED ->
                MultifunctionalProcessor.getOrCreate(context)
                    .executeState(state.name, updateState, retry, extras = extras)

            else -> {}
        }
    }

    /**
     * When updateState is true, the state is persisted before its handler runs. Every listed
     * handler returns true, and unlisted states also return true.
     */
    override fun nextState(state: ProvisioningState, success: Boolean, extras: Map<String, Any>?, updateState: Boolean): Boolean {

        Logger.debug(
            TAG, "Provisioning Manager nextState: ${state} - success $success " +
                    "- extras $extras - updateState $updateState")

        if (updateState) {
            this.applyState(state)
        }

        return when (state) {
            ProvisioningState.PROVISIONING_BEGIN -> onProvisioningInitiated()
            ProvisioningState.GOOGLE_PLAY_CONFIGURATION -> onPlayServicesUpgraded(success, extras)
            ProvisioningState.SECURITY_ANALYSIS_COMPLETE -> onSecurityAnalysisComplete(success)
            ProvisioningState.TOKEN_GENERATED -> onAuthTokenGenerated(success)
            ProvisioningState.AFW_ACCOUNT_ADDED -> onAfwAccountAdded(success, extras)
            ProvisioningState.AFW_SKIPPED -> onAfwCompleted()
            ProvisioningState.POLICY_APPLICATION_IN_PROGRESS, ProvisioningState.APPS_WHITELISTED,
            ProvisioningState.LAUNCHER_SET, ProvisioningState.APPS_INSTALLED,
            ProvisioningState.PERMISSION_POLICY_PROCESSED, ProvisioningState.DEVICE_POLICY_PROCESSED,
            ProvisioningState.DEVICE_SETTINGS_PROCESSED,
            ProvisioningState.SECURITY_POLICY_PROCESSED, ProvisioningState.PHONE_POLICY_PROCESSED,
            ProvisioningState.CUSTOM_SETTINGS_PROCESSED, ProvisioningState.WIFI_SYNC ->
                startBlueprintApplication()
            ProvisioningState.KIOSK_APP_SET -> onKioskAppSet()
            ProvisioningState.STATES_UPDATED -> onStatesUpdated()
            ProvisioningState.POST_PROVISIONING_STARTED -> onPostProvisioningStarted()
            ProvisioningState.FOREGROUND_SERVICE_STARTED -> onForegroundServiceStarted()
            ProvisioningState.NETWORK_PROCESSED -> onNetworkProcessed()
            ProvisioningState.FAILED -> onFailed()
            ProvisioningState.ACTIVE -> launchDashboard()
            else -> true
        }
    }

    fun resetProgress() {
        // Lock task mode is entered only when the kiosk app is already installed; the progress
        // always resets to 0.
        if (PolicyUtils.isKioskAppInstalled(context)) {
            uiCallback.enterLockTask()
        }
        uiCallback.setProgressPercent(0)
    }

    /**
     * Same text as the companion's TAG.
     */
    override val tag = "ProvisioningManager"

    /**
     * The blueprint from start is saved only when it has a revision that passes isBlueprintValid;
     * otherwise the stored one is reapplied if needed. The flow continues only when the blueprint
     * manager's state is not FAILED. In that case nothing is executed and true is still returned.
     */
    fun onProvisioningInitiated(): Boolean {

        Logger.debug(TAG, "onProvisioningInitiated: Provisioning started : ${stateObservable.value}")

        val blueprint = this.blueprint

        val hash = blueprint?.blueprintRevision

        if (blueprint != null && hash != null && hash.isBlueprintValid()) {
            blueprintProvisioner.saveBlueprint(context, blueprint, false, true)
        } else {
            blueprintProvisioner.reapplyBlueprintIfNeeded(context)
        }

        if (blueprintProvisioner.stateObservable.value != ProvisioningState.FAILED) {

            val runGMSFlow = isGmsRouteEnabled()

            Logger.debug(TAG, "onProvisioningInitiated: runGMSFlow = $runGMSFlow")

            // The GMS route waits on the Play Services step. The other route resets progress and
            // goes straight to SECURITY_ANALYSIS_COMPLETE.
            if (runGMSFlow) {

                tryGmsRoute()
                executeState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION)

            } else {
                resetProgress()
                markInstallerReady()
                executeState(ProvisioningState.SECURITY_ANALYSIS_COMPLETE, activity = uiCallback.activity)
            }
        }

        return true
    }

    /**
     * The constructor is private, so instances come only from this holder, keyed by a OnboardingScreen.
     */
    companion object : SingletonHolder<ProvisioningManager, OnboardingScreen>(::ProvisioningManager) {
        private const val TAG = "ProvisioningManager"
    }
}
