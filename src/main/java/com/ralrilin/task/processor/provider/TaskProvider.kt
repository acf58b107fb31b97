/*
 * Supplies a list of tasks on request through a single method.
 */
package com.ralrilin.task.processor.provider

import com.ralrilin.task.Task

interface TaskProvider {
    fun getTasks(): List<Task>
}
