/*
 * Hands each task to one shared cached thread pool, created lazily on first execute; the command
 * itself is used only in the log line.
 */
package com.ralrilin.command.strategy

import app.executor.tagged.factory.ExecutorFactories
import app.executor.tagged.factory.NamedThreadFactory
import app.logging2.Logger
import com.ralrilin.command.Command

private const val NAME = "ParallelStrategy"

object ParallelStrategy : ExecutionStrategy() {
    private val executor by lazy { ExecutorFactories.newCachedThreadPool(NamedThreadFactory("parallel-executor")) }

    override fun execute(command: Command, task: Runnable) {
        Logger.debug(NAME, "handleCommand: submitting command to thread pool: $command")
        executor.execute(task)
    }
}
