/*
 * Steers the onboarding screen through provisioning step failures and starts post-provisioning
 * work. Both failure handlers put status text and a result code on the screen, reveal the Google
 * buttons and bind them to listener classes. Each listener's click hides those buttons, re-enables
 * the step with the remaining-time text and hands a next state to the ProvisioningManager. The
 * primary button either skips or retries, and the secondary button moves to another state.
 * Separately, a ForegroundServiceListener waits for a true notification before starting the
 * time-zone and post-install services and restarting telemetry.
 */
package com.ralrilin.provisioning3

import android.content.Context
import android.content.Intent
import android.view.View
import app.analytics.core.provisioningFailure
import app.sync.logFailureThrowable
import app.logging2.Logger
import com.ralrilin.observer.Observable
import com.ralrilin.provisioning2.OnboardingScreen
import com.ralrilin.provisioning2.ProvisioningManager
import com.ralrilin.elrarex.services.InstallAppPostProvisioningService
import com.ralrilin.elrarex.services.TimeZoneChangeListenerService
import com.ralrilin.elrarex.utils.AnalyticsUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ServiceUtils
import com.ralrilin.elrarex.utils.TemplateUtils
import io.esper.telemetry.init.TelemetryManager
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.elrarex.R

object ProvisioningAndUIUtility {
    private const val TAG = "ProvisioningAndUIUtility"

    /**
     * Reached only through ForegroundServiceListener after it is notified with true.
     */
    private fun startServicesAndInitCosuMode(uiCallback: OnboardingScreen) {
        Logger.debug(TAG, "startServicesAndInitCosuMode")

        uiCallback.context.let {

            it.startService(Intent(it, TimeZoneChangeListenerService::class.java))

            // Collect apps to be installed post provisioning
            val appsToBeInstalledPostProvisioning = TemplateUtils.getAppsToInstallPostProvisioning()
            // A HashSet keeps each package once even if several app entries share it. Null and
            // empty package names are left out.
            val packageList = hashSetOf<String>()
            appsToBeInstalledPostProvisioning.forEach { appInfo ->
                appInfo.packageName?.let { name ->
                    if (name.isNotEmpty()) {
                        packageList.add(name)
                    }
                }
            }
            PrefsHelper.getPreferences(it, "postInstallationPref", Context.MODE_PRIVATE).edit()
                .putStringSet("postInstallationAppPackages", packageList)
            it.startService(Intent(it, InstallAppPostProvisioningService::class.java))


            // Init telemetry
            TelemetryManager.getInstance()!!.restartConnection(it.applicationContext)

        }

    }

    /**
     * Handling step failure as per Work Account addition failure
     */
    fun handleAFWAccountAdditionFailure(context: Context, uiCallback: OnboardingScreen?, data: Map<String, Any>?) {
        // With a null uiCallback only the failure log and the analytics run, and no button gets a
        // listener.
        Logger.debug(TAG, "handleAFWAccountAdditionFailure: called")

        uiCallback?.showGoogleButtons(true)
        logFailureThrowable("handleAFWAccountAdditionFailure: onAfwAccountAdditionFailed", null,
            provisioningFailure(TAG, "Provisioning", "AFW Addition"))
        uiCallback?.showStatusResource(false, R.string.afw_addition_failed_msg)
        if (data != null) {
            // The status code is optional. For a code of 403 the analytics text becomes
            // "AFW_ADDITION_FAILED :  + 403", and for a missing code it ends in " + " with nothing
            // after it. In that case the screen shows an empty result.
            val statusCode = data["StatusCodeError"]

            val analytics = AnalyticsUtils.getInstance(context)
            analytics.storeData("PROVISIONING", "INTERIM_FAILURE",
                "AFW_ADDITION_FAILED : " + " + " + (statusCode ?: ""))
            uiCallback?.showResult(true, statusCode?.toString() ?: "")
        }

        // The primary button carries on as if the account had been added, and the secondary button
        // moves to the skipped state.
        uiCallback?.setNextClickListener(AfwSkipListener(uiCallback))
        uiCallback?.setSecondaryClickListener(AfwRetiredSkipListener(uiCallback))
    }

