package com.ralrilin.task.processor.service

import android.content.Context
import app.analytics.core.taskProcessorFailure
import app.logging2.Logger
import app.sync.logFailureFull
import com.ralrilin.task.Task
import com.ralrilin.task.processor.TaskProcessorCallback
import com.ralrilin.task.processor.provider.TaskProvider
import io.esper.analytics.models.LogSeverity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs tasks on coroutineScope with at most one running task per name; later tasks with that name
 * wait in a FIFO queue and run one after another.
 */
abstract class AbstractTaskProcessorService(
    private val coroutineScope: CoroutineScope,
) : TaskProcessorCallback {
    private val serviceTag = "AbstractTaskProcessorService"
    private val taskQueues = ConcurrentHashMap<String, ConcurrentLinkedQueue<Task>>()
    /**
     * Only the presence of a name matters; the Boolean value is never read.
     */
    private val runningTaskNames = ConcurrentHashMap<String, Boolean>()
    /**
     * Makes queue creation and the running check in submit one atomic step.
     */
    private val mutex = Mutex()

    /** Where a processing round takes its tasks from; null gives no tasks. */
    abstract val taskSource: TaskProvider?

    /** Checks the given tasks and submits the functional ones. */
    abstract fun process(context: Context?, tasks: List<Task>?)

    /**
     * Tries to mark the task as running by attempting to add it to the [runningTaskNames] with the provided [name]
     *
     * @param name The name of the task to check/add.
     * @return `true` if the task was previously marked as running, `false` otherwise.
     */
    private fun tryMarkTaskRunning(
        name: String
    ): Boolean = runningTaskNames.putIfAbsent(name, true) != null

    /**
     * Checks if task queue exists in the [taskQueues] with the provided [name]
     *
     * @param name The name of the queue to check.
     * @return `true` if the queue exists, `false` otherwise.
     */
    private fun hasTaskQueue(name: String): Boolean = taskQueues.containsKey(name)

    /**
     * Executes the task with the provided name, remove the task from [runningTaskNames] and checks if
     * any tasks are queued on the [taskQueues] with the provided name and submit first in FIFO order
     *
     * @param context The application context required for task execution.
     * @param task The task to execute.
     */
    internal suspend fun executeTask(context: Context, task: Task) {
        val taskName = task.getTaskName()
        // Throwable is caught so that a failing task still clears its running mark and lets its
        // queued successor run, instead of blocking that name for good.
        try {
            task.runIfApplicable(context)
        } catch (throwable: Throwable) {
            logFailureFull(
                msg = "executeTask: $taskName: Failed to execute task!",
                e = throwable,
                builder = taskProcessorFailure(serviceTag, taskName),
                logSeverity = LogSeverity.CRITICAL,
            )
        }
        // The mark is cleared before polling, so the polled task gets launched and is not queued
        // again.
        pollNextTaskWithGivenName(context, taskName)
    }

    /**
     * Checks if task queue exists in the [taskQueues] with the provided [name] and queue
     * is not empty and submit first in FIFO order
     *
     * @param context The application context required for task submission.
     * @param name The name of the queue to poll.
     */
    private suspend fun pollNextTaskWithGivenName(context: Context, name: String) {
        // Only one queued task is taken; submit marks it running, and when it finishes it polls
        // the next one.
        // Clearing the mark and polling share the mutex with submit, so no task is enqueued
        // between them.
        mutex.withLock {
            runningTaskNames.remove(name)
            taskQueues[name]?.poll()
        }?.let {
            submit(context, it)
        }
    }

    /**
     * Submits a [task] for execution in the task processor service.
     * It also checks for any task with same name and running, if so task is added to the relevant job queue [taskQueues]
     *
     * @param context The application context required for task execution.
     * @param task The task to submit for execution.
     * */
    open suspend fun submit(context: Context, task: Task) {
        val taskName = task.getTaskName()
        val subtag = "submit"
        mutex.withLock {
            if (!hasTaskQueue(taskName)) {
                // Queues are made once per name, and this class never removes them.
                taskQueues[taskName] = ConcurrentLinkedQueue()
            }
            // putIfAbsent returns the previous value, so non-null means the name is already
            // running.
            if (tryMarkTaskRunning(taskName)) {
                Logger.debug(serviceTag, "$subtag: $taskName: Task with same name is already running, enqueueing submitted one...")
                taskQueues[taskName]?.add(task)
            } else {
                // The task runs in a new coroutine that does not hold the mutex, so its later call
                // back into submit can take this non-reentrant Mutex.
                coroutineScope.launch(CoroutineName(taskName)) {
                    executeTask(context, task)
                }
            }
        }
    }
}
