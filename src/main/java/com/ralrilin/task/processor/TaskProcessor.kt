/*
 * Holds a single process-wide task processor that filters tasks by isFunctional and hands the
 * remaining ones to submit from AbstractTaskProcessorService. init or initWith must be called
 * before getProcessor, which otherwise throws TaskProcessorNotInitializedException. process
 * launches one coroutine per call on the shared scope. onProcessed, the TaskProcessorCallback
 * entry point, re-reads the task list from the TaskProvider and runs process again. The default
 * scope combines a background dispatcher, a SupervisorJob and a reporting exception handler, so
 * uncaught failures in launched coroutines are logged as critical.
 */
package com.ralrilin.task.processor

import android.content.Context
import app.analytics.core.taskProcessorFailure
import app.logging2.Logger
import app.sync.logFailureFull
import com.ralrilin.task.Task
import com.ralrilin.task.processor.exception.TaskProcessorNotInitializedException
import com.ralrilin.task.processor.provider.TaskProvider
import com.ralrilin.task.processor.service.AbstractTaskProcessorService
import io.esper.analytics.models.LogSeverity
import io.selvarex.commons.DispatcherAccess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class TaskProcessor  private constructor(private val scope: CoroutineScope, override val taskSource: TaskProvider?): AbstractTaskProcessorService(scope), TaskProcessorCallback {

    override fun onProcessed(context: Context?) {
        process(context, taskSource?.getTasks())
    }

    override fun process(context: Context?, tasks: List<Task>?) {
        when {
            context == null -> {
                Logger.error(TAG, "${methodNames.process}: Error: context is null!")
                return
            }

            // isNullOrEmpty also smart-casts tasks to non-null for the launched block below.
            tasks.isNullOrEmpty() -> {
                Logger.error(TAG, "${methodNames.process}: Error: task list is either null OR empty: $tasks")
                return
            }

            else -> {
                // isFunctional is a suspend function, so filtering happens inside the coroutine;
                // tasks keep their list order both when checked and when submitted.
                scope.launch {
                    val functionalTasks: MutableList<Task> = mutableListOf()
                    val skippedTasks: MutableList<Task> = mutableListOf()

                    // Find functional tasks
                    tasks.forEach { task ->
                        if (task.isFunctional(context)) {
                            functionalTasks.add(task)
                        } else {
                            skippedTasks.add(task)
                        }
                    }

                    // Skip non-functional tasks
                    if (skippedTasks.isNotEmpty()) {
                        Logger.debug(TAG, "${methodNames.process}: skipping non-functional tasks: $skippedTasks")
                    }

                    // Process all functional tasks
                    functionalTasks.forEach { task ->
                        submit(context, task)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "TaskProcessor"

        private object methodNames {
            const val process = "process"
        }

        /**
         * Volatile so that the unsynchronized first null check in initWith sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var INSTANCE: TaskProcessor? = null

        private fun createSupervisorJob(): Job {
            return SupervisorJob()
        }

        private fun createExceptionHandler(): CoroutineExceptionHandler {
            return TaskProcessorExceptionHandler()
        }

        private fun createScope(): CoroutineScope {
            val dispatcher: CoroutineDispatcher = DispatcherAccess.dispatcherProvider.background()
            val job: Job = createSupervisorJob()
            val handler: CoroutineExceptionHandler = createExceptionHandler()

            // The SupervisorJob keeps one failing child coroutine from cancelling the scope or its
            // siblings, and the handler receives their uncaught exceptions.
            return CoroutineScope(dispatcher + job + handler)
        }

        @JvmStatic
        fun getProcessor() : TaskProcessor {
            if (isUninitialized()) {
                throw TaskProcessorNotInitializedException()
            }

            return INSTANCE!!
        }

        // init TaskProcessor with default configuration
        @JvmStatic
        fun init (taskSource: TaskProvider?) {
            initWith(null, taskSource)
        }

        /**
         * Only the first call takes effect; later calls are ignored, even with a different scope
         * or provider. A caller-supplied scope is used as is, without the default supervisor job
         * or exception handler.
         */
        fun initWith(scope: CoroutineScope?, taskSource: TaskProvider?) {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = TaskProcessor(scope ?: createScope(), taskSource)
                    }
                }
            }
        }

        fun isUninitialized(): Boolean {
            return INSTANCE == null
        }

        private class TaskProcessorExceptionHandler(): CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // When the coroutine has no CoroutineName, the lookup is null and the text becomes
                // the string null.
                val coroutineName = context[CoroutineName].toString()
                val message = "Exception occurred in $coroutineName"
                val severity = LogSeverity.CRITICAL
                
                // Exception should be reported
                logFailureFull(message, exception, taskProcessorFailure(TAG, coroutineName), logSeverity = severity)
            }
        }
    }
}
