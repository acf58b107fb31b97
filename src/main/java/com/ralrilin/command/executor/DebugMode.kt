package com.ralrilin.command.executor

import android.content.Context
import com.ralrilin.command.Command
import com.ralrilin.elrarex.utils.DebugModeTimer

/**
 * Runs DEBUG_MODE: opens the 30-minute debug window, as RequestBugreport does when asked for it,
 * and starts the timer that closes the window.
 */
class DebugMode(context: Context) : AbstractExecuter(context) {

    override fun getTag(): String = "DebugMode"

    override fun executeImpl(command: Command?, callback: Callback?) {
        RequestBugreport(context).startDebugMode()
        DebugModeTimer.startDebugModeTimer(context)
        callback?.onSuccess()
    }
}
