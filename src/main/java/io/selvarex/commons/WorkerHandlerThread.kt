/*
 * Runs Runnables on a dedicated HandlerThread and buffers work that arrives before the thread's
 * Looper exists. runTask and postDelayedTask post straight to workerHandler when it is set;
 * otherwise they queue a HandlerTask in pendingTasks. onLooperPrepared creates the Handler and
 * drains the queue through dispatchQueuedTask, which posts each task with its delay and removes
 * it. lock guards pendingTasks and, inside runTask, the check-and-create of workerHandler. quit
 * clears workerHandler, so later postDelayedTask calls queue again.
 */
package io.selvarex.commons

import android.os.Handler
import android.os.HandlerThread
import app.logging2.Logger
import java.util.LinkedList
import java.util.Queue

internal class WorkerHandlerThread (threadName: String) : HandlerThread(threadName) {
    /**
     * timeInMillis is the delay passed to postDelayed; tasks from runTask use 0.
     */
    data class HandlerTask (val runnable: Runnable, val timeInMillis: Long = 0) {
        override fun toString(): String {
            return "EsperHandlerTask(runnable=$runnable, timeInMillis=$timeInMillis)"
        }
    }

    private val tag = "EsperHandlerThread"
    // Tasks submitted before the looper is ready
    private var pendingTasks: Queue<HandlerTask> = LinkedList()
    private val lock = Any()
    private var workerHandler: Handler? = null

    fun isRunning() =
        isAlive

    fun runTask(task: Runnable) {
        Logger.debug(tag, "runTask called")
        synchronized(lock) {
        if (workerHandler != null) {
            workerHandler?.post(task)
        } else if (looper == null) {
            Logger.debug(tag, "mWorkerHandler is null : Looper is null - adding task to the Queue")
            synchronized(lock) {
                pendingTasks.add(HandlerTask(task))
            }
        } else {
            Logger.debug(tag, "lopper is not null : initializing Handler")
            workerHandler = Handler(looper)
            workerHandler?.post(task)
        }
        }
    }

    fun dispatchQueuedTask(task: HandlerTask) {
        Logger.debug(tag, "scheduleTask called")
        // With no handler or a dead thread, nothing is posted and the task stays queued.
        if (workerHandler == null || !isRunning())
            return

        workerHandler?.postDelayed(task.runnable, task.timeInMillis)
        // Removal happens only after posting, so a task is never dropped from the queue without
        // being handed to the Handler.
        pendingTasks.remove(task)
    }

    fun postDelayedTask(task: Runnable, delay: Long) {
        Logger.debug(tag, "scheduleTask called")
        if (workerHandler != null) {
            workerHandler?.postDelayed(task, delay)
        } else {
            Logger.debug(tag, "mWorkerHandler is null : adding it to Queue")
            synchronized(lock) {
                pendingTasks.add(HandlerTask(task, delay))
            }
        }
    }

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        // The Handler is created before draining, so dispatchQueuedTask passes its null check.
        workerHandler = Handler(looper)
        synchronized(lock) {
            if (!isRunning() || pendingTasks.isEmpty())
                return
            // Iterating a copy lets dispatchQueuedTask remove from pendingTasks without a
            // ConcurrentModificationException.
            pendingTasks.toList().forEach { task ->
                dispatchQueuedTask(task)
            }
        }
    }

    override fun quit(): Boolean {
        // Clearing the handler first makes later postDelayedTask calls queue their tasks instead
        // of posting to a quitting looper.
        workerHandler = null
        return super.quit()
    }

    override fun start() {
        // A second start while the thread is alive becomes a no-op instead of throwing
        // IllegalThreadStateException.
        if (!isRunning())
            super.start()
    }
}
