/*
 * Turns remote logging on, using an endpoint and auth token from the parameters. For any other
 * state value it flushes the logger and reports success. Enabling completes asynchronously, and
 * the callback is called from the result handler passed to Logger.enableRemoteLogging.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.OtaConstants;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

public class SetRemoteLoggingState extends AbstractExecuter {

    public SetRemoteLoggingState(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command,AbstractExecuter.Callback callback){
        Map<String, String> params = command.getParams();
        final String remoteLoggingState = params.get("remoteLoggingState");
        // Only the exact name of OtaConstants.EnableState.ENABLED enables; a missing key, a
        // different case or any other value takes the flush branch.
        if(OtaConstants.EnableState.ENABLED.name().equals(remoteLoggingState)) {
            String endpoint = params.get("remoteLoggingEndpointUrl");
            String authToken = params.get("remoteLoggingEndpointAuthToken");
            if(TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(authToken)) {
                // The log text includes the endpoint but records only whether the token is empty,
                // and the caller gets just "insufficient data".
                String err = "Insufficient data: endpoint - " + endpoint + " authToken isEmpty: " + TextUtils.isEmpty(authToken);
                LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetRemoteLoggingState", "COMMAND", "SetRemoteLoggingState"));
                callback.onFailure("insufficient data");
                return;
            }
            Logger.enableRemoteLogging(endpoint, authToken, (success) -> {
                if(success) {
                    callback.onSuccess();
                } else {
                    String err = "failed to connect to endpoint: " + endpoint;
                    LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetRemoteLoggingState", "COMMAND", "SetRemoteLoggingState"));
                    callback.onFailure("failed to connect to endpoint");
                }
            });
        } else {
            // This branch makes no disable call; it only flushes the logger before reporting
            // success.
            Logger.flush();
            callback.onSuccess();
        }
    }

    @Override
    protected String getTag() {
        return "SetRemoteLoggingState";
    }
}
