/*
 * Decides what to do with one command from its locally stored state and routes the command to the
 * shared CommandProcessor singleton. process reads the state once and dispatches on it. Finished
 * commands have their state pushed through StatusUpdaterCompat and are dequeued. Unacknowledged
 * commands are acknowledged before they run. Acknowledged commands are resumed or run again. The
 * notifyRemote flag fixed at construction decides whether the execute and removeFromProcessing
 * calls report back.
 */
package com.ralrilin.command

import android.content.Context
import app.analytics.core.networkCallExecutionFailure
import app.logging2.Logger
import app.sync.logFailure
class CommandStateProcessor(private val command: Command, private val notifyRemote: Boolean) {
    private val logPrefix = "process: $command"
    /**
     * When isOkToResumeAfterReboot is true, the command is re-executed only if notifyRemote is
     * true and otherwise is just dropped from the processing queue. A command that is not ok to
     * resume is executed again with the caller's flag.
     */
    private fun resumeAfterReboot(context: Context) {
        if (command.isOkToResumeAfterReboot) {
            if (notifyRemote) {
                CommandProcessor.getInstance(context).execute(command, true)
            } else {
                // remove from processing queue
                CommandProcessor.getInstance(context).removeFromProcessing(command, false)
            }
        } else {
            // execute it normally
            CommandProcessor.getInstance(context).execute(command, notifyRemote)
        }
    }

    /**
     * Sends the finished state and the failure reason. The update's result is not consulted, so
     * removal from processing always follows.
     */
    private fun reportTerminalState(context: Context, state: Command.State) {
        Logger.debug(
            CommandStateProcessor::class.java.simpleName,
            "$logPrefix: already in terminal state, updating remote"
        )
        StatusUpdaterCompat.updateMessage(
            command,
            state,
            command.failureReason
        )

        CommandProcessor.getInstance(context).removeFromProcessing(command, notifyRemote)
    }

    private fun acknowledge(context: Context) {
        Logger.debug(
            CommandStateProcessor::class.java.simpleName,
            "$logPrefix: performing acknowledgement"
        )
        // Execution starts only after the Acknowledged state is accepted. If that update fails,
        // the command is logged and removed from processing instead, so it does not run in this
        // pass.
        if (!StatusUpdaterCompat.updateState(command, Command.State.Acknowledged)) {
            logFailure(
                "$logPrefix: ack failed, will try next time if not purged",
                networkCallExecutionFailure(
                    CommandStateProcessor::class.java.simpleName,
                    "COMMAND",
                    command.name
                ),
            )
            CommandProcessor.getInstance(context).removeFromProcessing(command, notifyRemote)
        } else {
            CommandProcessor.getInstance(context).execute(command, notifyRemote)
        }
    }

    fun process(context: Context) {
        val state = command.state
        Logger.debug(
            CommandStateProcessor::class.java.simpleName,
            "$logPrefix: current local state = ${state.name}"
        )
        // Any other state is only logged. The command is neither executed nor removed.
        when (state) {
            Command.State.Failure, Command.State.Success ->
                reportTerminalState(context, state)

            Command.State.UnAcknowledged ->
                acknowledge(context)

            Command.State.Acknowledged ->
                resumeAfterReboot(context)

            else ->
                Logger.error(CommandStateProcessor::class.java.simpleName, "$logPrefix: unknown state")
        }
    }
}
