/*
 * Receives the outcome of an untracked app-op change. Success is only logged. A failure is logged
 * as a permission failure event, tagged with a caller package that is resolved from
 * Binder.getCallingUid when the callback runs.
 */
package com.ralrilin.elrarex.services;

import com.ralrilin.elrarex.utils.AppOpsUtils;

import io.esper.analytics.models.FailureBuilder;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

class AppOpModeSetCallback implements AppOpsUtils.OpsResultCallback {

    final SdkBinder sdkBinder;

    AppOpModeSetCallback(SdkBinder sdkBinder) {
        this.sdkBinder = sdkBinder;
    }


    @Override
    public void onSuccess() {
        Logger.debug("EsperSDKService", "setAppOpMode: onSuccess: ");
    }

    @Override
    public void onFailure(Throwable throwable) {
        String message = "setAppOpMode: onFailure: " + throwable.getMessage();
        FailureBuilder fb = FailureEvents.systemAccessFailure("EsperSDKService", "SDK", "PERMISSION");
        // Unlike TrackedAppOpModeCallback, this captures no package at request time, so the name
        // comes from whichever uid the running thread reports.
        this.sdkBinder.addCallerPackage(fb);
        LoggerKt.logFailureThrowable(message, throwable, fb);
    }
}
