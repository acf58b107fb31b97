package app.executor.tagged

import app.executor.tagged.crash.CrashReporter
import app.executor.tagged.factory.ExecutorFactories
import app.executor.tagged.factory.NamedThreadFactory
import app.executor.tagged.mapping.ThreadIndexSelector
import app.logging2.Logger
import java.util.concurrent.ExecutorService

/**
 * Runs each task on one of executorThreadCount single-thread executors, so tasks given the same
 * index run one at a time, in submission order.
 */
abstract class AbstractTagExecutor protected constructor(executorThreadCount: Int) :
    TagExecutorContract {
    private val logTag = "AbstractTagExecutorService"

    abstract val indexSelector: ThreadIndexSelector

    /**
     * Lazy because name comes from the subclass, whose properties are not yet set while this
     * constructor runs.
     */
    private val executorsLazy: Lazy<Array<ExecutorService>> = lazy {
        Array(executorThreadCount) { threadNumber ->
            val threadFactory = NamedThreadFactory("$name-$threadNumber")
            ExecutorFactories.newSingleWorkerPool(threadFactory)
        }
    }

    private val executors: Array<ExecutorService> by executorsLazy

    /**
     *  Validates a thread number. It has to be non-negative and
     *  within the current thread count.
     *
     *  @param threadNumber Thread number to validate
     *  @return True if valid
     */
    private fun isValidThreadNumber(threadNumber: Int): Boolean =
        threadNumber in 0 until executors.size

    /**
     *  Generates a thread-number for given tag and submits given task for
     *  running the thread with generated threadNumber.
     *
     *  @param tag Task tag
     *  @param task Task object
     */
    fun assignThreadAndExecuteTask(tag: String, task: Runnable) {
        val threadNumber = indexSelector.indexFor(tag)
        // An out-of-range index drops the task: it is logged and reported but never run.
        if (!isValidThreadNumber(threadNumber)) {
            val errorMessage = "For task with tag {$tag}, the generated threadNumber {$threadNumber}" +
                " is not valid."
            Logger.debug(logTag, "assignThreadAndExecuteTask: $errorMessage")
            CrashReporter.logMessage(errorMessage)
            return
        }
        submitToThread(tag, task, threadNumber)
    }

    fun getThreadCount(): Int = executors.size

    /**
     *  Enqueues given task to the given thread-number.
     *
     *  @param tag Task tag
     *  @param task Task object
     *  @param threadNumber Thread number to schedule
     */
    fun submitToThread(tag: String, task: Runnable, threadNumber: Int) {
        Logger.debug(
            logTag,
            "submitTaskToGivenThreadNumber: $name: submitting task with tag {$tag} to thread " +
                "number {$threadNumber}"
        )

        // No range check here, so callers must pass 0 until getThreadCount(). execute lets any
        // exception thrown by the task reach the thread's uncaught handler.
        executors[threadNumber].execute(task)
    }
}
