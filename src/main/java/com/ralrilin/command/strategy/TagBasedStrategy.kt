/*
 * Routes each command's task to one of two tag executors. The speed category looked up for the
 * upper-cased command name picks the fast or the slow one, and the command name is the tag the
 * task is submitted under.
 */
package com.ralrilin.command.strategy

import app.executor.tagged.NamedTagExecutor
import app.executor.tagged.TagExecutor
import app.logging2.Logger
import com.ralrilin.command.Command
import com.ralrilin.command.dispatch.speed.CommandSpeed
import com.ralrilin.command.dispatch.strategy.CommandSpeedCategoryProvider

private const val NAME = "TagBasedStrategy"

object TagBasedStrategy : ExecutionStrategy() {
    /**
     * Integer math gives 1.5 threads per core, rounded down: 4 cores give 6, 1 core gives 1.
     */
    private val parallelism = Runtime.getRuntime().availableProcessors() * 3 / 2
    private val fastExecutor: TagExecutor by lazy { NamedTagExecutor("fast-tag-executor", parallelism) }
    private val slowExecutor: TagExecutor by lazy { NamedTagExecutor("slow-tag-executor", parallelism) }

    private fun assignExecutorAndSubmit(command: Command, speed: CommandSpeed, runnable: Runnable) {
        when (speed) {
            CommandSpeed.FAST -> {
                Logger.debug(NAME, "assignExecutorAndSubmitCommand: submitting command to fast tag executor: $command")
                fastExecutor.execute(command.name, runnable)
            }

            CommandSpeed.SLOW -> {
                Logger.debug(NAME, "assignExecutorAndSubmitCommand: submitting command to slow tag executor: $command")
                slowExecutor.execute(command.name, runnable)
            }
        }
    }

    override fun execute(command: Command, task: Runnable) {
        Logger.debug(NAME, "handleCommand: command = $command")
        // A null name stays null after ?.uppercase() and is passed to the provider as is.
        val commandSpeed: CommandSpeed = CommandSpeedCategoryProvider.getSpeedCategory(command.name?.uppercase())
        assignExecutorAndSubmit(command, commandSpeed, task)
    }
}
