/*
 * Broadcasts whether a foreground service is running. dispatchNotification writes the flag into a
 * StateObservable that starts at false, and listeners added with subscribe watch it through a
 * read-only Observable view until unsubscribe removes them.
 */
package com.ralrilin.elrarex.utils

import app.logging2.Logger
import com.ralrilin.observer.Observable
import com.ralrilin.observer.StateObservable

object FgServiceNotifier {
    private const val LOG_TAG = "EsperFgServiceNotifier"

    fun subscribe(changeListener: Observable.Observer<Boolean>) {
        Logger.debug(LOG_TAG,"subscribe: $changeListener")
        observable.observe(changeListener)
    }

    fun unsubscribe(changeListener: Observable.Observer<Boolean>) {
        Logger.debug(LOG_TAG,"unSubscribe: $changeListener")
        observable.removeObserver(changeListener)
    }

    fun dispatchNotification(started: Boolean) {
        Logger.debug(LOG_TAG,"dispatchNotification: $started")
        serviceStarted.value = started
    }

    private val serviceStarted: StateObservable<Boolean> = StateObservable(false)
    /**
     * Both fields are set when the object initializes, before any of its functions can run.
     */
    private val observable: Observable<Boolean> = serviceStarted.asObservable()
}
