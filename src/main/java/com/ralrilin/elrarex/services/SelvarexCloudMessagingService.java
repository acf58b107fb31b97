package com.ralrilin.elrarex.services;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

/**
 * Service that receives FCM messages and submits them as commands
 * while the app is an active device admin; new tokens are handled by EsperFcmIdService.
 */
public class SelvarexCloudMessagingService extends EsperFcmIdService {

    private static final String TAG = "SelvarexCloudMessagingService";

    /**
     * Detects a message identical to the last one received and
     * stores the current message for the next check
     *
     * @param remoteMessage - the message posted via FCM received
     * @return - true, if we received a duplicate message
     */
    private boolean isDuplicateMessage(RemoteMessage remoteMessage) {
        // The current message is stored before the comparison, so each message is checked only
        // against the one just before it. For example, the sequence A, B, A passes all three.
        SharedDataWrapper prefs = PrefsHelper.getPreferences(this, "commandHistoryPrefs", Context.MODE_PRIVATE);
        String previousMessage = prefs.getStringOrDefault("lastCommandMessage", "");
        String currMessage = remoteMessage.getMessageId();
        prefs.edit().putString("lastCommandMessage", currMessage);

        // A stored null counts as no earlier message, so it never yields a duplicate.
        if (previousMessage == null) {
            return false;
        }
        if (previousMessage.equals(currMessage)) {
            LoggerKt.logFailure("Got duplicate message for: " + remoteMessage.getData().get("command"),
                    FailureEvents.commandFailure(TAG, "FCM", null));
            return true;
        }
        return false;
    }

    /**
     * Starts the MQTT service with a request to ping its broker
     */
    private void pingMqttBroker() {
        Logger.debug(TAG, "pingMqttBroker");
        Intent intent = new Intent(this, SelvarexMqttCloudMessagingService.class);
        intent.putExtra("PING_BROKER", true);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComp = DpcUtils.getAdminComponent(this);

        // only respond to messages while the app is an active device admin
        if (devicePolicyManager == null || !devicePolicyManager.isAdminActive(adminComp)) {
            return;
        }

        // Duplicates return before the broker ping and before the command is submitted.
        if (isDuplicateMessage(remoteMessage)) {
            Logger.debug(TAG, "onMessageReceived: ignoring duplicate message for: " + data.get("command"));
            return;
        }

        // Each accepted message first pings the MQTT broker and then submits its data as a
        // command.
        pingMqttBroker();

        Logger.debug(TAG, "onMessageReceived: submitting command " + data.toString());

        CommandProcessor.getInstance(this)
            .submit(Command.from(data));
    }
}
