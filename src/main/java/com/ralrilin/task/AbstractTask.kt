package com.ralrilin.task

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.utils.currentTimeMillis
import com.ralrilin.task.processor.manager.InMemoryTaskLastRunTimeManager
import com.ralrilin.task.processor.manager.TaskLastRunTimeManager

/**
 * Runs a task only when the context is non-null, the task is functional and its threshold has
 * passed, in that order. After run returns, the start time is saved as the last run time.
 */
abstract class AbstractTask(
    private val taskName: String,
    internal val taskLastRunTimeManager: TaskLastRunTimeManager = InMemoryTaskLastRunTimeManager()
) : Task {

    private val logTag = "AbstractTask"

    override fun getTaskName(): String {
        return taskName
    }

    override suspend fun isFunctional(context: Context?): Boolean {
        return true
    }

    /**
     *  Executes the task.
     *
     *  This is typically a suspending function.
     */
    override suspend fun runIfApplicable(context: Context?) {
        val prefix = "runIfApplicable: ${getTaskName()}"

        if (context == null) {
            Logger.error(logTag, "$prefix: Error: context is null!")
            return
        }

        if (!isFunctional(context)) {
            Logger.debug(logTag, "$prefix: skipping run because task is not functional.")
            return
        }

        if (!shouldRun(context)) {
            Logger.debug(logTag, "$prefix: skipping run because threshold is not crossed yet")
            return
        }

        // The start is recorded before run so the saved time marks when this run began, not when
        // it ended. If run throws, nothing is saved and the next call is not held back by the
        // threshold.
        taskLastRunTimeManager.recordExecutionStartTime(currentTimeMillis())
        run(context)
        // Reads back the start recorded above, so successive runs are spaced start to start.
        val startTime = taskLastRunTimeManager.getExecutionStartTimeInMillis()
        saveLastRunTime(startTime)
    }

    /**
     *  Actual implementation of the task behavior.
     *
     *  This is typically a suspending function.
     */
    abstract suspend fun run(context: Context)

    /**
     * Returns the time in milliseconds that must elapse between successive executions of the task.
     *
     * This method should be implemented by subclasses to specify the desired interval between task executions.
     * If tasks are not spaced out in time as specified by this interval then the task will not run.
     *
     * @return the time interval between successive task executions, in milliseconds.
     *         Return 0 if the task should not be rate limited.
     */
    abstract fun getMinimumThresholdInterval(context: Context): Long

    /**
     * Returns the grace period in milliseconds that may be subtracted from [getMinimumThresholdInterval].
     *
     * This method provides a grace period that can be deducted from the threshold time interval between
     * successive task executions. If a subsequent execution occurs within this grace period after the
     * threshold is crossed, the [shouldRun] method will return true.
     *
     * @return the grace period in milliseconds that may be deducted from [getMinimumThresholdInterval].
     *         By default, this is set to 0.
     */
    protected open fun getGracePeriod(context: Context): Long {
        // Zero grace means the full threshold must pass before the task runs again.
        return 0
    }

    /**
     * Determines whether the task should be executed based on the last run history and various timing factors.
     *
     * This method checks if the task should be executed by evaluating the timing factors such as the time elapsed
     * since the last run, the minimum threshold interval, and an optional grace period.
     *
     * @return true if the task should be executed, false otherwise.
     */
    internal suspend fun shouldRun(context: Context): Boolean {
        // Runs once the elapsed time reaches threshold minus grace. For example, a threshold of 60
        // 000 and a grace of 5 000 allow a run after 55 000 ms. A threshold of 0, or a grace at
        // least as large as the threshold, lets any non-negative interval pass.
        val prefix = "shouldRun: ${getTaskName()}"

        // Read task's last history
        val lastRunTimeInMillis = readLastRunTime()
        // If lastRunTimeInMillis is -1, it means this task is running for the first time,
        // hence return true
        if (lastRunTimeInMillis == -1L) {
            // -1 is the manager's marker for no recorded run, so the interval check is skipped.
            Logger.debug(logTag, "$prefix: task is running for first time... hence returning true")
            return true
        }
        // Read the time that has passed since last run
        val lastRunTimeIntervalInMillis = readLastRunTimeInterval()
        // Read the minimum threshold time interval between successive task executions
        val minimumThresholdTimeIntervalInMillis = getMinimumThresholdInterval(context)
        // Read the grace period that may be deducted from minimumThresholdTimeIntervalInMillis
        val gracePeriodTimeInMillis = getGracePeriod(context)

        Logger.debug(
            logTag,
            "$prefix: lastRunTimeIntervalInMillis = $lastRunTimeIntervalInMillis | " +
                    "minimumThresholdTimeIntervalInMillis = $minimumThresholdTimeIntervalInMillis | " +
                    "gracePeriodTimeInMillis = $gracePeriodTimeInMillis"
        )

        // If threshold is crossed or if current time falls within the graceful period then return true
        // meaning shouldRun
        return lastRunTimeIntervalInMillis >= (minimumThresholdTimeIntervalInMillis - gracePeriodTimeInMillis)
    }

    /**
     * Reads the last run time of this task.
     *
     * @return the last run time in milliseconds, or -1 if the task has not run yet.
     */
    private suspend fun readLastRunTime(): Long {
        return taskLastRunTimeManager.getLastRunTimeInMillis()
    }

    /**
     * Reads the time interval since the last execution of this task
     */
    private suspend fun readLastRunTimeInterval(): Long {
        return taskLastRunTimeManager.getLastRunTimeIntervalInMillis()
    }

    /**
     * Saves the task execution history.
     *
     * @param currentTimeInMillis the time
     */
    private suspend fun saveLastRunTime(currentTimeInMillis: Long) {
        taskLastRunTimeManager.updateLastRunTime(currentTimeInMillis)
    }

    override fun toString(): String {
        return getTaskName()
    }
}
