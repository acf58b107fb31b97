/*
 * Executes the command that updates the DPC app. It refuses the command when params are null, when
 * running below Android 6.0 (M) in launcher-less mode, or in a debug build, logging a failure
 * event in each case. Otherwise it stores the command's URL and id and starts the update. Below M
 * that is a local broadcast; from M on it goes through the DpcInterface.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
/**
 * Executor for the UpdateLatestDpc command, which updates the DPC app to the latest
 * version.
 */
public class UpdateLatestDpc extends AbstractExecuter {

    public UpdateLatestDpc(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return "UpdateLatestDpc";
    }

    @Override
    public void executeImpl(Command command, Callback callback) {

        // The checks run in this order, and the first match ends the call after logging and
        // onFailure.
        if (command.getParams() == null) {
            String error = "Command object params is null";
            LoggerKt.logFailure(formatMessage(error, command), FailureEvents.commandFailure("UpdateLatestDpc", "COMMAND", "UpdateLatestDpc"));
            callback.onFailure(error);
            return;
        } else if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.M && CommandUtils.getDpcInterface().isLauncherlessMode(context)) {
            String error = "Command is unsupported in launcher-less mode";
            LoggerKt.logFailure(formatMessage(error, command), FailureEvents.commandFailure("UpdateLatestDpc", "COMMAND", "UpdateLatestDpc"));
            callback.onFailure(error);
            return;
        } else if (CommandUtils.isDebugBuild) {
            String error = "attempted to update debug build";
            LoggerKt.logFailure(formatMessage(error, command), FailureEvents.commandFailure("UpdateLatestDpc", "COMMAND", "UpdateLatestDpc"));
            callback.onFailure(error);
            return;
        }

        //store update url and id
        CommandUtils.getDpcInterface().storeUpdateUrl(context, command.getUrl(), command.getId());

        // Below M this branch only sends SHOW_DPC_UPDATE_DIALOG and does not use the callback.
        // From M on, the callback is passed to updateDpc, which reports the outcome.
        if (CommonsUtils.getSdkVersion() < Build.VERSION_CODES.M) {
            Logger.error(getTag(), "sending DPC update dialog broadcast");
            // In Android versions lower than android 6.0, show DPC update dialog
            Intent intent = new Intent(CommonConstants.DpcEvent.SHOW_DPC_UPDATE_DIALOG.name());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            CommandUtils.getDpcInterface().updateDpc(context, callback);
        }
    }

}
