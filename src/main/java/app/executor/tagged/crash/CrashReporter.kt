/*
 * Sends non-fatal reports to Firebase Crashlytics, as a Throwable that holds either a bare message
 * or a message with another exception's stack trace.
 */
package app.executor.tagged.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashReporter {
    fun logNonFatal(crashlyticsMessage: String, exception: Throwable) {
        val enrichedException = Throwable(crashlyticsMessage)
        enrichedException.stackTrace = exception.stackTrace

        FirebaseCrashlytics.getInstance().recordException(enrichedException)
    }

    fun logMessage(crashlyticsMessage: String) {
        FirebaseCrashlytics.getInstance().recordException(Throwable(crashlyticsMessage))
    }
}
