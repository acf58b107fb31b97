package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import app.analytics.core.FailureEvents;

import java.util.Map;

import static app.sync.LoggerKt.logFailure;

/**
 * Whitelists the "packageName" param. It fails when the name is empty, when it is this app's own
 * package, or when the DPC interface refuses.
 */
public class AddToWhitelist extends AbstractExecuter
{
    private static final String TAG = "AddToWhitelist";

    public AddToWhitelist(Context context)
    {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback)
    {
        final Map<String, String> params = command.getParams();
        final String packageName = params.get("packageName");

        // Covers both a missing key and an empty value.
        if (TextUtils.isEmpty(packageName))
        {
            logFailure(formatMessage("packageName absent", command),
                    FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("packageName absent");
            return;
        }

        // You can't whitelist yourself
        if (context.getPackageName().equals(packageName))
        {
            logFailure(formatMessage("can not whitelist self", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("can not whitelist self");
            return;
        }

        // The result is only a boolean, so the failure message cannot say why.
        if(CommandUtils.getDpcInterface().addToWhitelist(context, packageName)) {
            callback.onSuccess();
        }
        else {
            logFailure(formatMessage(packageName + " can not be whitelisted", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure(packageName + " can not be whitelisted");
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
