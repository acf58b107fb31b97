/*
 * Hands every task to one shared single-worker pool, created lazily on first execute and reused
 * afterwards; the command is only logged, so any ordering comes from that pool.
 */
package com.ralrilin.command.strategy

import app.executor.tagged.factory.ExecutorFactories
import app.executor.tagged.factory.NamedThreadFactory
import app.logging2.Logger
import com.ralrilin.command.Command

private const val NAME = "SequentialStrategy"

object SequentialStrategy : ExecutionStrategy() {
    private val executor by lazy {
        ExecutorFactories.newSingleWorkerPool(NamedThreadFactory("sequential-executor"))
    }

    override fun execute(command: Command, task: Runnable) {
        Logger.debug(NAME, "handleCommand: submitting command to thread: $command")
        executor.execute(task)
    }
}
