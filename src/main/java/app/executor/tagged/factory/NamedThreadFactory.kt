/*
 * Creates threads named from a base tag plus a running count, and gives each one a handler that
 * logs its uncaught exceptions and reports them as non-fatal.
 */
package app.executor.tagged.factory

import app.executor.tagged.crash.CrashReporter
import app.logging2.Logger
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val baseThreadTag: String) : ThreadFactory {
    private val lock = Object()
    @Volatile
    private var threadCounter: Int = 0

    override fun newThread(runnable: Runnable): Thread {
        val thread: Thread
        // Incrementing and naming under one lock keeps two concurrent calls from sharing a number;
        // the first thread is numbered 1.
        synchronized(lock) {
            threadCounter++
            val threadName = "$baseThreadTag-thread-$threadCounter"
            thread = Thread(runnable, threadName)
        }
        thread.uncaughtExceptionHandler = UncaughtExceptionLogger
        return thread
    }

    private object UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(interruptedThread: Thread, exception: Throwable) {
            val errorMessage = "Exception occurred in thread: ${interruptedThread.name}"
            Logger.errorWithThrowable("TaggedThreadFactory",
                "newThread: $errorMessage", exception)
            CrashReporter.logNonFatal(errorMessage, exception)
        }
    }
}
