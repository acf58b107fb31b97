/*
 * Starts an activity for a bare intent action, with an optional new-task flag, and reports any
 * failure through the failure logger instead of throwing.
 */
package com.ralrilin.wifi;

import android.content.Context;
import android.content.Intent;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

public class IntentLauncher {

    public static void openSettingsAction(String action, Context context) {
        launchAction(action, context, false);

    }

    public static void launchAction(String action, Context context, boolean newTask) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (newTask) {
            // Needed when context is not an Activity; without it startActivity throws, and the
            // catch below reports that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable th) {
            LoggerKt.logFailureThrowable("delegateAction", th, FailureEvents.systemAccessFailure("Misc", "Acme Settings", "Misc"));
        }
    }

}
