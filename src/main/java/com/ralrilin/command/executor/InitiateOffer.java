package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.esper.analytics.models.LogBuider;
import io.selvarex.commons.CommonsUtils;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import static app.sync.LoggerKt.logEvent;
import static app.sync.LoggerKt.logFailure;

/**
 * Starts a remote viewer video stream over the given websocket URL. The result arrives by
 * broadcast through monitorStatus, not from this method.
 */
public class InitiateOffer extends AbstractExecuter
{
    private static final String TAG = "InitiateOffer";

    public InitiateOffer(Context context) {
        super(context);
    }

    @Override
    public void executeImpl(Command command, Callback callback){

        logEvent(formatMessage("Received InitiateOffer command", command), new LogBuider(TAG, "COMMAND", "Remote Viewer"));

        if (command.getParams() == null) {
            logFailure(formatMessage("Command object params is null", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Command object params is null");
            return;
        }

        String oculusWebSocketUrl = command.getParams().get("oculusWebsocketUrl");

        if (TextUtils.isEmpty(oculusWebSocketUrl)) {
            logFailure(formatMessage("Websocket URL absent", command), FailureEvents.commandFailure(TAG, "COMMAND", TAG));
            callback.onFailure("Websocket URL absent");
            return;
        }

        // A missing or empty quality falls back to "HIGH".
        String videoQuality = command.getParams().get("video_quality");

        if (TextUtils.isEmpty(videoQuality)) {
            videoQuality = "HIGH";
        }

        // Registered before the viewer is launched, so no status broadcast is missed.
        monitorStatus(command, callback);

        // The suffix is appended as is, except that spaces become %20; no other characters are
        // escaped. For example, "?name=My Device" becomes "?name=My%20Device".
        oculusWebSocketUrl += CommandUtils.getDpcInterface().getWebsocketUrlSuffix(context).replace(" ", "%20");

        Logger.debug(TAG, "executeImpl: New Websocket: " + oculusWebSocketUrl);

        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
        {
            Bundle extras = new Bundle();
            extras.putString("oculusWebsocketUrl", oculusWebSocketUrl);
            extras.putString("video_quality", videoQuality);
            // Status replies must carry this id back as both the action and the "id" extra.
            extras.putLong("commandObjectId", command.getId());
            CommandUtils.getDpcInterface().prepareRemoteViewer(context, () -> {
                Intent viewerIntent = CommandUtils.buildRemoteViewerIntent("io.esper.remoteviewer.INITIATE_VIDEO_STREAM_FOR_WS");

                viewerIntent.putExtras(extras);
                context.getApplicationContext().startActivity(viewerIntent);

                Logger.debug(TAG, "Remote viewer app initialize called via activity");
                // The pending flag is cleared only after the activity has been started.
                CommandUtils.getDpcInterface().setRemoteViewerLaunchPending(context, false);
            });
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