    /**
     * Handling step failure as per play service upgrade failure
     */
    fun handlePlayServiceUpgradeFailure(context: Context, uiCallback: OnboardingScreen, data: Map<String, Any>?) {
        // Unlike the account handler, this one requires the screen and always shows a result. The
        // result is empty when data or its StatusCodeError is absent.
        Logger.debug(TAG, "handlePlayServiceUpgradeFailure: called")

        uiCallback.showStatusResource(false, R.string.ensure_working_env_failed_msg)
        uiCallback.showResult(true, data?.get("StatusCodeError")?.toString() ?: "")
        uiCallback.showGoogleButtons(true)
        // The primary button retries Play configuration, and the secondary button skips past it.
        uiCallback.setNextClickListener(PlayServiceRetryListener(uiCallback))
        uiCallback.setSecondaryClickListener(PlayServiceSkipListener(uiCallback, context))
    }

    /**
     * Subscribes to foreground service creation and starts the services once it is created.
     */
    fun subscribeToForegroundService(uiCallback: OnboardingScreen) {
        Logger.debug(TAG, "subscribeToForegroundService: called")

        // The listener ignores a false notification, so the services start only once the
        // foreground service reports that it is created.
        ServiceUtils.startServiceOrSubscribe(ForegroundServiceListener(uiCallback))
    }


    class ForegroundServiceListener(private val uiCallback: OnboardingScreen) : Observable.Observer<Boolean> {
        override fun onChanged(oldValue: Boolean?, newValue: Boolean) {
            // A false value leaves everything untouched.
            if (newValue) {
                startServicesAndInitCosuMode(uiCallback)
            }
        }
    }

    class AfwSkipListener(private val uiCallback: OnboardingScreen) : View.OnClickListener {
        override fun onClick(v: View?) {
            uiCallback.showGoogleButtons(false)
            uiCallback.setStepEnabled(true, R.string.provision_time_remaining)
            Logger.debug(TAG, "handleAFWAccountAdditionFailure : afwAccountAdditionFailed, user requested SKIP")
            // Executes AFW_ACCOUNT_ADDED with two true flags and the activity, and is the only
            // listener here that passes more than the state.
            ProvisioningManager.getInstance(uiCallback).executeState(ProvisioningState.AFW_ACCOUNT_ADDED, true,
                true, uiCallback.activity)
        }
    }

    class AfwRetiredSkipListener(private val uiCallback: OnboardingScreen) : View.OnClickListener {
        override fun onClick(v: View?) {
            uiCallback.showGoogleButtons(false)
            uiCallback.setStepEnabled(true, R.string.provision_time_remaining)
            Logger.debug(TAG, "handleAFWAccountAdditionFailure : afwAccountAdditionFailed, user requested SKIP")
            // Shares the UI steps of AfwSkipListener but advances to AFW_SKIPPED instead.
            ProvisioningManager.getInstance(uiCallback).executeState(ProvisioningState.AFW_SKIPPED)
        }
    }

    class PlayServiceRetryListener(private val uiCallback: OnboardingScreen) : View.OnClickListener {
        override fun onClick(v: View?) {
            uiCallback.showGoogleButtons(false)
            uiCallback.setStepEnabled(true, R.string.provision_time_remaining)
            Logger.debug(TAG, "handlePlayServiceUpgradeFailure, user requested RETRY")
            // Retry re-runs the GOOGLE_PLAY_CONFIGURATION state on the ProvisioningManager
            // obtained through the screen.
            ProvisioningManager.getInstance(uiCallback).executeState(ProvisioningState.GOOGLE_PLAY_CONFIGURATION)
        }
    }

    class PlayServiceSkipListener(private val uiCallback: OnboardingScreen, private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            uiCallback.showGoogleButtons(false)
            uiCallback.setStepEnabled(true, R.string.provision_time_remaining)
            Logger.debug(TAG, "handlePlayServiceUpgradeFailure, user requested SKIP")

            // The Google EMM flag is cleared before SECURITY_ANALYSIS_COMPLETE is requested, so it
            // is already stored when executeState is called.
            DpcUtils.setGoogleEmmAvailable(context, false)
            ProvisioningManager.getInstance(uiCallback).executeState(ProvisioningState.SECURITY_ANALYSIS_COMPLETE)
        }
    }
}
