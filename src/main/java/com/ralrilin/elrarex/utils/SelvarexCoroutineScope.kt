/*
 * Wraps a coroutine scope that runs Runnables on a given dispatcher. Its context uses a
 * SupervisorJob, so one failing child does not cancel its siblings. It also holds an exception
 * handler that logs the failure, records it with Crashlytics and passes it to the optional
 * callback. shutDown cancels the whole scope, and coroutines launched after that do not run.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class SelvarexCoroutineScope(
    dispatcher: CoroutineDispatcher, name: String,
    callback: Consumer<Throwable?>?
) : CoroutineScope {
    /**
     * The handler is registered under CoroutineExceptionHandler.Key, so the coroutine machinery
     * finds it as this scope's handler; it receives uncaught exceptions from launch, not from
     * async.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher +
            SelvarexCoroutineExceptionHandler(
                CoroutineExceptionHandler.Key, name, callback
            ) +
            CoroutineName(name)

    fun launch(runnable: Runnable): Job {
        // named argument selects the coroutine builder instead of this method
        return launch(block = {
            runnable.run()
        })
    }

    fun shutDown(
    ) {
        cancel(
            "Shut Down Now Called."
        )
    }

    private class SelvarexCoroutineExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val name: String,
        private val callback: Consumer<Throwable?>?
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            Logger.errorWithThrowable(
                "SelvarexGlobalCoroutine",
                "exception thrown in " + name + " coroutine :: " + exception.message, exception
            )
            FirebaseCrashlytics.getInstance().recordException(exception)
            callback?.accept(exception)
        }
    }

}
