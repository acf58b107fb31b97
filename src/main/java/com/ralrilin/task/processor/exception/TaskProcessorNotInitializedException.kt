/*
 * Unchecked exception with a fixed message about calling initialize before getInstance.
 */
package com.ralrilin.task.processor.exception

class TaskProcessorNotInitializedException : RuntimeException(
    "TaskProcessor is not initialized. TaskProcessor.initialize() should be called once before calling TaskProcessor.getInstance()"
)
