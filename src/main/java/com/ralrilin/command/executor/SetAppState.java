/*
 * Handles a command that changes an application's state. It reads "state" and "packageName" from
 * the command parameters, passes them to AppStateUtils.changeAppState, and turns the returned
 * string into a callback result. A null parameter map or a missing key ends in onFailure, after
 * the failure is logged with the command details.
 */
package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.AppStateUtils;
import com.ralrilin.command.control.CommandUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

public class SetAppState extends AbstractExecuter {

    private final String executorName = "SetAppState";

    public SetAppState(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command,AbstractExecuter.Callback callback) {
        Map<String, String> params = command.getParams();
        if(params == null) {
            String err = "Command object params is null";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetAppState", "COMMAND", "SetAppState"));
            callback.onFailure(err);
            return;
        }

        // check if all required keys are in the params
        if(CommandUtils.containsAllKeys(params, "state", "packageName")) {
            String state = params.get("state");
            String packageName = params.get("packageName");
            Logger.debug("SetAppState", "executeImpl : " + packageName + " "
                    + state);

            final String retState = AppStateUtils.changeAppState(packageName, state, context);
            // Success is recognized by its text, ignoring case, so "SUCCESS" and "Success" both
            // count. Any other returned string becomes the failure message, both in the log and
            // for the caller.
            if("success".equalsIgnoreCase(retState)) {
                callback.onSuccess();
            } else {
                LoggerKt.logFailure(formatMessage(retState,command), FailureEvents.commandFailure("SetAppState", "COMMAND", "SetAppState"));
                callback.onFailure(retState);
            }
        } else {
            LoggerKt.logFailure(formatMessage("No App State Defined.",command), FailureEvents.commandFailure("SetAppState", "COMMAND", "SetAppState"));
            callback.onFailure("No App State Defined.");
        }
    }

    @Override
    protected String getTag() {
        return executorName;
    }
}
