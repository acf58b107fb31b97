/*
 * Handles a nudge command by running the task named in its params; the only recognised task,
 * POLL_HTTP_INBOX, asks the DPC interface to poll the HTTP inbox. Before that, when the
 * remote-config limit is above zero, each command id is checked against a bounded queue of recent
 * ids and then added to it. A repeated id is answered with success and does nothing else. The
 * queue and its limit live in the companion object, so every NudgeDevice instance shares them.
 * Every outcome goes through the callback, and a null callback is only logged.
 */
package com.ralrilin.command.executor

import android.content.Context
import app.logging2.Logger
import remoteconfig.RemoteManager
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils

internal class NudgeDevice(context: Context) : AbstractExecuter(context) {
    override fun getTag(): String {
        return "NudgeDevice"
    }

    /**
     * Keeps the queue at most maxCommandIdListSize long by dropping the oldest id first; with a
     * limit of 5 and ids a to e held, adding f drops a and leaves b to f.
     */
    private fun addCommandId(commandId : String) {
        if (commandIdQueue.size >= maxCommandIdListSize) {
            commandIdQueue.removeFirst()
        }
        commandIdQueue.addLast(commandId)
    }

    private fun isCommandIdProcessed(commandId: String) : Boolean {
        return commandIdQueue.contains(commandId)
    }

    override fun executeImpl(command: Command?, callback: Callback?) {
        if (callback == null) {
            Logger.error("NudgeDevice", "executeImpl: Callback is null")
            return
        }

        if (command == null) {
            Logger.error("NudgeDevice", "executeImpl: Command is null")
            callback.onFailure("Command is null")
            return
        }

        //If duplicate nudge detection is enabled from remote config, do command id verification
        val remoteManager = RemoteManager.getInstance(context)
        // Read again on every call, so a config change takes effect on the next nudge; a value of
        // zero or less turns the duplicate check off and nothing is recorded.
        maxCommandIdListSize = remoteManager.getInt("esper.dpc.command.maxNudgeCommandIdListSize", 5)
        if (maxCommandIdListSize > 0) {
            if (command.commandId.isNullOrEmpty()) {
                Logger.error("NudgeDevice", "executeImpl: CommandId is null or empty")
                callback.onFailure("CommandId is null or empty")
                return
            }

            if (isCommandIdProcessed(command.commandId)) {
                Logger.debug("NudgeDevice", "executeImpl: Command already processed, " +
                        "commandId: ${command.commandId}")
                callback.onSuccessWithReason("Nudge command with same id already processed")
                return
            }

            Logger.debug("NudgeDevice", "executeImpl: Adding commandId to queue, " +
                    "commandId: ${command.commandId}")
            // The id is stored before the params and task are checked, so any later command with
            // the same id stops at the duplicate check whatever the result of this run.
            addCommandId(command.commandId)
        }//End of duplicate nudge detection

        if (command.params.isNullOrEmpty()) {
            Logger.error("NudgeDevice", "executeImpl: Command params is null or empty: ${command.params}")
            callback.onFailure("Command params is null or empty")
            return
        }

        val task = command.params["task"]
        if (task.isNullOrEmpty()) {
            Logger.error("NudgeDevice", "executeImpl: Task param not provided")
            callback.onFailure("Task param not provided")
            return
        }

        when (task) {
            "POLL_HTTP_INBOX" -> {
                Logger.debug("NudgeDevice", "executeImpl: polling http inbox")
                val dpcInterface = CommandUtils.getDpcInterface()

                if (dpcInterface == null) {
                    Logger.error("NudgeDevice", "executeImpl: CommandDpcInterface is Null")
                    callback.onFailure("CommandDpcInterface is Null")
                    return
                }

                dpcInterface.pollHttpInbox()
                callback.onSuccess()
            }
            else -> {
                Logger.debug("NudgeDevice", "executeImpl: Unknown Task provided")
                callback.onFailure("Unknown Task provided")
            }
        }
    }

    companion object {
        //Queue to Store processed CommandId's
        private val commandIdQueue = ArrayDeque<String>(5)
        private var maxCommandIdListSize: Int = 0
    }
}
