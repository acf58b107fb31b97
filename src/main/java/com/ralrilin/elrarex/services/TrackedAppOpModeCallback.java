/*
 * Writes the outcome of one tracked app-op request into the shared result map, under the key
 * getConfigValue returned, for getProperty to poll. Success stores the success marker; failure
 * logs a permission failure event and stores the error message.
 */
package com.ralrilin.elrarex.services;

import com.ralrilin.elrarex.utils.AppOpsUtils;

import io.esper.analytics.models.FailureBuilder;
import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

class TrackedAppOpModeCallback implements AppOpsUtils.OpsResultCallback {
    final SdkBinder sdkBinder;
    final String callerPackage;
    final String key;

    TrackedAppOpModeCallback(SdkBinder sdkBinder, String key, String callerPackage) {
        this.sdkBinder = sdkBinder;
        this.key = key;
        // The package was captured on the binder thread at request time, since this can run after
        // getConfigValue has returned.
        this.callerPackage = callerPackage;
    }

    @Override
    public void onSuccess() {
        synchronized (EsperSDKService.appOpModeResults) {
            EsperSDKService.appOpModeResults.put(key, "APP_OP_MODE_SUCCESS");
        }
    }

    @Override
    public void onFailure(Throwable t) {
        FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "PERMISSION");
        this.sdkBinder.addCallerPackageName(fb, callerPackage);
        LoggerKt.logFailureThrowable("setAppOpMode2: onFailure", t, fb);
        synchronized (EsperSDKService.appOpModeResults) {
            EsperSDKService.appOpModeResults.put(key, CommonsUtils.getErrorMessage(t, "Unknown reason"));
        }
    }
}
