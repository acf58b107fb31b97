package com.ralrilin.elrarex.utils

import android.os.Build
import app.logging2.Logger
import com.ralrilin.observer.Observable
import com.ralrilin.observer.StateObservable
import com.ralrilin.elrarex.services.EsperDeviceAdminService

/**
 * Holds the DAS running state for the whole process, starting as not running.
 */
object DasNotifier {

    // State whether DAS is running or not
    private val dasState = StateObservable(false)

    /**
     * Notifies DAS running update to all the listeners
     */
    fun dispatchNotification(running: Boolean) {
        Logger.debug(TAG, "dispatchNotification: $running")
        // Setting the value is what reaches the subscribed observers.
        dasState.value = running
    }

    /**
     * Subscribes to state changes
     */
    private fun subscribe(changeListener: Observable.Observer<Boolean>) {
        Logger.debug(TAG, "subscribe: $changeListener")
        dasState.observe(changeListener, false)
    }

    /**
     * Unsubscribes from state changes
     */
    fun unSubscribe(changeListener: Observable.Observer<Boolean>) {
        Logger.debug(TAG, "unSubscribe: $changeListener")
        dasState.removeObserver(changeListener)
    }

    /**
     * Subscribes to state changes if DAS is not running.
     * If it is, run the callback immediately because
     * state is not going to change
     */
    fun subscribeOrLaunchApp(changeListener: Observable.Observer<Boolean>) {
        // Below API 26 there is no subscription. The listener is told at once that the old value
        // false changed to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (EsperDeviceAdminService.isAdminActive()) {
                Logger.debug(TAG, "subscribeOrLaunchApp: DAS is running, Notifying immediately")
                changeListener.onChanged(false, true)
            } else {
                Logger.debug(TAG, "subscribeOrLaunchApp: DAS is not running, Subscribing")
                // Only registered while DAS is inactive. The observer stays until unSubscribe is
                // called.
                subscribe(changeListener)
            }
        } else changeListener.onChanged(false, true)
    }

    private const val TAG = "DasNotifier"

}
