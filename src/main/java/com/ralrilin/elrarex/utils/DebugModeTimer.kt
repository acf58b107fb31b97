/*
 * Schedules a one-shot task that switches debug mode off through the DPC interface thirty minutes
 * after the start time stored in the DebugMode preferences. The delay is computed from that stored
 * time rather than from the moment of the call, so a later call aims at the same deadline.
 */
package com.ralrilin.elrarex.utils

import android.content.Context
import app.logging2.Logger
import com.ralrilin.command.control.CommandUtils
import io.selvarex.commons.CommonConstants
import io.selvarex.commons.PrefsHelper

object DebugModeTimer {
    @JvmStatic
    fun startDebugModeTimer(context: Context) {

        Logger.debug("DebugModeTimer", "startDebugModeTimer")
        if(isDebugModeActive(context)){
            val startTime: Long = PrefsHelper.getPreferences(context, "DebugMode",
            Context.MODE_PRIVATE).getLongOrDefault("DebugModeStartTime", 0L)
            Logger.debug("DebugModeTimer", "startDebugModeTimer: Start debug mode time: $startTime")
            // Example: a start time of 1,000,000 ms, a current time of 1,600,000 ms and thirty
            // minutes of 1,800,000 ms give a leftTime of 1,200,000 ms.
            val leftTime = startTime + CommonConstants.THIRTY_MINUTES_MILLIS - System.currentTimeMillis()
            ExecutorUtils.scheduleDelayed(
                {
                    // The state is checked again when the task runs, and debug mode is switched
                    // off only if that check fails at that moment.
                    if (!isDebugModeActive(context)){
                        CommandUtils.getDpcInterface().setDebugMode(context, false)
                        PrefsHelper.getPreferences(context, "DebugMode", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("DebugModeStartTime", 0L)
                        Logger.debug("DebugModeTimer", "onFinish: Debug mode off")
                    }
                },
                leftTime
            )

        }
    }

}
