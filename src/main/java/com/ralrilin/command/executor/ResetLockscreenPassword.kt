/*
 * Passes the newLockscreenPassword param and the callback to the DPC interface, which does the
 * reset and reports the result.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

class ResetLockscreenPassword(context: Context?) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "ResetLockscreenPassword"
    }

    public override fun executeImpl(command: Command, callback: Callback) {
        Logger.debug("ResetLockscreenPassword", "executeImpl: resetting lockscreen password")

        // A missing key gives null, which is passed on as is; nothing here calls the callback.
        val newLockscreenPassword: String? = command.params["newLockscreenPassword"]
        CommandUtils.getDpcInterface().resetLockscreenPassword(context, newLockscreenPassword, callback)
    }
}
