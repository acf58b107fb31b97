/*
 * Builds a zip of the app's logs in the public Downloads folder and arranges for it to be removed
 * later. fetchLogs waits for ClickHandler to report success, then calls getArchive on the IO
 * executor. getArchive switches ADB and debugging features on if needed, records that in
 * ADB_PREFS, and hands the export to LogArchiveListener. On success the listener schedules
 * deletion of the archive and disableAdb after a remotely configured number of minutes; disableAdb
 * reads the ADB_PREFS flags so that it reverts only what getArchive turned on.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import app.analytics.core.handledRuntimeExceptionFailure
import app.logging.callback.LogCallback
import app.logging2.Logger
import app.sync.logFailureThrowable
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.elrarex.R
import remoteconfig.RemoteManager
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object LogArchiver {
    private const val LOG_TAG = "DpcLogHelper"
    /**
     * Counts successful exports. Each scheduled cleanup keeps the value it got and runs only while
     * that value is still the latest.
     */
    private val cleanupGeneration = AtomicLong()

    /**
     * LogArchiveListener calls this with success true after the archive was created, and with
     * success false when the export failed.
     */
    interface LogArchiveCallback {
        fun onComplete(success: Boolean, logFile: File)
    }
    /**
     * Acts only when wasAdbEnableManually is set and commandAdbState does not read ENABLED, so ADB
     * is left running whenever the stored command says ENABLED. Within that same branch, debugging
     * features are disabled again only above Lollipop and only if getArchive recorded turning them
     * on.
     */
    @JvmStatic
    fun disableAdb(context: Context) {
        val adbCurrentState = PrefsHelper.getPreferences(
                context, "ADB_PREFS", 0).getString("commandAdbState")
        val wasAdbEnabledManually = PrefsHelper.getPreferences(
                context, "ADB_PREFS", 0).getBoolean("wasAdbEnableManually")
        val wasDebugFeatureEnable = PrefsHelper.getPreferences(
                context, "ADB_PREFS", 0).getBoolean(
                "MANUALLY_ENABLED_DEBUGGIN_FEATURE")
        Logger.debug(LOG_TAG,
                "disableAdb: ADB state = $adbCurrentState, Was adb enabled = $wasAdbEnabledManually, Was debug Feature enabled = $wasDebugFeatureEnable")
        if (wasAdbEnabledManually && CommonConstants.EnabledState.ENABLED.name != adbCurrentState) {
            // The manual flag is cleared only when the daemon toggle reports success.
            if (AdbUtils.toggleAdbDaemon(context, false, false)) {
                PrefsHelper.getPreferences(
                        context, "ADB_PREFS", 0).edit().putBoolean(
                        "wasAdbEnableManually", false)
                Logger.debug(LOG_TAG, "disableAdb: disabling ADB")
            }
            if (wasDebugFeatureEnable && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                AdbUtils.setDebuggingFeaturesDisabled(context, true)
                PrefsHelper.getPreferences(
                        context, "ADB_PREFS", 0).edit().putBoolean(
                        "MANUALLY_ENABLED_DEBUGGIN_FEATURE", false)
                Logger.debug(LOG_TAG, "disableAdb: disabling debugFeature")
            }
        }
    }


    /**
     * Nothing happens until clickHandler calls onSuccess for this registration. A toast then
     * announces the fetch, the archive is built on the IO executor, and a second toast gives the
     * result. from is used only in the log.
     */
    @JvmStatic
    fun fetchLogs(context: Context,
                  clickHandler: ClickHandler,
                  from: String) {
        clickHandler.registerClick(6, object: ClickHandler.Callback {
            override fun onSuccess() {
                DpcBaseUtils.showToast(context.getString(R.string.fetching_logs), context)
                ExecutorUtils.runIo(object: Runnable {
                    override fun run() {
                        getArchive(context, object: LogArchiver.LogArchiveCallback {
                            override fun onComplete(success: Boolean, logFile: File) {
                                Logger.debug(LOG_TAG, "fetchLogsRunnable.onComplete: Is log file creation success: $success, clicked from = $from")
                                if (success) {
                                    Logger.debug(LOG_TAG, "fetchLogsRunnable.onComplete: File created path: " + logFile.absolutePath)
                                    DpcBaseUtils.showToast(
                                            context.getString(R.string.fetch_logs_status, context.getString(R.string.successfully)),
                                            context)
                                } else {
                                    DpcBaseUtils.showToast(
                                            context.getString(R.string.fetch_logs_status, context.getString(R.string.failed)),
                                            context)
                                }
                            }
                        })
                    }
                })
            }
        })
    }


    /**
     * The callback is called only after the export finishes. The ADB changes below are made before
     * the export starts, and each one is recorded so that disableAdb can reverse it.
     */
    fun getArchive(context: Context, callback: LogArchiveCallback) {
        val logDir: File = try {
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
        } catch (e: NullPointerException) {
            logFailureThrowable("getArchive: error: ${e.message}",
                    e,
                    handledRuntimeExceptionFailure(
                            LOG_TAG,
                            "Logging",
                            "Dpc Logs"))
            Logger.errorWithThrowable(LOG_TAG,
                    "getArchive: Failed to find Downloads Directory",
                    e)
            DpcBaseUtils.showToast(context.getString(R.string.fetch_logs_status, context.getString(R.string.failed)), context)
            return
        }
        Logger.debug(LOG_TAG,
                "getArchive: log path = ${logDir.absolutePath}")

        // Enable ADB if disabled
        val minutes = RemoteManager.getInstance(context).getLong(
                "esper.dpc.timeLimitForFetchingLogs",
                5L)
        // Each flag is set only for a change made here, which lets disableAdb restore the earlier
        // state. minutes only appears in the log at this point and sets the cleanup delay later.
        if (!CommonsUtils.isAdbEnabled(context)) {
            if (AdbUtils.areDebuggingFeaturesDisabled(context)) {
                AdbUtils.setDebuggingFeaturesDisabled(context, false)
                Logger.debug(LOG_TAG, "getArchive: Enabling debugging feature..")
                PrefsHelper.getPreferences(context, "ADB_PREFS", Context.MODE_PRIVATE).edit()
                        .putBoolean("MANUALLY_ENABLED_DEBUGGIN_FEATURE", true)
            }
            AdbUtils.toggleAdbDaemon(context, true, false)
            PrefsHelper.getPreferences(context, "ADB_PREFS", Context.MODE_PRIVATE).edit()
                    .putBoolean("wasAdbEnableManually", true)
            Logger.debug(LOG_TAG, "getArchive: toggled ADB to be enabled for $minutes minutes")
        } else {
            Logger.debug(LOG_TAG, "getArchive: ADB is already running...")
        }
        // The file name is fixed, so every fetch targets the same path. Only the cleanup scheduled
        // by the latest successful fetch runs.
        val file = File(logDir, "dpc_logs.zip")

        // The export reports its result to the listener, which carries the file, the delay and the
        // callback on to the cleanup step.
        Logger.exportLogs(file.absolutePath, LogArchiveListener(file,
                                                                   context,
                                                                   minutes,
                                                                   callback))

    }

    /**
     * Passes the logger's export result on to LogArchiveCallback and owns the delayed cleanup for
     * its file.
     */
    class LogArchiveListener(
            private val file: File,
            private val context: Context,
            private val minutes: Long,
            private val callback: LogArchiveCallback
    ) : LogCallback {
        /**
         * On failure nothing is scheduled; ADB state is restored at once and the callback is
         * called with success false.
         */
        override fun onResult(isSuccess: Boolean, message: String?) {
            if (isSuccess) {
                Logger.debug(LOG_TAG, "getArchive.onComplete: prepared log archive")
                // Example: fetch A gets generation 1, and fetch B gets 2 before A's timer fires.
                // A's cleanup then sees 2 and returns, which leaves B's archive and the ADB state
                // to B's cleanup.
                val generation = cleanupGeneration.incrementAndGet()
                // Once the time limit passes, remove the archive and restore the ADB state
                ExecutorUtils.scheduleDelayed(
                        Runnable {
                            if (generation != cleanupGeneration.get()) return@Runnable
                            try {
                                // A false result from delete is only logged, and ADB is still
                                // restored below.
                                val isDeleted = file.delete()
                                Logger.debug(LOG_TAG,
                                        "getArchive.onComplete: Log file deleted? : $isDeleted")
                            } catch (se: SecurityException) {
                                Logger.error(LOG_TAG,
                                        "getArchive.onComplete: Error while deleting the log file $se")
                            }
                            disableAdb(context)
                        }, TimeUnit.MINUTES.toMillis(minutes))
                // The callback fires at once, before the scheduled cleanup, while the file is
                // still in place.
                callback.onComplete(isSuccess, file)
            } else {
                Logger.error(LOG_TAG,
                        "getArchive.onComplete: Error while fetching logs: $message")
                disableAdb(context)
                callback.onComplete(isSuccess, file)
            }
        }
    }

}
