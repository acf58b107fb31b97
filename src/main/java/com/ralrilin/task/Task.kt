package com.ralrilin.task

import android.content.Context

/**
 * An general interface for a task that is run
 */

interface Task
{
    /**
     *  Executes the task.
     *
     *  This is typically a suspending function.
     */
    suspend fun runIfApplicable(context: Context?)

    /**
     * Returns true if the task can be executed, i.e. all the necessary components required for
     * running this task are functional.
     */
    suspend fun isFunctional(context: Context?): Boolean

    /**
     * Returns the name of the task
     */
    fun getTaskName(): String
}
