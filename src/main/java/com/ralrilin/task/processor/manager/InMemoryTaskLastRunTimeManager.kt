/*
 * Holds a task's execution start time and last run time in memory, both starting at -1 until a
 * non-negative value is recorded. One mutex guards every read and write of the two fields.
 * Negative inputs are logged and dropped, so neither field ever holds any negative value other
 * than -1.
 */
package com.ralrilin.task.processor.manager

import app.logging2.Logger
import com.ralrilin.elrarex.utils.currentTimeMillis
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * This class depicts the in-memory implementation of the [TaskLastRunTimeManager].
 *
 */
class InMemoryTaskLastRunTimeManager : TaskLastRunTimeManager {
    private val logTag = "InMemoryTaskLastRunTime"

    /**
     * For both fields, -1 means "never recorded", and the setters' rejection of negatives keeps
     * that marker unambiguous.
     */
    private var executionStartTime: Long = -1
    private var lastRunTime: Long = -1
    private val mutex = Mutex()

    override suspend fun getLastRunTimeIntervalInMillis(): Long {
        val lastRunTimeInMillis = getLastRunTimeInMillis()
        // Example: a last run at 1000 and a current time of 1500 give 500, while an unrecorded -1
        // is returned unchanged.
        return if (lastRunTimeInMillis != -1L) {
            currentTimeMillis() - lastRunTimeInMillis
        } else lastRunTimeInMillis
    }

    override suspend fun recordExecutionStartTime(startTime: Long) {
        if (startTime < 0L) {
            Logger.error(logTag, "recordExecutionStartTime: InvalidValueError: negative value of time provided")
            return
        }
        mutex.withLock {
            executionStartTime = startTime
        }
    }

    override suspend fun getLastRunTimeInMillis(): Long {
        return mutex.withLock {
            lastRunTime
        }
    }

    override suspend fun getExecutionStartTimeInMillis(): Long {
        return mutex.withLock {
            executionStartTime
        }
    }

    override suspend fun updateLastRunTime(time: Long) {
        if (time < 0L) {
            Logger.error(logTag, "updateLastRunTime: InvalidValueError: negative value of time provided")
            return
        }
        mutex.withLock {
            lastRunTime = time
        }
    }
}
