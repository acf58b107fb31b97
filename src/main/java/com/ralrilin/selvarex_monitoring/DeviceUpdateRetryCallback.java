/*
 * Retries a device properties replace call after it fails. Transport failures wait for
 * connectivity through InternetRetryListener, while non-2xx replies retry after a fixed delay.
 * Each retry clones the original call and reuses this same instance, so retryCount spans both
 * kinds of failure. A successful reply ends the chain silently.
 */
package com.ralrilin.selvarex_monitoring;

import android.content.Context;

import com.ralrilin.commons.InternetStateNotifier;
import com.ralrilin.selvarex_monitoring.models.DevicePropertiesResponse;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import app.logging2.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceUpdateRetryCallback implements Callback<DevicePropertiesResponse> {

    final Context context;
    /**
     * Checked with <= 4 before incrementing, so values 0 to 4 allow a retry: at most five retries,
     * six attempts in all, before giving up.
     */
    int retryCount = 0;

    DeviceUpdateRetryCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Call<DevicePropertiesResponse> call, Throwable t) {
        if (retryCount <= 4) {
            ++retryCount;
            Logger.debug("SelvarexMonitoring", "updateDevice: onFailure: " + t.toString());
            Logger.debug("SelvarexMonitoring", "updateDevice: onFailure: waiting for internet");

            // Each failure registers a new listener, which removes itself once it fires.
            InternetRetryListener internetRetryListener = new InternetRetryListener(this, call);
            InternetStateNotifier.getInstance(context)
                    .addInternetListener(internetRetryListener);
        } else {
            Logger.debug("SelvarexMonitoring", "updateDevice: onFailure: maximum retries exceeded, giving up");
        }
    }

    @Override
    public void onResponse(Call<DevicePropertiesResponse> call, Response<DevicePropertiesResponse> response) {
        if (!response.isSuccessful()) {
            if (retryCount <= 4) {
                ++retryCount;
                Logger.debug("SelvarexMonitoring", "updateDevice: onResponse: " + response.code());

                // The retry waits 30 seconds (30_000 ms) whatever the status code was.
                ExecutorUtils.scheduleDelayed(
                        () -> {
                            Logger.debug("SelvarexMonitoring", "updateDevice: retrying");
                            // A Retrofit call can be executed only once, so the retry sends a
                            // clone carrying the same request.
                            Call<DevicePropertiesResponse> clonedCall = call.clone();

                            clonedCall.enqueue(asCallback());
                        },
                        30_000L);
            } else {
                Logger.debug("SelvarexMonitoring", "updateDevice: onResponse: maximum retries exceeded, giving up");
            }
        }
    }

    /**
     * Returns this instance, so the lambda and InternetRetryListener enqueue retries against the
     * same counter.
     */
    Callback<DevicePropertiesResponse> asCallback() {
        return this;
    }

}
