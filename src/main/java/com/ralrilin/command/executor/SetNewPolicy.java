/*
 * Starts applying a policy from the "policyUrl" parameter. The result is not reported here but
 * through monitorStatus, which receives the command and callback before applyPolicy gets the URL
 * and the command id.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

public class SetNewPolicy extends AbstractExecuter {

    public SetNewPolicy(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command,AbstractExecuter.Callback callback) {
        String policyUrl = command.getParams().get("policyUrl");
        if (TextUtils.isEmpty(policyUrl)) {
            String err = "Policy URL absent";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetNewPolicy", "COMMAND", "SetNewPolicy"));
            callback.onFailure(err);
            return;
        }

        // Registering first puts the monitor in place before the policy work tied to
        // command.getId() begins.
        monitorStatus(command, callback);
        CommandUtils.getDpcInterface().applyPolicy(context, policyUrl, command.getId());
    }

    @Override
    protected String getTag() {
        return "SetNewPolicy";
    }

}
