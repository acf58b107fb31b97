/*
 * Schedules, per package name, a delayed opening of the Play Store page for that package, plus a
 * separate timer that later brings the provisioning activity back to the front. Outer jobs are
 * kept in a map keyed by package, and a new request for the same package cancels the pending one.
 * finishWorkaround raises the provisioning screen when asked and removes finished or all jobs. One
 * instance holding the application context is shared through getInstance.
 */
package com.ralrilin.elrarex.utils

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.logging2.Logger
import com.ralrilin.onboardingandmanagement.provisioning.OnboardedAndProvisioningActivity
import io.selvarex.commons.DispatcherAccess
import io.selvarex.commons.PrefsHelper
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import remoteconfig.RemoteManager

class PlaystoreWorkaround private constructor(private val context: Context) {
    private val tag: String = "GooglePlaystore"
    private val scope = CoroutineScope(DispatcherAccess.getDispatcherProvider().dispatcher())
    /**
     * Maps each package name to its outer launch job, which is the job launchAndReorder cancels
     * and finishWorkaround inspects.
     */
    private val jobs: LinkedHashMap<String, Job> = LinkedHashMap()

    fun launchAndReorder(packageName: String?, isProvisioning: Boolean) {
        if (packageName.isNullOrEmpty()) {
            Logger.debug(tag, "launchPlaystoreAndReorder: package name is null or empty $packageName")
            return
        }
        // Only one pending launch per package. The reorder coroutine below is started on scope and
        // not as a child, so cancelling this job does not stop it.
        jobs[packageName]?.let {
            it.cancel()
            jobs.remove(packageName)
        }
        try {
            jobs[packageName] = scope.launch {
                // The remote flag defaults to false, so without remote config the job ends here
                // and nothing is opened.
                if (!isPlaystoreLaunchEnabled()) {
                    Logger.debug(tag, "launchPlaystoreAndReorder: Playstore workaround is not set via RemoteConfig")
                    return@launch
                }

                if (!PolicyUtils.isPlayStoreLockTaskEnabled(context)) {
                    PrefsHelper.getPreferences(context, "emm_work_around_grp", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("is_playstore_locktask_enable", true)
                }
                // With isProvisioning false this is 0 minutes, so the page opens at once; with
                // true it is the remote value, 5 minutes by default.
                val launchDelayMinutes = readLaunchTimeout(isProvisioning)
                Logger.debug(tag, "launchPlaystoreAndReorder: Will launch playstore after $launchDelayMinutes minutes")
                // Both timers start together. With the defaults (5 minutes to launch, 1 to
                // reorder), finishWorkaround runs about four minutes before the Play Store page
                // opens.
                scope.launch { reorderOnBoardedAndProvisioningActivity(packageName) }

                // let's put user into Playstore.
                delay(TimeUnit.MINUTES.toMillis(launchDelayMinutes))
                openPlaystore(packageName)
            }
        } catch (e: CancellationException) {
            Logger.errorWithThrowable(tag, "launchPlaystoreAndReorder: Failed", e)
        }
    }

    /**
     * Waits the remote-configured minutes (1 by default), then asks finishWorkaround to bring
     * provisioning forward and check this package's job.
     */
    private suspend fun reorderOnBoardedAndProvisioningActivity(packageName: String?) {
        // as soon as user lands to playstore, Launch provisioning screen behind playstore after the configured timeout.
        // Launching Provisioning screen for the EMM work around purpose.
        val reorderDelayMinutes = RemoteManager.getInstance(context)
            .getLong("esper.dpc.emm_work_around.timeout.terminate_play_store", 1)
        Logger.debug(tag, "reorderOnBoardedAndProvisioningActivity: terminating Play store in: $reorderDelayMinutes minutes")
        delay(TimeUnit.MINUTES.toMillis(reorderDelayMinutes))
        Logger.debug(tag, "reorderOnBoardedAndProvisioningActivity: re-ordering OnboardedAndProvisioningActivity")
        finishWorkaround(packageName, true)
    }

    fun finishWorkaround(
        playstorePackageName: String?,
        shouldBringProvisioningToFront: Boolean
    ) {
        Logger.debug(tag, "finishPlayStoreWorkaround:")
        if (shouldBringProvisioningToFront) {
            bringProvisioningToFront()
        }
        // A null package cancels and drops every job. For a named package, the entry is removed
        // only once its job has completed, and a running job is left as it is.
        if (null == playstorePackageName) {
            Logger.debug(tag, "finishPlayStoreWorkaround: Clearing all jobs")
            for (j in jobs.values) j.cancel()
            jobs.clear()
        } else {
            val job = jobs[playstorePackageName]
            if (null != job) {
                if (job.isCompleted) {
                    Logger.debug(tag, "finishPlayStoreWorkaround: job is completed")
                    jobs.remove(playstorePackageName)
                } else {
                    Logger.debug(tag, "finishPlayStoreWorkaround: job is still in process")
                }
            }
        }
    }

    private fun readLaunchTimeout(isFirstInstallation: Boolean): Long {
        return if (!isFirstInstallation) 0 else {
            RemoteManager.getInstance(context)
                .getLong("esper.dpc.emm_work_around.timeout.launch_play_store", 5)
        }
    }

    private fun isPlaystoreLaunchEnabled(): Boolean {
        return RemoteManager.getInstance(context)
            .getBoolean("esper.dpc.emm_work_around.enable.play_store_launch", false)
    }

    /**
     * Tries the market: scheme first and falls back to the https page when no activity handles it.
     * A second failure is only logged.
     */
    private fun openPlaystore(packageName: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application
            // context, not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Logger.errorWithThrowable(tag, "launchPlaystore: unable to find the activity:", e)
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e1: ActivityNotFoundException) {
                Logger.errorWithThrowable(tag, "launchPlaystore: unable to find the activity:", e1)
            }
        }
    }

    private fun bringProvisioningToFront() {
        Logger.debug(tag, "startOnBoardedAndProvisioningActivity: playstore is launched, Bringing Provisioning Screen front")
        val startIntent = Intent(context, OnboardedAndProvisioningActivity::class.java)
        // REORDER_TO_FRONT moves an existing instance of the activity to the front of its task
        // instead of stacking a new one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(startIntent)
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var  instance: PlaystoreWorkaround? = null

        /**
         * Double-checked locking on the companion. The first caller's application context is kept,
         * and later context arguments are not used.
         */
        @JvmStatic
        fun getInstance(context: Context): PlaystoreWorkaround {
            return instance ?: synchronized(this) {
                instance ?: PlaystoreWorkaround(context.applicationContext).also { instance = it }
            }
        }
    }
}
