/*
 * Turns the asynchronous mobile-data toggle into a blocking result. SdkBinder.setLockdown waits on
 * the shared BooleanLatch, and these callbacks complete it with true or false. On failure, an
 * operation-failed event is logged first, with the requested state and the caller package captured
 * before the request.
 */
package com.ralrilin.elrarex.services;

import com.ralrilin.elrarex.utils.BooleanLatch;
import com.ralrilin.elrarex.utils.MobileDataUtil;

import io.esper.analytics.models.FailureBuilder;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

class EnableMobileDataCallback implements MobileDataUtil.MobileDataCallback {

    final SdkBinder sdkBinder;
    /**
     * Completing this latch releases the binder thread blocked in awaitResult.
     */
    final BooleanLatch latch;
    final String callerPackage;
    final boolean enabled;

    EnableMobileDataCallback(SdkBinder sdkBinder, BooleanLatch latch, boolean enabled, String callerPackage) {
        this.sdkBinder = sdkBinder;
        this.latch = latch;
        this.enabled = enabled;
        this.callerPackage = callerPackage;
    }


    @Override
    public void onFailure() {
        String message = "enableMobileData: onFailure changing status of " +
                "mobile data to: " + enabled;
        FailureBuilder fb = FailureEvents.operationFailedFailure("EsperSDKService", "SDK", "enableMobileData");
        this.sdkBinder.addCallerPackageName(fb, callerPackage);
        LoggerKt.logFailure(message, fb);
        latch.complete(false);
    }

    @Override
    public void onSuccess() {
        latch.complete(true);
    }
}
