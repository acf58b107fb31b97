/*
 * Executes a device wipe. After checking that the callback, command and DpcInterface exist, it
 * reads two boolean flags from the command params. It then hands them, with the command and
 * callback, to DpcInterface.wipeDevice.
 */
package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import java.util.Map;

public class Wipe extends AbstractExecuter {

    public Wipe(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return "Wipe";
    }

    @Override
    public void executeImpl(Command command, Callback callback) {

        // A null callback cannot be told of the failure, so this case is only logged.
        if (callback == null) {
            String error = "Callback is null";
            LoggerKt.logFailure(formatMessage(error, command), FailureEvents.commandFailure("Wipe", "COMMAND", "Wipe"));
            Logger.error("Wipe", error + " :: " + command.toString());
            return;
        }

        if (command == null) {
            String error = "Invalid Command Object : Null";
            LoggerKt.logFailure(error, FailureEvents.commandFailure("Wipe", "COMMAND", "Wipe"));
            callback.onFailure(new Exception(error));
            return;
        }

        // getDpcInterface returns null until CommandUtils.init runs.
        if (CommandUtils.getDpcInterface() == null) {
            String error = "Invalid Interface : Null";
            LoggerKt.logFailure(formatMessage(error, command), FailureEvents.commandFailure("Wipe", "COMMAND", "Wipe"));
            callback.onFailure(new Exception(error));
            return;
        }

        Map<String, String> params = command.getParams();
        // Boolean.parseBoolean returns true only for "true", ignoring case, so a missing or any
        // other value means false.
        boolean wipeExternalStorage = Boolean.parseBoolean(params.get("wipeExternalStorage"));
        boolean wipeFRP = Boolean.parseBoolean(params.get("wipeFRP"));
        Logger.debug("Wipe", "executeImpl: wipeExternalStorage = " + wipeExternalStorage + ", wipeFRP = " + wipeFRP);
        CommandUtils.getDpcInterface().wipeDevice(context, wipeExternalStorage, wipeFRP, command, callback);
    }
}
