package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

import static app.sync.LoggerKt.logFailure;

/**
 * Asks the remote viewer app to capture a screenshot and passes it the "screenshotUrl" param. The
 * command result does not come from this method; it arrives by broadcast through monitorStatus.
 */
public class CaptureScreenshot extends AbstractExecuter
{
    private static final String TAG = "CaptureScreenshot";

    public CaptureScreenshot(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback){

        final Map<String, String> params = command.getParams();

        if (command.getParams() == null) {
            logFailure(formatMessage("Command object params is null", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Command object params is null");
            return;
        }

        String screenShotUrl = params.get("screenshotUrl");

        if(TextUtils.isEmpty(screenShotUrl)){
            logFailure(formatMessage("invalid screenshot url", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("invalid screenshot url");
            return;
        }

        // Registered before the viewer is launched, so an early status broadcast is not missed.
        monitorStatus(command, callback);

        Logger.error(TAG, "screenshotUrl: " + screenShotUrl);

        // Below Lollipop nothing is launched, so only a matching status broadcast can complete the
        // callback.
        if(CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle extras = new Bundle();
            extras.putString("screenshotUrl", screenShotUrl);
            // Gives the viewer the command id. Status replies are accepted only if they use it as
            // both the action and the "id" extra.
            extras.putLong("commandObjectId", command.getId());

            CommandUtils.getDpcInterface().prepareRemoteViewer(context, () -> {

                Intent sendIntent = CommandUtils.buildRemoteViewerIntent("io.esper.remoteviewer.CAPTURE_SCREENSHOT");

                sendIntent.putExtras(extras);
                context.startActivity(sendIntent);

                Logger.debug(TAG, "Remote viewer app initialize called via activity");

                // The pending flag is cleared only inside the ready callback, after the activity
                // has been started.
                CommandUtils.getDpcInterface().setRemoteViewerLaunchPending(context, false);
            });
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
