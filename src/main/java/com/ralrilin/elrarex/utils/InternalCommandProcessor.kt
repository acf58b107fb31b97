/*
 * Maps a key and value pair to one maintenance action: clearing a named data store, deleting a
 * database or ending the app's own process. The result is reported to the caller through the
 * callback's onSuccess or onFailure, with a message on failure.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import android.os.Process
import android.text.TextUtils
import app.analytics.core.AnalyticsManager
import app.logging.LoggerClient
import app.logging2.Logger
import com.ralrilin.command.executor.AbstractExecuter
import io.esper.telemetry.init.TelemetryManager
import io.selvarex.commons.FileUtils2
import java.io.File

object InternalCommandProcessor {

    fun processInternalCommand(
        context: Context,
        key: String,
        value: String,
        callback: AbstractExecuter.Callback
    ) {
        // Keys are matched exactly, so case matters, and any key not listed here fails with
        // "Invalid Arguments".
        when (key) {
            "DELETE" -> {
                // Under DELETE, the value names the store to clear, and an unrecognised value
                // fails instead of being ignored.
                when (value) {
                    "TELEMETRY" -> {
                        // apply returns its non-null receiver, so the elvis failure branch runs
                        // only when getInstance returns null.
                        TelemetryManager.getInstance()?.apply {
                            startDataSync(context)
                            Logger.debug("InternalCommandTask", "processInternalCommand: cleared Telemetry DB")
                            callback.onSuccess()
                        } ?: callback.onFailure("Telemetry is null")
                    }

                    "GOLDEN_EYE" -> {
                        AnalyticsManager.getInstance().flushEvents(context)
                        Logger.debug("InternalCommandTask", "processInternalCommand: cleared Golden Eye DB")
                        callback.onSuccess()
                    }

                    "SELVAREX_LOGS" -> {
                        if (LoggerClient.clearAllLogs(context)) {
                            Logger.debug("InternalCommandTask", "processInternalCommand: logs deleted successfully")
                            callback.onSuccess()
                        } else {
                            callback.onFailure("Unable to delete logs")
                        }
                    }

                    "INTERNAL_STORAGE" -> {
                        // getExternalFilesDir can return null, for example when shared storage is
                        // not available, so a null or empty path is reported as a failure before
                        // anything is deleted.
                        val storagePath = context.getExternalFilesDir(null)
                        if (TextUtils.isEmpty(storagePath?.absolutePath)) {
                            callback.onFailure("Unable to find internal storage path")
                        } else {
                            context.getExternalFilesDir(null)?.absolutePath?.let {
                                val storageFile = File(it)
                                // Clears the directory through FileUtils2, passing the set "apk"
                                // and "json" as the entries to keep.
                                FileUtils2.deleteFilesExcept(
                                    storageFile,
                                    setOf("apk", "json")
                                )
                                callback.onSuccess()
                            } ?: callback.onFailure("Unable to access internal storage")
                        }
                    }

                    else -> {
                        callback.onFailure("Invalid Value for key $key")
                    }
                }
            }

            "DELETE_DATABASE" -> {
                // Here the value is a database name, and deleteDatabase returns false when no
                // database of that name exists or when it can't be removed.
                val isDatabaseDeleted = context.deleteDatabase(value)
                Logger.debug(
                    "InternalCommandTask",
                    "processInternalCommand: Is $value Database deleted successfully : $isDatabaseDeleted"
                )
                if (isDatabaseDeleted)
                    callback.onSuccess()
                else
                    callback.onFailure("Unable to delete $value Database")
            }

            "KILL_DPC" -> {
                Logger.debug("InternalCommandTask", "processInternalCommand: Killing DPC...")
                // Success has to be reported before killProcess, because ending our own pid stops
                // the process and no later line runs.
                callback.onSuccess()
                Process.killProcess(Process.myPid())
            }

            else -> callback.onFailure("Invalid Arguments")
        }
    }
}
