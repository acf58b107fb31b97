package com.ralrilin.command.executor;

import android.content.Context;
import android.os.Build;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.UpdateSuspension;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.HashMap;
import java.util.Map;

import static app.sync.LoggerKt.logFailure;

/**
 * Installs or updates an app from the command params. The install result arrives by broadcast
 * through monitorStatus.
 */
public class Install extends AbstractExecuter
{
    private static final String TAG = "Install";
    private final String commandName = "Install";

    public Install(Context context)
    {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback)
    {
        if(command == null) {
            logFailure("Command object is null", FailureEvents.commandFailure(TAG, "COMMAND", commandName));
            callback.onFailure("Command object is null");
            return;
        }

        if(command.getParams() == null) {
            logFailure(formatMessage("Command object params is null", command), FailureEvents.commandFailure(TAG, "COMMAND", commandName));
            callback.onFailure("Command object params is null");
            return;
        }

        // While suspension is active the command is dropped from processing and the callback is
        // never called.
        if(isAppInstallSuspended()) {
            Logger.debug(TAG, "executeImpl: Removing from processing as app update suspension is active");
            CommandProcessor.getInstance(context).removeFromProcessing(command, false);
            return;
        }

        Logger.info(TAG, command + ": Initializing installation");

        final Map<String, String> params = command.getParams();

        // All five keys must be present and non-empty. Otherwise the command fails before any
        // state is changed.
        final String[] requiredKeys = new String[] { "packageName", "downloadUrl", "installType", "hashString", "versionCode" };
        final boolean missingParams = !CommandUtils.containsAllNonEmpty(params, requiredKeys);

        if (missingParams)
        {
            logFailure(formatMessage("Insufficient data for install", command), FailureEvents.commandFailure(TAG, "COMMAND", commandName));
            callback.onFailure("Insufficient data for install");
            return;
        }

        // Copied so the added keys do not change the command's own params.
        final Map<String, String> paramsCopy = new HashMap<String, String>(params);

        paramsCopy.put("commandUrl", command.getUrl());
        paramsCopy.put("commandObjectId", Long.toString(command.getId()));

        final ApplicationInfo applicationInfo = CommonsUtils.toApplicationInfo(paramsCopy);
        
        // Optional. It may be null and is passed to installApp as is.
        String managedAppConfig = command.getParams().get("managedAppConfigurations");

        Logger.info(TAG, command + ": Initializing managedAppConfig: " + managedAppConfig);

        // If the app is disabled and it's also blocked in updates
        // then cancel the current command
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isAppDisabled = CommandUtils.getDpcInterface().isAppDisabled(context, applicationInfo.getPackageName());
            boolean isAppUpdateBlocked = !CommandUtils.getDpcInterface().isAppUpdateAllowed(context, applicationInfo.getPackageName());

            // Fails only when the app is both disabled and blocked from updates. A disabled app
            // that may still be updated proceeds.
            if (isAppDisabled && isAppUpdateBlocked) {
                logFailure(formatMessage("App is disabled, cannot update, Please enable the app first.", command), FailureEvents.commandFailure(TAG, "COMMAND", commandName));
                callback.onFailure("App is disabled, cannot update, Please enable the app first.");
                return;
            }
        }

        // set update in progress
        final String packageName = params.get("packageName");
        final String hashString = params.get("hashString");
        // The mark is set before monitoring starts. Only the failure path below clears it; success
        // leaves it set.
        CommandUtils.getDpcInterface().setUpdateInProgress(packageName, hashString);

        // reset update in progress
        monitorStatus(command, new WrappedCallback(callback) {
            @Override
            public void onFailure(Throwable t) {
                // Forwards the failure first, then clears the mark by passing a null hash.
                // Failures sent through onFailure(String) also end up here.
                super.onFailure(t);
                CommandUtils.getDpcInterface().setUpdateInProgress(packageName, null);
            }
        });

        Logger.info(TAG, command + ": Performing background installation");

        // The outcome comes back by the broadcast monitored above, keyed by the command id.
        CommandUtils.getDpcInterface().installApp(context, applicationInfo, command.getId(), true, managedAppConfig);
    }

    /**
     * Returns true only when suspension is allowed and is also currently active.
     */
    public boolean isAppInstallSuspended() {
        
        boolean disallowAppInstall = CommandUtils.isSuspendUpdatesAllowed(context.getApplicationContext());

        if(!disallowAppInstall) {
            Logger.debug(TAG, "isAppInstallSuspended: App install/update suspension is not allowed, allowing command processing.");
            return false;
        }

        boolean isUpdateSuspended = UpdateSuspension.isUpdateSuspended(context.getApplicationContext());
        if(isUpdateSuspended) {
            Logger.debug(TAG, "isAppInstallSuspended: App install/update suspension is active, thus halting app installation command processing.");
            return true; // App updates need to be suspended
        } else {
            Logger.debug(TAG, "isAppInstallSuspended: App install/update suspension is not active, allowing command processing.");
        }

        return false;
    }

    /**
     * Plain forwarder for every Callback event, so an anonymous subclass can override one event
     * and call super.
     */
    private static class WrappedCallback implements Callback {

        private WrappedCallback(AbstractExecuter.Callback callback) {
            this.callback = callback;
        }

        private final AbstractExecuter.Callback callback;

        @Override
        public void onProgressChanged(int percentage) {
            callback.onProgressChanged(percentage);
        }

        @Override
        public void onWaitingForReboot() {
            callback.onWaitingForReboot();
        }

        @Override
        public void onSuccessWithReason(String reason) {
            callback.onSuccessWithReason(reason);
        }

        @Override
        public void onProgress(int progress, String reason) {
            callback.onProgress(progress, reason);
        }

        @Override
        public void onFailure(Throwable error) {
            callback.onFailure(error);
        }

        @Override
        public void onSuccess() {
            callback.onSuccess();
        }

    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
