package com.ralrilin.command.executor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

import static app.sync.LoggerKt.logFailure;

/**
 * Clears a package's data. It requires Android 6.0 (API 23, M) and an enabled app.
 */
public class ClearAppData extends AbstractExecuter
{
    private static final String TAG = "ClearAppData";

    public ClearAppData(Context context)
    {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback)
    {
        final Map<String, String> params = command.getParams();
        final String packageName = params.get("packageName");

        if (TextUtils.isEmpty(packageName))
        {
            logFailure(formatMessage("Package name not provided", command), FailureEvents.commandFailure(TAG,
                    "COMMAND", TAG));
            callback.onFailure("Package name not provided");
            return;
        }
        if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.M){
            logFailure(formatMessage("Command not support on this device. Android 6.0+ is required",
                    command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Command not support on this device. Android 6.0+ is required");
            return;
        }

        // A disabled app is rejected before any lock is taken, so nothing needs to be undone.
        if(CommandUtils.getDpcInterface().isAppDisabled(context, packageName)){
            logFailure(formatMessage("App is disabled, cannot clear data, Please enable the app first.",
                    command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("App is disabled, cannot clear data, Please enable the app first.");
            return;
        }
        // Make the package data not editable till the whole process is finished
        CommandUtils.getDpcInterface().setAppDataLocked(context, true, packageName);

        // The result is handled on ExecutorUtils.runDefault. The lock taken above is released only
        // in onClearAppDataResult, so if this result never arrives the data stays locked.
        CommandUtils.clearAppData(context, packageName, (success, reason) -> ExecutorUtils.runDefault(() -> {
            onClearAppDataResult(success, reason, packageName, command, callback);
        }));
    }

    /**
     * Unlocks first, on both outcomes, so the data is editable again by the time the outcome is
     * reported.
     */
    public void onClearAppDataResult(boolean success, String reason, String packageName, Command command, AbstractExecuter.Callback callback) {
        // Make the package data editable again
        CommandUtils.getDpcInterface().setAppDataLocked(context, false, packageName);

        if(success){
            Logger.debug(TAG, "onClearAppDataResult: success: " + packageName);
            // Success is reported before onAppDataCleared runs, so follow-up work does not delay
            // the command result.
            callback.onSuccess();
            CommandUtils.getDpcInterface().onAppDataCleared(context, packageName);
        } else {
            logFailure(formatMessage("onClearAppDataResult: failure: " + reason, command), FailureEvents.commandFailure(TAG,
                    "COMMAND", TAG));
            callback.onFailure(reason);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
