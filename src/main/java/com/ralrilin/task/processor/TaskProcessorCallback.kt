/*
 * Single-method callback taking a nullable context; TaskProcessor implements it to re-run
 * processing.
 */
package com.ralrilin.task.processor

import android.content.Context

interface TaskProcessorCallback {
    fun onProcessed(context: Context?)
}
