/*
 * Builds ThreadPoolExecutor instances whose threads come from the given factory and end after 60
 * seconds idle.
 */
package app.executor.tagged.factory

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ExecutorFactories {
    fun newCachedThreadPool(threadFactory: ThreadFactory): ExecutorService =
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory
        )

    /**
     * Zero core threads, at most one, and an unbounded queue: a worker starts on demand, runs
     * queued tasks one at a time and ends after idling.
     */
    fun newSingleWorkerPool(threadFactory: ThreadFactory): ExecutorService =
        ThreadPoolExecutor(
            0,
            1,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            threadFactory
        )
}
