/*
 * Sealed base for the policies that decide where a command's task runs.
 */
package com.ralrilin.command.strategy

import com.ralrilin.command.Command

sealed class ExecutionStrategy {
    abstract fun execute(command: Command, task: Runnable)
}
