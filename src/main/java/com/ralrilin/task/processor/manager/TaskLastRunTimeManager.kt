/*
 * Contract for storing a task's execution start and last run times and reading them back.
 */
package com.ralrilin.task.processor.manager

interface TaskLastRunTimeManager {
    suspend fun getLastRunTimeIntervalInMillis(): Long
    suspend fun recordExecutionStartTime(startTime: Long)
    suspend fun getLastRunTimeInMillis(): Long
    suspend fun getExecutionStartTimeInMillis(): Long
    suspend fun updateLastRunTime(time: Long)
}
