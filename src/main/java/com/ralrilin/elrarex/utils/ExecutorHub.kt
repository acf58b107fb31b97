/*
 * Holds shared coroutine dispatchers and thread pools as open properties, so a subclass can
 * replace any of them. Each one is created once, when the hub is constructed, and nothing here
 * shuts any of them down.
 */
package com.ralrilin.elrarex.utils

import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class ExecutorHub {
    open val defaultScope: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default

    open val ioScope: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO

    /**
     * The LinkedBlockingQueue is unbounded, and ThreadPoolExecutor only adds threads past the core
     * of 2 when the queue refuses work. So at most 2 threads run, and the maximum of 4 and the
     * 5000 ms keep-alive never come into play.
     */
    open val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            2,
            4,
            5000,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue()
        )

    open val executorScope: kotlinx.coroutines.ExecutorCoroutineDispatcher = executor.asCoroutineDispatcher()

    open val scheduledExecutor: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(4)

    open val job: kotlinx.coroutines.MainCoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main

    open val backgroundExecutor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            2,
            4,
            5000,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue()
        )
}
