/*
 * Runs a task once, after a delay, in a fresh coroutine scope on the given dispatcher, and returns
 * the Job so it can be cancelled.
 */
package app.config.remote

import app.logging2.Logger
import io.selvarex.commons.DispatcherAccess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun scheduleTask(
    task: () -> Unit,
    delayMs: Long,
    coroutineDispatcher: CoroutineDispatcher = DispatcherAccess.getDispatcherProvider().defaultDispatcher()
): Job {
    return CoroutineScope(coroutineDispatcher).launch {
        delay(delayMs)
        // An Exception from the task is logged, without its details, and swallowed, so the Job
        // completes normally.
        try {
            task()
        } catch (exception: Exception) {
            Logger.error(
                "CoroutineUtils",
                "scheduleTaskOnCoroutine: Exception occurred while executing the task"
            )
        }
    }
}
