/*
 * Periodically reconciles the update-suspension state with the remote flag that allows suspension.
 * isFunctional lets the task run while the flag is on or while a suspension is still active, so a
 * suspension started earlier is still handled after the flag is turned off remotely. run reads the
 * flag and the current suspension state. When a suspension must end, it calls
 * UpdateSuspension.suspendUpdates and then has CommandProcessor process pending commands, in that
 * order.
 */
package com.ralrilin.task.executor.suspension

import android.content.Context
import app.logging2.Logger
import com.ralrilin.command.CommandProcessor
import com.ralrilin.task.AbstractTask
import io.selvarex.commons.UpdateSuspension
import remoteconfig.RemoteManager

object SuspendUpdateCheckTask: AbstractTask("APP_UPDATE_SUSPENSION_TASK") {
    private const val TAG = "SuspendUpdateCheckTask"

    private object methodNames {
        const val isFunctional = "isFunctional"
        const val run = "run"
    }

    /**
     * A null context makes the task non-functional and is logged instead of throwing.
     */
    override suspend fun isFunctional(context: Context?) : Boolean {
        when {
            context == null -> {
                Logger.error(TAG, "${methodNames.isFunctional}: Error: context is null.")
                return false
            }
            // functional if suspension is allowed remotely or a suspension is still active
            else -> {
                val isAppUpdateSuspensionEnabled = RemoteManager.getInstance(context)
                        .getBoolean("esper.dpc.sdk.suspendUpdatesAllowed", false)

                return isAppUpdateSuspensionEnabled || UpdateSuspension.isUpdateSuspended(context)
            }
        }
    }

    /**
     * Defaults to 300000 ms, five minutes, when the tenant key is absent.
     */
    override fun getMinimumThresholdInterval(context: Context) : Long {
        return RemoteManager.getInstance(context).getLong("esper.tenant.updateSuspensionCheckInterval", 300000L)
    }

    override suspend fun run(context: Context) {
        val suspendUpdatesAllowed = RemoteManager.getInstance(context).getBoolean("esper.dpc.sdk.suspendUpdatesAllowed", false)
        if (suspendUpdatesAllowed) {
            val isUpdateSuspended = UpdateSuspension.isUpdateSuspended(context)
            if (isUpdateSuspended) {
                val currentTime = System.currentTimeMillis()
                val endTime = UpdateSuspension.getSuspensionEndTime(context)
                Logger.debug(TAG, "${methodNames.run}: Update Suspension Active: true " +
                        "-> Current Time: $currentTime, End Time: $endTime")
                // The end time is compared against currentTimeMillis, so it must be in epoch
                // milliseconds; with an end time of 1000 and a current time of 1000 the suspension
                // is treated as over, because the check uses >=.
                if (currentTime >= endTime) {
                    UpdateSuspension.suspendUpdates(context)
                    Logger.debug(TAG, "${methodNames.run}: Update Suspension end time " +
                            "reached, turning off suspension and processing pending commands.")
                    CommandProcessor.getInstance(context).processPending()
                } else {
                    Logger.debug(TAG, "${methodNames.run}: Update Suspension Active: true, " +
                            "end time not reached yet.")
                }
            } else {
                Logger.debug(TAG, "${methodNames.run}: Update Suspension Active: false")
            }
        } else {
            // With the flag off, an active suspension is ended at once regardless of its end time,
            // followed by the same pending-command processing.
            val isUpdateSuspended = UpdateSuspension.isUpdateSuspended(context)
            if (isUpdateSuspended) {
                Logger.debug(TAG, "${methodNames.run}: Updates suspension (via Remote " +
                        "Config) is not allowed, but was allowed previously. " +
                        "Thus, turning off suspension and processing pending commands.")
                UpdateSuspension.suspendUpdates(context)
                CommandProcessor.getInstance(context).processPending()
            } else {
                Logger.debug(TAG, "${methodNames.run}: Updates suspension (via Remote " +
                        "Config) is not allowed and Update Suspension Active: false")
            }
        }
    }
}
