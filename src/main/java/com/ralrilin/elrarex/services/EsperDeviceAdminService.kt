/*
 * Device admin service that marks admin status active, dispatches a notification and, when needed,
 * brings up the dashboard activity. On creation it stores the context and launches the dashboard
 * if the application is enabled and isLauncherLess is false. On Android 11 and later, while the
 * device is not provisioned, it polls every second on a background HandlerThread. Once
 * provisioning is finished, the DPC is set as launcher, the dashboard is launched and polling
 * stops. onDestroy cancels the probe, quits the thread and clears the shared active flag.
 */
package com.ralrilin.elrarex.services

import android.app.admin.DeviceAdminService
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import com.ralrilin.SelvarexApplication
import com.ralrilin.provisioning.ProvisionFlow
import com.ralrilin.elrarex.activities.DashboardActivity
import com.ralrilin.elrarex.utils.DasNotifier
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.LauncherUtils

import io.selvarex.commons.DispatcherAccess

import app.sync.logFailureThrowable
import app.analytics.core.handledRuntimeExceptionFailure
import app.logging2.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EsperDeviceAdminService : DeviceAdminService() {
    private val tag = "EsperDeviceAdminService"
    private lateinit var context: Context
    /**
     * The thread is started only when a probe is needed and is quit once setup finishes or the
     * service is destroyed.
     */
    private val probeThread = HandlerThread(tag)
    val probeIntervalMs: Long = 1000
    private var probeHandler: Handler? = null
    /**
     * Each run checks provisioning once and reposts itself after probeIntervalMs until setup is
     * reported finished.
     */
    private val setupProbe = object : Runnable {
        override fun run() {
            val setupFinished = ProvisionFlow.isDeviceProvisioned(context)
            Logger.debug(
                tag, "probSetupWizardFinished: setup Finished:  $setupFinished"
            )
            if (setupFinished) {

                // Once setup wizard is finished, set DPC as
                // launcher.
                LauncherUtils.setDpcAsLauncher(context)

                launchDashboard()
                probeThread.quitSafely()
            } else {
                // probeHandler is assigned in initSetupWizardProbe before the first post, so the
                // repost always finds it set.
                getProbeHandler()?.postDelayed(this, probeIntervalMs)
            }
        }
    }

    private fun initSetupWizardProbe() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!ProvisionFlow.isDeviceProvisioned(context)) {
                // A thread can be started only once, so start is skipped while it is already
                // alive.
                if (!probeThread.isAlive) {
                    probeThread.start()
                }
                probeHandler = Handler(probeThread.looper)
                Logger.debug(
                    tag, "initSetupWizardFinishedProb: setup is not finished; init probing.."
                )
                probeHandler?.postDelayed(setupProbe, probeIntervalMs)
            }
        }
    }

    private fun launchDashboard() {
        Logger.debug(tag, "launchDashboard: launching")
        val intent = Intent(context, DashboardActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // An intent that cannot be resolved is logged as a handled failure instead of letting
        // startActivity throw ActivityNotFoundException.
        if (DpcUtils.canResolveIntent(context, intent)) {
            Logger.debug(tag, "launchDashboard: Intent Resolved")
            startActivity(intent)
        } else {
            val ex = ActivityNotFoundException(DashboardActivity::class.java.name)
            logFailureThrowable(
                "migrateAppListsToDB: error: ${ex.message}",
                ex,
                handledRuntimeExceptionFailure(tag, "SDK", "Launch Dashboard")
            )
            Logger.error(tag, "launchDashboard: Intent NOT Resolved")
        }
    }

    private fun launchDashboardIfRequired() {
        if (SelvarexApplication.isEnabled) {
            if (!DpcUtils.isLauncherLess(context)) {
                try {
                    launchDashboard()
                } catch (e: NullPointerException) {
                    Logger.errorWithThrowable(tag, "onCreate: error launching Dashboard", e)
                    logFailureThrowable(
                        "launchDashboardIfRequired: error: ${e.message}",
                        e,
                        handledRuntimeExceptionFailure(tag, "Esper Device Admin Service", "Launch Dashboard")
                    )
                }
            }
        }
    }

    private fun setStatus(isActive: Boolean) {
        Logger.debug(tag, "setStatus: $isActive")
        // adminActive lives in the companion object, so isAdminActive reports it for the whole
        // process. Only activation dispatches a notification, launched on the IO dispatcher so the
        // caller does not wait.
        adminActive = isActive
        if (isActive) {
            CoroutineScope(DispatcherAccess.getDispatcherProvider().io()).launch {
                DasNotifier.dispatchNotification(true)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.debug(tag, "onCreate: Admin Service Created")
        // context must be assigned first, because the calls below and setupProbe read it.
        context = this
        launchDashboardIfRequired()
        initSetupWizardProbe()
        setStatus(true)
    }

    override fun onDestroy() {
        // The pending probe is removed before the thread quits, so it cannot repost itself.
        probeHandler?.removeCallbacks(setupProbe)
        probeThread.quitSafely()
        super.onDestroy()
        setStatus(false)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug(tag, "onStartCommand: intent $intent")
        return super.onStartCommand(intent, flags, startId)
    }

    public fun getProbeHandler(): Handler? {
        return probeHandler
    }

    companion object {
        private var adminActive: Boolean = false
        fun isAdminActive(): Boolean {
            return adminActive
        }
    }
}
