/*
 * Resends a failed device update once connectivity returns, on behalf of
 * DeviceUpdateRetryCallback.
 */
package com.ralrilin.selvarex_monitoring;

import com.ralrilin.commons.InternetStateNotifier;
import com.ralrilin.observer.Observable;

import app.logging2.Logger;

import retrofit2.Call;

class InternetRetryListener implements Observable.Observer<Boolean> {

    final DeviceUpdateRetryCallback retryCallback;
    final Call call;

    InternetRetryListener(final DeviceUpdateRetryCallback retryCallback, final Call call) {
        this.retryCallback = retryCallback;
        this.call = call;
    }

    @Override
    public void onChanged(
            Boolean oldValue, Boolean newValue) {
        // Only a change to connected acts; a disconnected notification leaves the listener
        // registered.
        if (newValue) {
            Logger.debug("SelvarexMonitoring",
                    "updateDevice: onFailure: InternetStateChangeNotifier: internet connected");

            Call clonedCall = call.clone();
            clonedCall.enqueue(retryCallback.asCallback());
            // Unregistering after enqueuing means each listener fires one retry at most; later
            // failures register a fresh listener.
            InternetStateNotifier.getInstance(retryCallback.context)
                    .removeInternetListener(this);
        }
    }
}
